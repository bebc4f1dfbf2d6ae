/*
 * Counts how many times a code was decoded, serving both as an ORMLite row and as a Jackson bean
 * that can also carry a list of DecodeInfo entries. Only the three annotated fields map to table
 * columns. decodeInfos has no @DatabaseField, so it travels in JSON and Java serialization, but a
 * row read back from the table leaves it null.
 */
package com.selvara.okhttp.nanogrid.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.selvara.database.DbConst;

import java.io.Serializable;
import java.util.List;

/**
 * How often a code was decoded. Stored in table DecodeRecord by decoder id (column NanoGridDecoterId).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "DecodeRecord")
public class DecodeRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The column name comes from a DbConst constant, and this is a plain column that is not marked
     * as the ORMLite id.
     */
    @DatabaseField(columnName = DbConst.DecodeRecordTable.COLUMN_NANOGRIDDECORD_ID)
    private int nanogridDecoderId;

    @DatabaseField
    private int decodeCount;

    @DatabaseField
    private String decodeMessage;
    private List<DecodeInfo> decodeInfos;

    public int getNanogridDecoderId() {
        return nanogridDecoderId;
    }

    public void setNanogridDecoderId(int nanogridDecoderId) {
        this.nanogridDecoderId = nanogridDecoderId;
    }

    public int getDecodeCount() {
        return decodeCount;
    }

    public void setDecodeCount(int decodeCount) {
        this.decodeCount = decodeCount;
    }

    public String getDecodeMessage() {
        return decodeMessage;
    }

    public void setDecodeMessage(String decodeMessage) {
        this.decodeMessage = decodeMessage;
    }

    public List<DecodeInfo> getDecodeInfos() {
        return decodeInfos;
    }

    public void setDecodeInfos(List<DecodeInfo> decodeInfos) {
        this.decodeInfos = decodeInfos;
    }
}
