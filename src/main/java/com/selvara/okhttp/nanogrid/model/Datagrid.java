/*
 * Maps a decoded payload: its data text, an int content type, several optional ids, an owner name
 * and a time. It is Serializable for Java object streams, and Jackson skips unknown keys while
 * reading.
 */
package com.selvara.okhttp.nanogrid.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Date;

/**
 * The decoded datagrid: its data text and content type (3 = base64 image), ids and time.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Datagrid implements Serializable {

    /**
     * Fixed at 1. Java deserialization compares this value, so changing it makes earlier
     * serialized copies unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * How to read the text depends on contentType. For example, with contentType 3 the text is
     * treated as a base64 image and not as plain text.
     */
    private String dataText;
    /**
     * A primitive int, so a missing key reads as 0, a value distinct from 3.
     */
    private int contentType;
    /**
     * clientId, serialNumber and productId are boxed, so a missing key stays null and is not
     * confused with 0.
     */
    private Integer clientId;
    private Integer serialNumber;
    private Integer productId;
    private String brandOwnerName;
    /**
     * Jackson by default reads a Date from epoch milliseconds or from an ISO-8601 string.
     */
    private Date timestamp;

    public String getDataText() {
        return dataText;
    }

    public void setDataText(String dataText) {
        this.dataText = dataText;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public Integer getClientId() {
        return clientId;
    }

    public void setClientId(Integer clientId) {
        this.clientId = clientId;
    }

    public Integer getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(Integer serialNumber) {
        this.serialNumber = serialNumber;
    }

    public Integer getProductId() {
        return productId;
    }

    public void setProductId(Integer productId) {
        this.productId = productId;
    }

    public String getBrandOwnerName() {
        return brandOwnerName;
    }

    public void setBrandOwnerName(String brandOwnerName) {
        this.brandOwnerName = brandOwnerName;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }
}
