package com.selvara.okhttp.nanogrid.epic.model;

/**
 * Body of POST /nanogridepicsamples/collection: a texture (epic) sample picture, as base64, to be
 * stored for a nanogrid under a name.
 */
public class EpicCollection {

    private long nanogridId;
    private String name;
    private String base64String;

    public long getNanogridId() {
        return nanogridId;
    }

    public void setNanogridId(long nanogridId) {
        this.nanogridId = nanogridId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBase64String() {
        return base64String;
    }

    public void setBase64String(String base64String) {
        this.base64String = base64String;
    }
}
