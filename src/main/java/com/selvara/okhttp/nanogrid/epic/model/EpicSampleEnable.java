package com.selvara.okhttp.nanogrid.epic.model;

/**
 * Body of PUT /nanogridepicsamples/enable (switch a sample on or off) and PUT
 * /nanogridepicsamples/dname (delete the samples of a nanogrid by name).
 */
public class EpicSampleEnable {

    private long id;
    private long nanogridId;
    private String name;
    private boolean enable;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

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

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
