/*
 * Defines the int constants that the trace entry classes return from getItemType, and an ItemType
 * annotation that lets lint restrict an annotated int to these values.
 */
package com.selvara.adapterData.trace;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Trace item type
 */
public class TraceItemType {

    public static final int TYPE_IMAGE = 0;                             // 解密照片
    public static final int TYPE_SCAN_INFO = 1;                         // 扫码信息
    public static final int TYPE_BLOCKCHAIN = 2;                        // 查看区块链备案信息
    public static final int TYPE_SCAN_HISTORY = 3;                      // 历史扫码记录
    public static final int TYPE_FLEE_IDENTIFY = 4;                     // 窜货报警
    public static final int TYPE_TRACE_TITLE = 5;                       // 姓名AAA-开始使用weChart溯源
    public static final int TYPE_TRACE_INFO = 6;                        // 主体信息展示
    public static final int TYPE_TRACE_DESCRIPTION = 7;                 // 主题描述信息
    /**
     * The numbering jumps from 7 to 10, so 8 and 9 are unassigned here.
     */
    public static final int TYPE_SECURITY = 10;                         // 安全加密图案
    public static final int TYPE_FAILURE = 11;                          // 安全加密图案(解码失败)
    public static final int TYPE_ADDRESS_INFO = 12;                     // 显示来自哪里的扫码
    public static final int TYPE_REVIEW_DECODE_IMAGE_BUTTON = 13;      // 解密后复看

    /**
     * The list covers all twelve constants above; a new type must be added both as a field and
     * here. SOURCE retention means the check runs only at compile and lint time and leaves nothing
     * at runtime.
     */
    @IntDef({TYPE_IMAGE,
        TYPE_SCAN_INFO,
        TYPE_BLOCKCHAIN,
        TYPE_SCAN_HISTORY,
        TYPE_FLEE_IDENTIFY,
        TYPE_TRACE_TITLE,
        TYPE_TRACE_INFO,
        TYPE_TRACE_DESCRIPTION,
        TYPE_SECURITY,
        TYPE_ADDRESS_INFO,
        TYPE_REVIEW_DECODE_IMAGE_BUTTON,
        TYPE_FAILURE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ItemType {
    }

}
