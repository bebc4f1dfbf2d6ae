/*
 * Maps one row of the ORMLite table "HistoryRecoder", one stored scan-history entry, onto plain
 * fields that getters and setters expose without checks. S2iHistoryActivity loads these rows
 * through its presenter and uses NanoGridId to fetch the matching decoder response, decode record
 * and product. It picks the success or failure screen from resultCode and writes epicGroup back
 * after the success screen returns.
 */
package com.selvara.database.dao;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "HistoryRecoder")
public class S2iShowHistoryDto implements Serializable {

    /**
     * ORMLite builds each row object through this no-argument constructor when reading from the
     * table.
     */
    public S2iShowHistoryDto() {
    }

    /**
     * The database assigns this id on insert, so a row that has not been created yet still holds
     * 0.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private int id;

    /**
     * The field name differs from its column: the value is stored under "name".
     */
    @DatabaseField(columnName = "name")
    private String BrandOwnerName;

    /**
     * In debug builds S2iHistoryActivity passes this value on as the image base64 string of the
     * result message.
     */
    @DatabaseField(columnName = "path")
    private String path;

    /**
     * Stored under "status"; S2iHistoryActivity opens a success screen for 2 and the failure
     * screen for any other value.
     */
    @DatabaseField(columnName = "status")
    private int resultCode;

    /**
     * Key that the presenter uses to look up the decoder response, decode record, product and
     * decode infos of this entry.
     */
    @DatabaseField(columnName = "NanoGridId")
    private int NanoGridId;

    @DatabaseField(columnName = "date")
    private String date;

    @DatabaseField(columnName = "epicGroup")
    private String epicGroup;

    @DatabaseField(columnName = "detectResult")
    private String detectResult;


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBrandOwnerName() {
        return BrandOwnerName;
    }

    public void setBrandOwnerName(String brandOwnerName) {
        BrandOwnerName = brandOwnerName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public int getNanoGridId() {
        return NanoGridId;
    }

    public void setNanoGridId(int nanoGridId) {
        NanoGridId = nanoGridId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getEpicGroup() {
        return epicGroup;
    }

    public void setEpicGroup(String epicGroup) {
        this.epicGroup = epicGroup;
    }

    public String getDetectResult() {
        return detectResult;
    }

    public void setDetectResult(String detectResult) {
        this.detectResult = detectResult;
    }
}
