/*
 * Maps one product from JSON through Jackson and onto a database row through ORMLite, and its
 * result-type and web-order codes decide how a decode of its nanogrid is shown. Only annotated
 * fields become columns, so the blockchain list and the printing archive are present only after
 * JSON binding or Java deserialization and are null on any product read back from the table. Eight
 * separate path columns cover success and failure images and voices, each in a plain and an En
 * variant.
 */
package com.selvara.okhttp.nanogrid.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.selvara.okhttp.nanogrid.model.decodeldBlockchain.LDBlockchain;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * The product a nanogrid belongs to and how its result is shown (decodeResultType 1 identity card,
 * 2 name card, 4 contract, 5 trace code; decodeWebOrder 0 native screen). Stored in table
 * NanogridProduct.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "NanogridProduct")
public class NanogridProduct implements Serializable {

    /**
     * Fixed at 1 so older serialized products still read back after fields are added; a changed
     * field type would make reading them fail.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Taken as given, not generated: the server's product id is the key, so storing the same
     * product again targets the same row.
     */
    @DatabaseField(id = true)
    private int id;

    @DatabaseField
    private String name;

    @DatabaseField
    private String brandOwnerName;

    @DatabaseField
    private String marketingUrl;

    /**
     * Left at 0 when the key is absent, and 0 is the native-screen value in the class comment, so
     * a product that names no order reads as native screen.
     */
    @DatabaseField
    private int decodeWebOrder;

    @DatabaseField
    private String decodeWebUrl;

    /**
     * Also 0 when absent, which is none of the listed 1, 2, 4 and 5, so it matches no result type.
     */
    @DatabaseField
    private int decodeResultType;

    /**
     * ORMLite stores a Date as a date-time column by default, and with Jackson's default settings
     * it is written as epoch milliseconds.
     */
    @DatabaseField
    private Date decodeCountDate;

    /**
     * The primitive flags from here on read false when the reply omits them, so each switch stays
     * off unless the server sends true.
     */
    @DatabaseField
    private boolean openUsageCount;

    @DatabaseField
    private boolean blockchainCode;

    @DatabaseField
    private boolean showSystemImage;

    @DatabaseField
    private boolean playSystemVoice;

    /**
     * Each of the eight path columns is set on its own: filling a success path does not fill its
     * failure or En counterpart, and any of them may be null.
     */
    @DatabaseField
    private String systemSuccessImagePath;

    @DatabaseField
    private String systemFailureImagePath;

    @DatabaseField
    private String systemSuccessEnImagePath;

    @DatabaseField
    private String systemFailureEnImagePath;

    @DatabaseField
    private String systemSuccessVoicePath;

    @DatabaseField
    private String systemFailureVoicePath;

    @DatabaseField
    private String systemSuccessEnVoicePath;

    @DatabaseField
    private String systemFailureEnVoicePath;
    /**
     * Not columns: both are null on a product loaded from the table, and Java serialization writes
     * them, so a non-null value whose class is not Serializable makes writing this product throw.
     */
    private List<LDBlockchain> ldBlockchains;
    private NanogridProductPrintingArchive nanogridProductPrintingArchive;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBrandOwnerName() {
        return brandOwnerName;
    }

    public void setBrandOwnerName(String brandOwnerName) {
        this.brandOwnerName = brandOwnerName;
    }

    public String getMarketingUrl() {
        return marketingUrl;
    }

    public void setMarketingUrl(String marketingUrl) {
        this.marketingUrl = marketingUrl;
    }

    public int getDecodeWebOrder() {
        return decodeWebOrder;
    }

    public void setDecodeWebOrder(int decodeWebOrder) {
        this.decodeWebOrder = decodeWebOrder;
    }

    public String getDecodeWebUrl() {
        return decodeWebUrl;
    }

    public void setDecodeWebUrl(String decodeWebUrl) {
        this.decodeWebUrl = decodeWebUrl;
    }

