/*
 * Plain holder for one row of the name-card result list. Every field starts unset (null, or 0 for
 * buttonImage) and is stored and returned unchanged through its setter and getter.
 */
package com.selvara.adapterData;

/**
 * 名片结果列表的一行：首行是姓名行（头像、姓名、拼音），其余是标题+内容行，
 * 电话/邮箱行带一个按钮图标。
 */
public class NameCardData {

    /**
     * Title and detail fill the title-and-content rows; the name row leaves them unset.
     */
    private String title;
    private String detail;
    private String headImageUrl;
    /**
     * Name, englishName and headImageUrl fill the name row only.
     */
    private String name;
    private String englishName;
    /**
     * Drawable id of the row button; 0 means the row has no button.
     */
    private int buttonImage;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getHeadImageUrl() {
        return headImageUrl;
    }

    public void setHeadImageUrl(String headImageUrl) {
        this.headImageUrl = headImageUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEnglishName() {
        return englishName;
    }

    public void setEnglishName(String englishName) {
        this.englishName = englishName;
    }

    public int getButtonImage() {
        return buttonImage;
    }

    public void setButtonImage(int buttonImage) {
        this.buttonImage = buttonImage;
    }
}
