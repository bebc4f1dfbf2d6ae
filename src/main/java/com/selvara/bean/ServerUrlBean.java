package com.selvara.bean;

/**
 * 服务器地址列表的一项：显示标题与地址
 */
public class ServerUrlBean {
    /** 标题（正式/测试/开发/新增） */
    public String Title;
    /** 服务器地址 */
    public String Text;
}
