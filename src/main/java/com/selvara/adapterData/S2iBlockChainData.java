/*
 * Plain holder for one title-and-content row of the blockchain record list, filled and read
 * through its setters and getters.
 */
package com.selvara.adapterData;

/**
 * 区块链备案信息列表的一行：标题与内容
 */
public class S2iBlockChainData {

    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
