/*
 * Carries one software version as a Jackson-bound bean: a text label and a numeric code, a
 * description, a link, a module version, and a nested Software. Unknown JSON properties are
 * skipped, and the class is Java-serializable together with what it holds.
 */
package com.selvara.okhttp.nanogrid.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A released version of the software; also sent with each decode to name the client version.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SoftwareVersion implements Serializable {

    /**
     * Fixed so Java serialization keeps accepting older saved forms after compatible field
     * changes.
     */
    private static final long serialVersionUID = 1L;

    private String version;
    /**
     * The only numeric version field; when absent from the JSON it reads 0.
     */
    private int versionCode;
    private String description;
    private String url;
    private String selvaraModuleVersion;
    /**
     * Serialized along with this object, so Java serialization of a SoftwareVersion with a
     * non-null software succeeds only if Software is itself Serializable.
     */
    private Software software;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSelvaraModuleVersion() {
        return selvaraModuleVersion;
    }

    public void setSelvaraModuleVersion(String selvaraModuleVersion) {
        this.selvaraModuleVersion = selvaraModuleVersion;
    }

    public Software getSoftware() {
        return software;
    }

    public void setSoftware(Software software) {
        this.software = software;
    }
}
