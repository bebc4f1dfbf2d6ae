/*
 * Holds one contract document as Jackson binds it from the document server's reply; unknown JSON
 * fields are skipped, and the owning user comes as a nested DocumentRole.
 */
package com.selvara.okhttp.android.base.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A contract document (doc server): file, encoded text, remark, creation time and its user.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DocumentDetail implements Serializable {

    /**
     * An explicit serialVersionUID stops Java serialization from deriving one from the class
     * shape, which would change with any edit.
     */
    private static final long serialVersionUID = 1L;

    private long id;
    private String fileName;
    private String encodeText;
    private String description;
    /**
     * The creation time stays a string exactly as the JSON gives it; nothing here parses it.
     */
    private String createTime;
    /**
     * This nested object must be Serializable as well for a DocumentDetail to serialize, and
     * DocumentRole is.
     */
    private DocumentRole user;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getEncodeText() {
        return encodeText;
    }

    public void setEncodeText(String encodeText) {
        this.encodeText = encodeText;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public DocumentRole getUser() {
        return user;
    }

    public void setUser(DocumentRole user) {
        this.user = user;
    }
}
