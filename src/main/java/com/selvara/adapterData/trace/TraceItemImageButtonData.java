/*
 * Stateless list entry whose only behavior is reporting TYPE_REVIEW_DECODE_IMAGE_BUTTON as its
 * item type.
 */
package com.selvara.adapterData.trace;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 溯源结果查询 解密图片复查按钮项
 */
public class TraceItemImageButtonData implements MultiItemEntity {

    @Override
    public int getItemType() {
        return TraceItemType.TYPE_REVIEW_DECODE_IMAGE_BUTTON;
    }

}