    public int getDecodeResultType() {
        return decodeResultType;
    }

    public void setDecodeResultType(int decodeResultType) {
        this.decodeResultType = decodeResultType;
    }

    /**
     * Returns the held Date, which is mutable, so calling setTime on the result changes this
     * product.
     */
    public Date getDecodeCountDate() {
        return decodeCountDate;
    }

    public void setDecodeCountDate(Date decodeCountDate) {
        this.decodeCountDate = decodeCountDate;
    }

    public boolean isOpenUsageCount() {
        return openUsageCount;
    }

    public void setOpenUsageCount(boolean openUsageCount) {
        this.openUsageCount = openUsageCount;
    }

    public boolean isBlockchainCode() {
        return blockchainCode;
    }

    public void setBlockchainCode(boolean blockchainCode) {
        this.blockchainCode = blockchainCode;
    }

    public boolean isShowSystemImage() {
        return showSystemImage;
    }

    public void setShowSystemImage(boolean showSystemImage) {
        this.showSystemImage = showSystemImage;
    }

    public boolean isPlaySystemVoice() {
        return playSystemVoice;
    }

    public void setPlaySystemVoice(boolean playSystemVoice) {
        this.playSystemVoice = playSystemVoice;
    }

    public String getSystemSuccessImagePath() {
        return systemSuccessImagePath;
    }

    public void setSystemSuccessImagePath(String systemSuccessImagePath) {
        this.systemSuccessImagePath = systemSuccessImagePath;
    }

    public String getSystemFailureImagePath() {
        return systemFailureImagePath;
    }

    public void setSystemFailureImagePath(String systemFailureImagePath) {
        this.systemFailureImagePath = systemFailureImagePath;
    }

    public String getSystemSuccessEnImagePath() {
        return systemSuccessEnImagePath;
    }

    public void setSystemSuccessEnImagePath(String systemSuccessEnImagePath) {
        this.systemSuccessEnImagePath = systemSuccessEnImagePath;
    }

    public String getSystemFailureEnImagePath() {
        return systemFailureEnImagePath;
    }

    public void setSystemFailureEnImagePath(String systemFailureEnImagePath) {
        this.systemFailureEnImagePath = systemFailureEnImagePath;
    }

    public String getSystemSuccessVoicePath() {
        return systemSuccessVoicePath;
    }

    public void setSystemSuccessVoicePath(String systemSuccessVoicePath) {
        this.systemSuccessVoicePath = systemSuccessVoicePath;
    }

    public String getSystemFailureVoicePath() {
        return systemFailureVoicePath;
    }

    public void setSystemFailureVoicePath(String systemFailureVoicePath) {
        this.systemFailureVoicePath = systemFailureVoicePath;
    }

    public String getSystemSuccessEnVoicePath() {
        return systemSuccessEnVoicePath;
    }

    public void setSystemSuccessEnVoicePath(String systemSuccessEnVoicePath) {
        this.systemSuccessEnVoicePath = systemSuccessEnVoicePath;
    }

    public String getSystemFailureEnVoicePath() {
        return systemFailureEnVoicePath;
    }

    public void setSystemFailureEnVoicePath(String systemFailureEnVoicePath) {
        this.systemFailureEnVoicePath = systemFailureEnVoicePath;
    }

    /**
     * Hands back the list reference itself, which is null for a product read from the database.
     */
    public List<LDBlockchain> getLdBlockchains() {
        return ldBlockchains;
    }

    public void setLdBlockchains(List<LDBlockchain> ldBlockchains) {
        this.ldBlockchains = ldBlockchains;
    }

    public NanogridProductPrintingArchive getNanogridProductPrintingArchive() {
        return nanogridProductPrintingArchive;
    }

    public void setNanogridProductPrintingArchive(NanogridProductPrintingArchive nanogridProductPrintingArchive) {
        this.nanogridProductPrintingArchive = nanogridProductPrintingArchive;
    }
}
