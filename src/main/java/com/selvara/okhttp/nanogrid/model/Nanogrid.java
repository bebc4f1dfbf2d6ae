/*
 * Represents one decoded nanogrid mark both as a Jackson bean and as an ORMLite row. Every
 * instance field is a table column. The product is a foreign reference, so the row keeps only the
 * product's id, while JSON and Java serialization carry whatever NanogridProduct object is set.
 */
package com.selvara.okhttp.nanogrid.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * The decoded nanogrid mark: serial number, client and product ids, data and its product. Stored
 * in table Nanogrid with a reference to its product.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "Nanogrid")
public class Nanogrid implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * id = true makes this the primary key without generating it, so the caller must set it before
     * create, and creating a second row with the same id fails.
     */
    @DatabaseField(id = true)
    private int id;

    /**
     * serialNumber, clientId and productId are wrapper Integers and can be null, which ORMLite
     * stores as NULL rather than 0.
     */
    @DatabaseField
    private Integer serialNumber;

    @DatabaseField
    private Integer clientId;

    @DatabaseField
    private Integer productId;

    @DatabaseField
    private String data;

    @DatabaseField
    private Timestamp timestamp;

    @DatabaseField
    private String brandOwnerName;

    @DatabaseField
    private String imagePath;

    /**
     * stampType and stampStyle are plain ints, so they read 0 when absent from the JSON.
     */
    @DatabaseField
    private int stampType;

    @DatabaseField
    private int stampStyle;

    /**
     * ORMLite stores only the product's id, in a column named nanogridProduct_id by default, so a
     * Nanogrid read from the table gets a NanogridProduct with just that id filled until it is
     * refreshed.
     */
    @DatabaseField(foreign = true)
    private NanogridProduct nanogridProduct;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Integer getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(Integer serialNumber) {
        this.serialNumber = serialNumber;
    }

    public Integer getClientId() {
        return clientId;
    }

    public void setClientId(Integer clientId) {
        this.clientId = clientId;
    }

    public Integer getProductId() {
        return productId;
    }

    public void setProductId(Integer productId) {
        this.productId = productId;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public Timestamp getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Timestamp timestamp) {
        this.timestamp = timestamp;
    }

    public String getBrandOwnerName() {
        return brandOwnerName;
    }

    public void setBrandOwnerName(String brandOwnerName) {
        this.brandOwnerName = brandOwnerName;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public int getStampType() {
        return stampType;
    }

    public void setStampType(int stampType) {
        this.stampType = stampType;
    }

    public int getStampStyle() {
        return stampStyle;
    }

    public void setStampStyle(int stampStyle) {
        this.stampStyle = stampStyle;
    }

    public NanogridProduct getNanogridProduct() {
        return nanogridProduct;
    }

    public void setNanogridProduct(NanogridProduct nanogridProduct) {
        this.nanogridProduct = nanogridProduct;
    }
}
