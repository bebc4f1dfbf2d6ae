/*
 * Both a Jackson-readable bean and an ORMLite table row: one earlier decode with its decoder id,
 * time, province and city. Each field is a database column. The decoder id column name comes from
 * DbConst, so queries must use the same constant.
 */
package com.selvara.okhttp.nanogrid.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.selvara.database.DbConst;

import java.io.Serializable;
import java.util.Date;

/**
 * One earlier decode of a code (time and place). Stored in table DecodeInfo by decoder id (column NanoId).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "DecodeInfo")
public class DecodeInfo implements Serializable {

    /**
     * Fixed at 1 so that Java deserialization of earlier copies keeps matching.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The column name is taken from DbConst rather than the field name, so queries by decoder id
     * must use that constant. No field is marked as the table id.
     */
    @DatabaseField(columnName = DbConst.DecodeInfosTable.COLUMN_NANOGRIDDECORD_ID)
    private int nanoId;

    /**
     * Stored by ORMLite's default handling for java.util.Date. A null time is stored as a null
     * column value.
     */
    @DatabaseField
    private Date time;

    @DatabaseField
    private String province;

    @DatabaseField
    private String city;

    public int getNanoId() {
        return nanoId;
    }

    public void setNanoId(int nanoId) {
        this.nanoId = nanoId;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
