package com.selvara.bean;

/**
 * 开源许可列表的一项，由 Gson 从 assets/openResourceLicenses.json 解析：
 * [{"name":"...","link":"https://...","license":"Apache License 2.0"}]
 */
public class OpenSourcesLicense {

    /** 开源项目名称 */
    private String name;
    /** 项目或许可证的网址，点击后在网页中打开 */
    private String link;
    /** 许可证名称 */
    private String license;

    public String getName() {
        return name;
    }

    public String getLink() {
        return link;
    }

    public String getLicense() {
        return license;
    }
}
