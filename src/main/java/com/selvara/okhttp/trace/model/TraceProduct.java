/*
 * Holds one product as a Jackson bean: name, region, page titles and texts, links, boolean
 * switches for what a display page shows, raw JSON text, and links to its batches, company and
 * blockchain entries. Each field is read and written only through its plain getter and setter,
 * with no checks or derived values. The switches are primitives, so any switch absent from
 * incoming JSON ends up false. JSOG identity info lets the product and its batches, which point
 * back to it, serialize as references rather than repeated copies.
 */
package com.selvara.okhttp.trace.model;

import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.voodoodyne.jackson.jsog.JSOGGenerator;

import java.sql.Timestamp;
import java.util.List;

@JsonIdentityInfo(generator = JSOGGenerator.class)
public class TraceProduct extends BaseEntity {

    private String name;
    /**
     * java.sql.Timestamp, null until set.
     */
    private Timestamp activationTime;//激活时间
    private String s2iPdtSerialNo;

    private String province;
    private String city;
    private String title;
    private String themeColor;

    private String informationTitle;
    /**
     * information and informationTitle are separate fields with their own accessors.
     */
    private String information;
    private String logisticsTitle;
    private String marketingLink;
    /**
     * logoPath and logo below are independent; setting one leaves the other unchanged.
     */
    private String logoPath;

    private String createFilePath;//创建文件路径
    /**
     * Each TraceBatch here points back to this product through its product field, a cycle the
     * identity info handles.
     */
    private List<TraceBatch> batches;
    private TraceCompany company;
    private List<TraceProductBlockchain> traceProductBlockchains;

    //是否开启云溯页
    private boolean searchPage;
    /**
     * Like searchPage, every flag is a primitive boolean that starts false and stays false unless
     * set.
     */
    private boolean showTitle;
    private boolean showLogoPath;
    private boolean showModule;
    private boolean showCountMessage;
    private boolean showLogisticsModule;
    private boolean showVisitCount;
    private boolean showAddress;
    private boolean showLogisticsNumber;
    private boolean showCaptcha;
    private boolean showProductSerialnumber;//产品序列号
    private boolean showTransregional;//跨区域销售信息
    private boolean showBlockchain;//是否显示区块链查询

    /**
     * Stored as text, like TraceBatch.recordMessageJson; nothing here parses it.
     */
    private String recordMessageJson;

    /**
     * Raw JSON kept as a string, with remark beside it as free text.
     */
    private String productJson;
    private String remark;

    private String logo;//企业logo
    /**
     * Stored next to searchPage, but nothing in this class ties the key to that flag.
     */
    private String searchPageKey;


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Timestamp getActivationTime() {
        return activationTime;
    }

    public void setActivationTime(Timestamp activationTime) {
        this.activationTime = activationTime;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThemeColor() {
        return themeColor;
    }

    public void setThemeColor(String themeColor) {
        this.themeColor = themeColor;
    }

    public String getInformationTitle() {
        return informationTitle;
    }

    public void setInformationTitle(String informationTitle) {
        this.informationTitle = informationTitle;
    }


    public String getInformation() {
        return information;
    }

    public void setInformation(String information) {
        this.information = information;
    }

    public String getLogisticsTitle() {
        return logisticsTitle;
    }

    public void setLogisticsTitle(String logisticsTitle) {
        this.logisticsTitle = logisticsTitle;
    }

    public String getMarketingLink() {
        return marketingLink;
    }

    public void setMarketingLink(String marketingLink) {
        this.marketingLink = marketingLink;
    }

    public String getLogoPath() {
        return logoPath;
    }

    public void setLogoPath(String logoPath) {
        this.logoPath = logoPath;
    }

    public String getCreateFilePath() {
        return createFilePath;
    }

    public void setCreateFilePath(String createFilePath) {
        this.createFilePath = createFilePath;
    }

    public String getS2iPdtSerialNo() {
        return s2iPdtSerialNo;
    }

    public void setS2iPdtSerialNo(String s2iPdtSerialNo) {
        this.s2iPdtSerialNo = s2iPdtSerialNo;
    }

    /**
     * Boolean getters use the is prefix, so bean tools such as Jackson see this property as
     * searchPage.
     */
    public boolean isSearchPage() {
        return searchPage;
    }

    public void setSearchPage(boolean searchPage) {
        this.searchPage = searchPage;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public boolean isShowLogoPath() {
        return showLogoPath;
    }

    public void setShowLogoPath(boolean showLogoPath) {
        this.showLogoPath = showLogoPath;
    }

    public boolean isShowModule() {
        return showModule;
    }

    public void setShowModule(boolean showModule) {
        this.showModule = showModule;
    }

    public boolean isShowCountMessage() {
        return showCountMessage;
    }

    public void setShowCountMessage(boolean showCountMessage) {
        this.showCountMessage = showCountMessage;
    }

    public boolean isShowLogisticsModule() {
        return showLogisticsModule;
    }

    public void setShowLogisticsModule(boolean showLogisticsModule) {
        this.showLogisticsModule = showLogisticsModule;
    }

    public boolean isShowVisitCount() {
        return showVisitCount;
    }

    public void setShowVisitCount(boolean showVisitCount) {
        this.showVisitCount = showVisitCount;
    }

    public boolean isShowAddress() {
        return showAddress;
    }

    public void setShowAddress(boolean showAddress) {
        this.showAddress = showAddress;
    }

    public boolean isShowLogisticsNumber() {
        return showLogisticsNumber;
    }

    public void setShowLogisticsNumber(boolean showLogisticsNumber) {
        this.showLogisticsNumber = showLogisticsNumber;
    }

    public boolean isShowCaptcha() {
        return showCaptcha;
    }

    public void setShowCaptcha(boolean showCaptcha) {
        this.showCaptcha = showCaptcha;
    }

    public boolean isShowProductSerialnumber() {
        return showProductSerialnumber;
    }

    public void setShowProductSerialnumber(boolean showProductSerialnumber) {
        this.showProductSerialnumber = showProductSerialnumber;
    }

    public String getRecordMessageJson() {
        return recordMessageJson;
    }

    public void setRecordMessageJson(String recordMessageJson) {
        this.recordMessageJson = recordMessageJson;
    }

    public String getProductJson() {
        return productJson;
    }

    public void setProductJson(String productJson) {
        this.productJson = productJson;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getSearchPageKey() {
        return searchPageKey;
    }

    public void setSearchPageKey(String searchPageKey) {
        this.searchPageKey = searchPageKey;
    }

    /**
     * The showTransregional and showBlockchain accessors sit apart from the other flags but work
     * the same way.
     */
    public boolean isShowTransregional() {
        return showTransregional;
    }

    public void setShowTransregional(boolean showTransregional) {
        this.showTransregional = showTransregional;
    }

    public boolean isShowBlockchain() {
        return showBlockchain;
    }

    public void setShowBlockchain(boolean showBlockchain) {
        this.showBlockchain = showBlockchain;
    }

    public TraceCompany getCompany() {
        return company;
    }

    public void setCompany(TraceCompany company) {
        this.company = company;
    }

    /**
     * Returns the held list, not a copy, so a caller that edits it changes this product;
     * getBatches does the same.
     */
    public List<TraceProductBlockchain> getTraceProductBlockchains() {
        return traceProductBlockchains;
    }

    public void setTraceProductBlockchains(List<TraceProductBlockchain> traceProductBlockchains) {
        this.traceProductBlockchains = traceProductBlockchains;
    }

    public List<TraceBatch> getBatches() {
        return batches;
    }

    public void setBatches(List<TraceBatch> batches) {
        this.batches = batches;
    }
}
