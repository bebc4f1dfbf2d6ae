/*
 * Shows the success screen for a decoded document, built on the shared decode-success screen. It
 * overrides the hooks that build the result list items (image, authorization rows, encrypted
 * content, blockchain card and query record) and the debug panel. Every hook reads fields filled
 * by getDocData, a sticky main-thread event handler, so they give meaningful output only after a
 * DocResultMessage has been delivered. Saving decode info and playing sound are overridden with
 * empty bodies, so this screen does neither.
 */
package com.selvara.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import com.S2i.s2i.R;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.selvara.adapterData.trace.TraceItemBlockChainData;
import com.selvara.adapterData.trace.TraceItemDescriptionData;
import com.selvara.adapterData.trace.TraceItemHistoryData;
import com.selvara.adapterData.trace.TraceItemImageData;
import com.selvara.adapterData.trace.TraceItemInfoData;
import com.selvara.adapterData.trace.TraceItemTitleData;
import com.selvara.eventbus.message.DocResultMessage;
import com.selvara.okhttp.nanogrid.model.decodeldBlockchain.LDBlockchain;
import com.selvara.util.GlobInfo;
import com.selvara.util.ImageUtil;
import com.selvara.util.RLog;
import com.selvara.util.TimeUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class S2iDocSuccessActivity extends S2iDecodeSuccessActivity {

    private static final String TAG = S2iDocSuccessActivity.class.getSimpleName();
    private String data;
    private String globalSerialNumber;
    private String brandOwnerName="";
    private String strSubDate="";
    /**
     * Debug line built by addWenli from decodeId and decodeInfo; stays null while decodeInfo is
     * empty.
     */
    private String wenLiResultString;///纹理分析结果
    private long decodeId;
    private long createTime;
    private LDBlockchain ldBlockchain;
    private String province;
    private String city;
    /**
     * Set only when the message's content type is 3; otherwise null, and initPic falls back to the
     * fixed drawable.
     */
    private Bitmap bitmap;
    /**
     * Underscore-separated pair: the first part is parsed as a double score and the second as an
     * integer; getDocData substitutes "0_0" when the message carries none.
     */
    protected String decodeInfo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RLog.i(TAG, "Created");
    }

    @Override
    protected void saveDecodeInfo(){
    }

    @Override
    protected TraceItemImageData initPic(boolean isHistory) {

        // A decoded image is upscaled four times in each dimension, e.g. 60×40 becomes 240×160,
        // and the field is replaced by the scaled copy; without one, the verified drawable is
        // shown.
        if (bitmap != null) {
            TraceItemImageData traceItemImageData = new TraceItemImageData();
            bitmap = ImageUtil.resizedBitmap(bitmap, bitmap.getWidth()*4,
                    bitmap.getHeight()*4);
            traceItemImageData.setBitmap(bitmap);
            return traceItemImageData;
        } else {
            return loadResultImage(R.drawable.seg_verified);
        }
    }

    /**
     * 给 view 加载显示结果图片
     * @param segmentImage
     */
    private TraceItemImageData loadResultImage(int segmentImage) {
        TraceItemImageData traceItemImageData=new TraceItemImageData();
        traceItemImageData.setImages(Collections.singletonList("res://"+getPackageName()+"/" + segmentImage));
        return traceItemImageData;
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected ArrayList<MultiItemEntity> showAuthorizeInfo() {

        ArrayList<MultiItemEntity > list=new ArrayList<>();
        TraceItemTitleData titleData=new TraceItemTitleData();
        titleData.setTitle(getString(R.string.s2i_auth_info));
        titleData.setDrawableId(R.drawable.ic_decode_sq);

        TraceItemInfoData traceItemInfoData=new TraceItemInfoData();
        // Only the text before the first colon of the resource string becomes the key; a string
        // without a colon is used whole.
        traceItemInfoData.setKey(getString(R.string.result_secured_unique_num).split(":")[0]);
        traceItemInfoData.setValue(globalSerialNumber);

        TraceItemInfoData itemInfoData=new TraceItemInfoData();
        itemInfoData.setKey(getString(R.string.result_secured_date).split(":")[0]);
        itemInfoData.setValue(strSubDate);

        TraceItemInfoData infoData=new TraceItemInfoData();
        infoData.setKey(getString(R.string.s2i_copyright_organization).split(":")[0]);
        infoData.setValue(brandOwnerName);
        // Extra bottom padding is set only on the last row of this group.
        infoData.setAddBottomPadding(true);

        // Title first, then the three key/value rows, in the order the list renders them.
        list.add(titleData);
        list.add(traceItemInfoData);
        list.add(itemInfoData);
        list.add(infoData);
        return list;
    }

    @Override
    protected ArrayList<MultiItemEntity> showEncryptedInfo() {

        TraceItemTitleData titleData=new TraceItemTitleData();
        titleData.setTitle(getString(R.string.s2i_encrypted_info));
        titleData.setDrawableId(R.drawable.ic_decode_jm);
        TraceItemDescriptionData itemDescriptionData=new TraceItemDescriptionData();
        // The raw data text is shown as-is; for content type 3 this is the Base64 image string
        // itself, since getDocData does not replace it.
        itemDescriptionData.setContent(data);

        ArrayList<MultiItemEntity > itemEntities=new ArrayList<>();
        itemEntities.add(titleData);
        itemEntities.add(itemDescriptionData);
        return itemEntities;
    }

    @Override
    protected void showDebugEpic(){
        // addWenli runs in every build so the string is prepared, but it is only displayed in
        // debug mode and when non-empty.
        addWenli();
        if(GlobInfo.isDebug()){
            if(!TextUtils.isEmpty(wenLiResultString)){
                mZhiShu.setText(wenLiResultString);
            }
        }
    }

    @Override
    protected void showSendPictureAndText() {
        debugGroup.setVisibility(View.VISIBLE);
        Bitmap bitmap1;
        // Images carrying the BMP data-URI prefix use the two-argument overload, which is given
        // that prefix; any other string is passed whole.
        if(base64String.startsWith("data:image/bmp;base64,")){
            bitmap1 = ImageUtil.stringToBitmap(base64String,"data:image/bmp;base64,");
        }else {
            bitmap1 = ImageUtil.stringToBitmap(base64String);
        }
        uploadImage.setImageBitmap(bitmap1);
        this.detectResultTextView.setText(detectResult);
    }

    @Override
    protected void addWenli(){
        DecimalFormat decimalFormat=new DecimalFormat("#0.00");
        if(TextUtils.isEmpty(decodeInfo)) {
            return;
        }
        // Example: decodeId 7 and decodeInfo "0.876_12" give "解码id:7", score 0.88 (pattern #0.00
        // keeps at least one integer digit and two decimals) and 12; the default "0_0" gives 0.00
        // and 0.
        wenLiResultString = "解码id:"+decodeId+"    分值:"+decimalFormat.format(Double.parseDouble(decodeInfo.split("_")[0]))+"    纳米:"+Integer.parseInt(decodeInfo.split("_")[1]);
    }

    @Override
    protected void playMusic(boolean haswarning){

    }

    @Override
    protected TraceItemBlockChainData showDecodeBlockChainInfo() {
        // No blockchain record means no card, and a record without a data hash also yields null,
        // so callers receive null in both cases.
        if(ldBlockchain == null){
            return null;
        }else {
            TraceItemBlockChainData traceItemBlockChainData=null;
            if (!TextUtils.isEmpty(ldBlockchain.getDataHash())){
                traceItemBlockChainData=new TraceItemBlockChainData();
                traceItemBlockChainData.setBackgroundDrawableColor(Color.WHITE);
                traceItemBlockChainData.setTextColor(Color.WHITE);
                traceItemBlockChainData.setDrawableColor(Color.WHITE);
                // The theme colour string goes through Color.parseColor, which throws for a value
                // that is not a valid colour string such as #RRGGBB.
                traceItemBlockChainData.setBackgroundColor(Color.parseColor(GlobInfo.getThemeColor(this)));
                traceItemBlockChainData.setAlpha(25);

                traceItemBlockChainData.setDataHash(ldBlockchain.getDataHash());
                traceItemBlockChainData.setDataInfo(ldBlockchain.getDataInfo());
                traceItemBlockChainData.setCreateTime(ldBlockchain.getCreateTime());
                traceItemBlockChainData.setTxHash(ldBlockchain.getTxHash());
                traceItemBlockChainData.setTitle("解码区块链信息");
            }
            return traceItemBlockChainData;
        }
    }

    @Override
    protected TraceItemHistoryData showRecord() {
        // The record is gated on the blockchain record, although its own fields come from
        // createTime, province and city.
        if(ldBlockchain == null){
            return null;
        }else {
            TraceItemHistoryData traceItemHistoryData=new TraceItemHistoryData();
            traceItemHistoryData.setShowRecords(false);
            // createTime is in milliseconds and is formatted to a date-time string for display.
            traceItemHistoryData.setTime(TimeUtil.getDateTimeByMillisecond(createTime));
            traceItemHistoryData.setLocation(province+city);
            traceItemHistoryData.setTimeTitle(getString(R.string.result_query_this_time));
            traceItemHistoryData.setLocationTitle(getString(R.string.result_query_this_local));
            return traceItemHistoryData;
        }
    }

    /**
     * Sticky subscription: a message posted before this subscriber registers is still delivered
     * when it registers, on the main thread, which fills every field the hooks read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void getDocData(DocResultMessage message) {
        if (null != message) {
            data = message.getDataText();
            base64String = message.getImageBase64String();
            detectResult = message.getDetectResult();
            decodeInfo = message.getDecodeInfo();
            decodeId = message.getId();
            globalSerialNumber=message.getGlobalSerialNumber();
            brandOwnerName=message.getBrandOwnerName();
            strSubDate=message.getStrSubDate();
            ldBlockchain = message.getLdBlockchain();
            createTime = message.getCreateTime();
            province = message.getProvince();
            city = message.getCity();

            // Content type 3 marks the data text as a Base64 image; it is decoded with NO_WRAP and
            // converted into the bitmap that initPic displays.
            if(message.getContentType() == 3) {
                byte[] bitmapArray = Base64.decode(data, Base64.NO_WRAP);
                bitmap = ImageUtil.convertByteToBitmap(bitmapArray);
            }
            // Because of this default, addWenli builds a line for every delivered message, showing
            // 0.00 and 0 when the message had no decode info.
            if(TextUtils.isEmpty(decodeInfo)){
                decodeInfo = "0_0";
            }
        }
    }
}
