/*
 * A variant of the decode failure screen that shows a fixed not-found image and a fixed blur
 * message, plays no sound and saves no record. Its data arrives through a sticky DocResultMessage
 * delivered on the main thread into inherited fields, and showDebugEpic turns decodeInfo into a
 * debug line when debug mode is on.
 */
package com.selvara.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.S2i.s2i.R;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.selvara.adapterData.trace.TraceItemDescriptionData;
import com.selvara.adapterData.trace.TraceItemImageData;
import com.selvara.adapterData.trace.TraceItemTitleData;
import com.selvara.eventbus.message.DocResultMessage;
import com.selvara.util.GlobInfo;
import com.selvara.util.ImageUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class S2iDocFailureActivity extends S2iDecodeFailureActivity {

    private String wenliResultString;
    protected String decodeInfo;
    private long decodeId;

    public S2iDocFailureActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected TraceItemImageData initPic(boolean canLookPic) {
        return loadResultImage(R.drawable.seg_notfound);
    }

    /**
     * 加载结果图片
     */
    private TraceItemImageData loadResultImage(int picId) {
        TraceItemImageData itemImageData = new TraceItemImageData();
        String imageUrl = "res://" + getPackageName() + "/" + picId;
        itemImageData.setImages(Collections.singletonList(imageUrl));
        return itemImageData;
    }

    @Override
    protected void playMusic(boolean needPlayMusic) {
        //不播放提示音
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void saveDecodeInfo() {
        //不保存解码记录
    }

    @Override
    protected ArrayList<MultiItemEntity> showSystemInfo() {
        ArrayList<MultiItemEntity> list = new ArrayList<>();
        TraceItemTitleData data = new TraceItemTitleData();
        data.setTitle(getString(R.string.s2i_system_info));
        data.setDrawableId(R.drawable.ic_decode_xt);
        list.add(data);

        TraceItemDescriptionData data1 = new TraceItemDescriptionData();
        // Fixed message telling the user the image is blurry and to scan again, and to contact the
        // manufacturer or dealer if verification keeps failing.
        data1.setContent("图片模糊，请重新扫码。如反复验证都无法成功，请联系厂家或经销商协助鉴定");
        list.add(data1);

        return list;
    }

    /**
     * 显示调试信息
     */
    @Override
    protected void showDebugEpic() {
        // addWenli runs first so wenliResultString is current; it is left unchanged when
        // decodeInfo is empty.
        addWenli();
        if (GlobInfo.isDebug() && !TextUtils.isEmpty(wenliResultString)) {
            mZhiShu.setText(wenliResultString);
        }
    }

    @Override
    protected void addWenli() {
        DecimalFormat decimalFormat = new DecimalFormat("#0.00");
        if (TextUtils.isEmpty(decodeInfo)) {
            return;
        }
        // decodeInfo is split on "_": the first part is parsed as a double shown with two
        // decimals, the second as an int. Example "0.8734_12" gives 分值:0.87 纳米:12; the default
        // "0_0" gives 0.00 and 0.
        wenliResultString = "解码id:" + decodeId +
                "    分值:" + decimalFormat.format(Double.parseDouble(decodeInfo.split("_")[0])) +
                "    纳米:" + Integer.parseInt(decodeInfo.split("_")[1]);
    }

    @Override
    protected void showSendPictureAndText() {
        debugGroup.setVisibility(View.VISIBLE);
        Bitmap bitmap;
        // A BMP data-URI string goes to the two-argument overload along with that prefix; any
        // other string uses the single-argument overload.
        if (base64String.startsWith("data:image/bmp;base64,")) {
            bitmap = ImageUtil.stringToBitmap(base64String,
                    "data:image/bmp;base64,");
        } else {
            bitmap = ImageUtil.stringToBitmap(base64String);
        }
        uploadImage.setImageBitmap(bitmap);
        detectResultTextView.setText(detectResult);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void getDocData(DocResultMessage message) {
        if (message != null) {
            this.base64String = message.getImageBase64String();
            this.detectResult = message.getDetectResult();
            this.decodeInfo = message.getDecodeInfo();
            this.decodeId = message.getId();
            // An empty or missing decodeInfo becomes "0_0", so addWenli finds two numeric parts.
            if(TextUtils.isEmpty(decodeInfo)) {
                decodeInfo = "0_0";
            }
        }
    }
}
