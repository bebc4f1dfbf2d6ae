/*
 * Holds the image row of a trace result: a list of image URIs, or one bitmap when that list is
 * null, plus a display flag. The row reports the fixed item type TYPE_IMAGE to the multi-type
 * adapter.
 */
package com.selvara.adapterData.trace;

import android.graphics.Bitmap;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * 溯源结果查询 解密照片
 */
public class TraceItemImageData implements MultiItemEntity {

    /**
     * Image URIs shown in the banner. When null, the row shows bitmap instead.
     */
    private List<String> images;

    private boolean showGoodsPic;

    private Bitmap bitmap;

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public boolean isShowGoodsPic() {
        return showGoodsPic;
    }

    public void setShowGoodsPic(boolean showGoodsPic) {
        this.showGoodsPic = showGoodsPic;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * The bitmap shows only while images is null, so clear images when switching a row to a
     * bitmap.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public int getItemType() {
        return TraceItemType.TYPE_IMAGE;
    }
}
