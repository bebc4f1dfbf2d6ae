package com.selvara.okhttp.nanogrid.epic.model;

/**
 * Body of PUT /nanogridepicsamplegroups/batch/sample/enable: switches all samples of a group on or
 * off.
 */
public class EpicGroupEnable {

    private long groupId;
    private boolean enable;

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
