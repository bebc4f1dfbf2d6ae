/*
 * Base screen for showing one decode result, which a concrete subclass fills from layouts it
 * supplies. Registering with EventBus in onCreate delivers the sticky DetectResultMessage, filling
 * mNanogridDecoderDto, base64String and detectResult, so a subclass calls initData, initView and
 * showParam after super.onCreate. showParam picks the system image, voice and message by language
 * and success. For a fresh capture the voice is downloaded on a worker thread, which posts the
 * file name to a main-thread handler that plays it. Save and CSV steps record the result through
 * the presenter and FileUtil, and onDestroy stops the download and clears the sticky event.
 */
package com.selvara.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.S2i.s2i.R;
import com.alexvasilkov.gestures.views.GestureImageView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.selvara.database.dao.S2iShowHistoryDto;
import com.selvara.eventbus.message.DetectResultMessage;
import com.selvara.main.S2iClientManager;
import com.selvara.okhttp.nanogrid.model.Nanogrid;
import com.selvara.okhttp.nanogrid.model.NanogridDecodersResponseModel;
import com.selvara.okhttp.nanogrid.model.NanogridProduct;
import com.selvara.okhttp.nanogrid.model.UploadFileContentModel;
import com.selvara.presenter.S2iHistoryPresenter;
import com.selvara.util.Constants;
import com.selvara.util.FileUtil;
import com.selvara.util.GlobInfo;
import com.selvara.util.ImageUtil;
import com.selvara.util.LanguageUtil;
import com.selvara.util.MediaManager;
import com.selvara.util.MediaUtil;
import com.selvara.util.RLog;
import com.selvara.util.StringUtils;
import com.selvara.view.ReboundScrollView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class S2iNewDecBaseActivity extends AbsBaseActivity implements View.OnClickListener {
    private static final String TAG = S2iNewDecBaseActivity.class.getSimpleName();
    public static final String IS_MACRO_SCAN_MODE = "isMacroScanMode";
    /**
     * 保存参数（Asset或Bmp）
     */
    public static String STR_PARAM_BMPDATA = "bmpData";
    /**
     * Json标识Key
     */
    public static String STR_PARAM_DECODE = "DECODE";
    /**
     * 结果状态key
     */
    public static String STR_RESULTVIEWSTATE_KEY = "ViewState";
    /**
     * 解码点击按钮的tag
     */
    public static String STR_CLM_SENDRESULT = "sendResult";
    /**
     * 正品結果字符串
     */
    public static String STR_RST_SUCCESS = "success";
    /**
     * 非正品結果字符串
     */
    public static String STR_RSTCLM_FAILED = "解码验证失败!";
    /**
     * 用户显示返回结果
     */
    protected String m_strResultMsg = "";
    /**
     * 详情按钮
     */
    protected Button btn_detail = null;
    /**
     * 显示状态
     */
    protected ResultViewState m_eViewState = null;
    /**
     * Null until getDetectData receives the sticky event; initModel and openProductDetail read it
     * without a null check, so they need the event to have arrived.
     */
    protected NanogridDecodersResponseModel mNanogridDecoderDto;// 返回的Dto
    /**
     * 回执图片
     */
    protected Bitmap m_objS2iPic = null;
    /**
     * 网络获取图片的路径
     */
    protected String mPicUrl = "";
    /**
     * 网络获取音乐路径
     */
    private String mVoiceUrl = "";

    /**
     * 语音文件播放
     */
    protected MediaUtil mediaUtil = null;
    /**
     * Shared between the UI thread and DownLoadThread: onDestroy or a download exception sets it
     * false, the thread checks it after every chunk, and when false at the end the partial file is
     * deleted and no play message is sent.
     */
    private volatile boolean loadVoiceRun = true;
    /**
     * 保存参数（Asset或Bmp）
     */
    protected String m_strPath = "";
    protected S2iHistoryPresenter mPresenter;
    protected String m_strProductAd = "";
    /**
     * Built from the web service URL by keeping the part before "/api/svc" and appending "/api",
     * so a base of X/api/svc/v1 becomes X/api; relative image and voice paths are appended to it.
     */
    String serviceUrl = "";
    protected boolean isZh = true;
    /**
     * Taken from the "loadMusic" extra; when true, showParam skips loadMusic entirely, so no voice
     * button logic or download runs.
     */
    private boolean isLoadVoice;
    /**
     * Limits the CSV write in showSendPictureAndText to once per screen; onDestroy also sets it so
     * no later write happens.
     */
    protected boolean isWrite = false;

    protected GestureImageView uploadImage;
    protected Button uploadImageCloseButton;
    protected TextView detectResultTextView;
    protected LinearLayout uploadImageLayout;
    protected LinearLayout refreshLinearLayout;

    protected SimpleDraweeView mErrorImg, mTitlePic;
    protected TextView mZhiShu, mIconSys;
    protected ImageView mImgVoice, mBack;
    protected LinearLayout m_ctlSysContent;
    protected LinearLayout m_ctlSystemMessage;
    protected TextView m_ctlSystemText;
    protected TextView m_ctlProtectTitle;
    protected LinearLayout m_ctlProtectedContent;
    protected ReboundScrollView scrollView;

    /**
     * Taken from mImgVoice in initView, so the voice image's drawable must be an AnimationDrawable
     * or the cast throws.
     */
    AnimationDrawable animationDrawable;

    protected String base64String;
    protected String detectResult;
    /**
     * Set by addWenli and copied into the CSV debug field by initModel, so addWenli must run
     * before initModel for the field to be filled.
     */
    protected String wenliResultString;

    /**
     * ResultActivity的显示状态
     */
    public enum ResultViewState {
        /**
         * 来自历史记录
         */
        VIEWSTATE_FROMHISTORY,
        /**
         * 来自系统拉取
         */
        VIEWSTATE_FROMLOAD,
        /**
         * 来自扫码
         */
        VIEWSTATE_FROMCAPTURE
    }

    /**
     * Keeps the screen on, then registers for the sticky result and the media broadcast, and
     * initialises Fresco once so the drawee views used by initView and loadResultImage have an
     * image pipeline.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 防止系统待机
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        // 注册事件总线 用于获取解码结果
        EventBus.getDefault().register(this);
        // Paired with unregisterBroadcast in onDestroy.
        MediaManager.registerBroadcast(this);
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(this);
        }
    }


    /**
     * 配置解码ResultActivity信息
     */
    protected void initData() {
        // Reads the language, creates the presenter and derives serviceUrl, then uses the Intent
        // extras to decide whether to store a history record and whether to write the CSV row now.
        isZh = LanguageUtil.isCurrentChinese();
        mPresenter = new S2iHistoryPresenter();
        final String baseUrl = S2iClientManager.getWebServiceUrl();
        serviceUrl = baseUrl.split("/api/svc")[0] + "/api";
        // 从Intent取出相关信息
        final Intent objIntentVal = getIntent();
        if (null != objIntentVal) {
            isLoadVoice = objIntentVal.getBooleanExtra("loadMusic", false);
            m_strPath = objIntentVal.getStringExtra(STR_PARAM_BMPDATA);

            mPresenter = new S2iHistoryPresenter();
            isZh = LanguageUtil.isCurrentChinese();

            serviceUrl = S2iClientManager.getWebServiceUrl().split("/api/svc")[0] + "/api";

            // Only results that come from a fresh capture are saved to history; a screen opened
            // from history does not store itself again.
            final Boolean isCapture = objIntentVal.getBooleanExtra("fromCapture", false);
            if (isCapture) {
                RLog.i(TAG, "save保存数据");
                saveData();
            }

            // With the preview-detection flag on, the CSV row is written here; the same flag stops
            // showSendPictureAndText from writing it again.
            boolean isDetectTrue = GlobInfo.getConfigValue(GlobInfo.STR_PREVIEW_DETECTION_PICTIRE, false);
            if (isDetectTrue && mNanogridDecoderDto != null) {
                saveDecodeInfo();
            }
        }
    }

    /**
     * The built string always ends with "_", so the debug text drops the last character:
     * "0.86_12_id_345_" is shown as "0.86_12_id_345". It needs initView to have set mZhiShu.
     */
    protected void showDebugWenli() {
        final String wenli = addWenli();
        if (GlobInfo.isDebug() && !TextUtils.isEmpty(wenli)) {
            RLog.i("DebugInfo~" + wenli.substring(0, wenli.length() - 1));
            mZhiShu.setText(wenli.substring(0, wenli.length() - 1));
        }
        wenliResultString = wenli;
    }

    /**
     * Returns null when there is no result; otherwise joins quality (two decimals), ROI count,
     * EPIC value (three decimals, only when epicSuccess is set), sample name and serial if
     * non-empty, a W0 or W1 marker, and the id, each followed by "_". Quality 0.8567, count 12,
     * epicSuccess 1, EPIC 0.1234, id 345 gives "0.86_12_0.123_W1_id_345_".
     */
    protected String addWenli() {
        String wenli = null;
        if (null != mNanogridDecoderDto) {
            DecimalFormat df = new DecimalFormat("#0.00");//格式化一
            DecimalFormat df1 = new DecimalFormat("#0.000");//格式化一
            wenli = df.format(mNanogridDecoderDto.getImageQuality()) + "_";//图片质量
            wenli += mNanogridDecoderDto.getNanoCount() + "_";//ROI 个数

        if (mNanogridDecoderDto.getEpicSuccess() != null) {
            wenli += df1.format(mNanogridDecoderDto.getEpicValue()) + "_";//EPIC值
        }

            if (!TextUtils.isEmpty(mNanogridDecoderDto.getDebugEpicSampleName())) {
                wenli += mNanogridDecoderDto.getDebugEpicSampleName() + "_";
            }
           if (!TextUtils.isEmpty(mNanogridDecoderDto.getDebugEpicSampleSerialNumber())) {
                wenli += mNanogridDecoderDto.getDebugEpicSampleSerialNumber() + "_";
            }
            if (mNanogridDecoderDto.getEpicSuccess() != null) {
                // An epicSuccess value other than 0 or 1 adds no marker.
                if (mNanogridDecoderDto.getEpicSuccess() == 0) {
                    wenli += "W0_";
                } else if (mNanogridDecoderDto.getEpicSuccess() == 1) {
                    wenli += "W1_";
                }
            }
            wenli += "id_" + mNanogridDecoderDto.getId() + "_";
            wenliResultString = wenli;
        }
        return wenli;
    }

    /**
     * 配置view信息
     */
    protected void initView() {
        setCustomTitle(getResources().getString(R.string.result_title));
        enableBackBtn();

        mBack = findViewById(R.id.navigation_btn_back);
        mBack.setOnClickListener(this);

        ImageView viewPic = findViewById(R.id.iv_view_pic);
        if (viewPic != null) {
            try {
                // A colour string that parseColor rejects throws IllegalArgumentException, which
                // is caught here, leaving the icon untinted.
                int color = Color.parseColor(GlobInfo.getTitleTextColor(this));
                Drawable drawable = ContextCompat.getDrawable(this, android.R.drawable.ic_menu_view);
                if (null != drawable) {
                    //图标着色为标题文字颜色
                    drawable = DrawableCompat.wrap(drawable).mutate();
                    DrawableCompat.setTint(drawable, color);
                    viewPic.setImageDrawable(drawable);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        uploadImageLayout = findViewById(R.id.upload_image_layout);
        uploadImage = findViewById(R.id.upload_image);

        detectResultTextView = findViewById(R.id.detect_result);
        uploadImageCloseButton = findViewById(R.id.close_upload_image);
        uploadImageCloseButton.setBackgroundColor(Color.parseColor(GlobInfo.getThemeColor(this)));

        refreshLinearLayout = findViewById(R.id.ll_view_pic);
        // The row that opens the uploaded-image panel is only visible in debug mode.
        if (GlobInfo.isDebug()) {
            refreshLinearLayout.setVisibility(View.VISIBLE);
        } else {
            refreshLinearLayout.setVisibility(View.GONE);
        }

        refreshLinearLayout.setOnClickListener(this);
        uploadImageCloseButton.setOnClickListener(this);
        mImgVoice = this.findViewById(R.id.new_dec_img_voice);
        mImgVoice.setOnClickListener(this);
        mTitlePic = this.findViewById(R.id.new_dec_img_bg);
        mZhiShu = this.findViewById(R.id.new_dec_tv_score);

        animationDrawable = (AnimationDrawable) mImgVoice.getDrawable();

        //设置默认的背景样式
        int defaultIcon = R.drawable.seg_verified;
        Drawable drawable = ContextCompat.getDrawable(this, defaultIcon);
        if (null != drawable) {
            float width = drawable.getIntrinsicWidth();
            float height = drawable.getIntrinsicHeight();
            float aspect = width * 1.0F / height;
            mTitlePic.setAspectRatio(aspect);
            mTitlePic.setActualImageResource(defaultIcon);
        }
        //问卷调查
        if (showQuestionnaire()) {
            questionnaireTextView = findViewById(R.id.tv_detect_questionnaire);
            questionnaireTextView.setVisibility(View.VISIBLE);
            questionnaireTextView.setOnClickListener(this);
            questionnaireTextView.postDelayed(() -> {
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.alpha_disappear);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        questionnaireTextView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                questionnaireTextView.startAnimation(animation);

            }, 6000);
        }
    }

    /**
     * Assigned only when showQuestionnaire returned true; otherwise it stays null and the view is
     * never made visible.
     */
    TextView questionnaireTextView;

    /**
     * Needs the full result, Nanogrid and product chain; only a non-empty mPicUrl replaces the
     * default image set in initView.
     */
    protected void initPic(boolean success) {
        if (mNanogridDecoderDto != null
                && mNanogridDecoderDto.getNanogrid() != null
                && mNanogridDecoderDto.getNanogrid().getNanogridProduct() != null) {
            initPicUrl(success);
            if (!TextUtils.isEmpty(mPicUrl)) {
                RLog.i("LJLResult", "initNetPic:mPicUrl");
                loadResultImage(mPicUrl, R.drawable.seg_notfound);
            }
        }
    }

    /**
     * 配置显示图片
     */
    protected void initPicUrl(boolean success) {
        final NanogridProduct obj = mNanogridDecoderDto.getNanogrid()
                .getNanogridProduct();
        if (obj.isShowSystemImage()) {
            if (isZh) {
                if (success) {
                    mPicUrl = obj.getSystemSuccessImagePath();
                } else {
                    mPicUrl = obj.getSystemFailureImagePath();
                }

            } else {
                if (success) {
                    mPicUrl = obj.getSystemSuccessEnImagePath();
                } else {
                    mPicUrl = obj.getSystemFailureEnImagePath();
                }
            }
            if (mPicUrl == null) {
                mPicUrl = "";
            } else {
                if (!TextUtils.isEmpty(mPicUrl)) {
                    mPicUrl = serviceUrl + mPicUrl;
                }
            }
            RLog.i("LJLResult", "initNetPic:mPicUrl" + mPicUrl);
        }
    }

    /**
     * Picks the voice path by language and success. From history, the button is shown only if the
     * cached file, named by the last path segment ("/voice/ok.mp3" gives "ok.mp3"), exists; from
     * capture a DownLoadThread fetches it; from a system load nothing is done.
     */
    protected void loadMusic(boolean success) {
        if (mNanogridDecoderDto != null
                && mNanogridDecoderDto.getNanogrid() != null
                && mNanogridDecoderDto.getNanogrid().getNanogridProduct() != null) {
            final NanogridProduct obj = mNanogridDecoderDto.getNanogrid()
                    .getNanogridProduct();
            if (isZh) {
                if (success) {
                    mVoiceUrl = obj.getSystemSuccessVoicePath();
                } else {
                    mVoiceUrl = obj.getSystemFailureVoicePath();
                }
            } else {
                if (success) {
                    mVoiceUrl = obj.getSystemSuccessEnVoicePath();
                } else {
                    mVoiceUrl = obj.getSystemFailureEnVoicePath();
                }
            }
            RLog.i(TAG, "loadMusic " + obj.isPlaySystemVoice());
            if (obj.isPlaySystemVoice() && !TextUtils.isEmpty(mVoiceUrl)) {
                if (m_eViewState == ResultViewState.VIEWSTATE_FROMHISTORY) {
                    final String str[] = mVoiceUrl.split("/");
                    final String myVoicePath = this.getFilesDir().getAbsolutePath() + "/"
                            + Constants.MUSIC_DIR_PATCH + "/" + str[str.length - 1];

                    final File myVoiceFile = new File(myVoicePath);
                    if (myVoiceFile.exists()) {
                        mImgVoice.setVisibility(View.VISIBLE);
                    }
                } else if (m_eViewState == ResultViewState.VIEWSTATE_FROMCAPTURE) {
                    RLog.i("load voice begin");
                    DownLoadThread loadThread = new DownLoadThread();
                    loadThread.start();
                }
            } else {
                mImgVoice.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 配置成功系统信息显示
     */

    protected void showSuccessSystemMsg() {
        try {
            if (mNanogridDecoderDto == null || mNanogridDecoderDto.getNanogrid() == null) {
                m_ctlSystemMessage.setVisibility(View.GONE);
                return;
            }
            final Nanogrid nanogrid = mNanogridDecoderDto.getNanogrid();
            if (null != nanogrid) {
                final NanogridProduct objNanogridProduct = nanogrid
                        .getNanogridProduct();
                final String strCHSystemInfoMsg = mNanogridDecoderDto
                        .getChSystemInfo();
                final String strENSystemInfoMsg = mNanogridDecoderDto
                        .getEnSystemInfo();
                final boolean CHNoinfo = TextUtils.isEmpty(strCHSystemInfoMsg);
                final boolean ENNoinfo = TextUtils.isEmpty(strENSystemInfoMsg);
                if (isZh && !CHNoinfo) {
                    m_strResultMsg = strCHSystemInfoMsg;
                } else if (!ENNoinfo) {
                    m_strResultMsg = strENSystemInfoMsg;
                }
                if (objNanogridProduct != null) {
                    m_strProductAd = objNanogridProduct.getMarketingUrl();//NanogridProduct中的marketingUrl并不是图片的路径，而是信息的网页路径
                }
                if (!TextUtils.isEmpty(m_strResultMsg)) {
                    if (m_ctlSystemMessage != null) {
                        m_ctlSystemMessage.setVisibility(View.VISIBLE);
                        m_ctlSystemText.setText(m_strResultMsg);
                    }
                } else {
                    m_ctlSystemMessage.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 配置所传内容
     *
     */
    protected void showParam(boolean success) {
        initPic(success);
        if (!isLoadVoice) {
            loadMusic(success);
        }
        if (success) {
            showSuccessSystemMsg();
        }
    }

    /**
     * 加载结果图片，地址为空时显示默认图片
     */
    protected void loadResultImage(String url, int defaultRes) {
        if (!TextUtils.isEmpty(url)) {
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setControllerListener(new BaseControllerListener<ImageInfo>() {
                        @Override
                        public void onFailure(String id, Throwable throwable) {
                            mTitlePic.setImageResource(R.color.write);
                        }

                        @Override
                        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                            if (imageInfo != null) {
                                int width = imageInfo.getWidth();
                                int height = imageInfo.getHeight();
                                mTitlePic.setAspectRatio(width * 1.0F / height);
                            }
                        }
                    })
                    .setUri(Uri.parse(url))
                    .build();
            mTitlePic.setController(controller);
        } else {
            Drawable drawable = ContextCompat.getDrawable(this, defaultRes);
            if (null != drawable) {
                float width = drawable.getIntrinsicWidth();
                float height = drawable.getIntrinsicHeight();
                mTitlePic.setAspectRatio(width * 1.0F / height);
                mTitlePic.setImageResource(defaultRes);
            }
        }
    }

    /**
     * 保存数据
     */
    protected void saveData() {
        if (mNanogridDecoderDto != null) {
            final S2iShowHistoryDto historyDto = new S2iShowHistoryDto();
            historyDto.setResultCode(mNanogridDecoderDto.getResultCode());
            if (mNanogridDecoderDto.getNanogrid() != null) {
                historyDto.setBrandOwnerName(mNanogridDecoderDto.getNanogrid().getBrandOwnerName());
            } else {
                historyDto.setBrandOwnerName("");
            }
            final SimpleDateFormat sDateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            final String date = sDateFormat.format(new Date(mNanogridDecoderDto
                    .getCreateTime()));
            historyDto.setDate(date);
            historyDto.setNanoGridId(mNanogridDecoderDto.getId());

            historyDto.setPath(m_strPath);

            RLog.i(TAG, "解码结果页面保存数据historyDto" + historyDto);

            mPresenter.saveData(historyDto, mNanogridDecoderDto);
        }
    }

    /**
     * 显示Help
     */
    protected void showHelp() {
        // Only closes the screen.
        finish();
    }

    /**
     * 显示QRShop
     */
    protected void showQRshop() {
        // The title is passed as a string resource id (an int extra); m_strProductAd is empty
        // unless showSuccessSystemMsg ran with a product.
        final Intent mIntent = new Intent(this,
                S2iWebViewActivity.class);
        mIntent.putExtra("webSiteTitle",
                R.string.product_details);
        mIntent.putExtra("webSiteUrl", m_strProductAd);
        startActivity(mIntent);
        RLog.i(TAG, "qrShop" + m_strProductAd);
    }

    /**
     * Shows the overlay with the image decoded from base64String and the detection text, and
     * writes the CSV row once when the preview-detection flag is off.
     */
    protected void showSendPictureAndText() {

        uploadImageLayout.setVisibility(View.VISIBLE);
        uploadImageLayout.bringToFront();
        Bitmap bm = ImageUtil.stringToBitmap(base64String);
        uploadImage.setImageBitmap(bm);
        detectResultTextView.setText(detectResult);

        UploadFileContentModel uploadFileModel = new UploadFileContentModel();
        initModel(uploadFileModel);
        if (!isWrite && !GlobInfo.getConfigValue(GlobInfo.STR_PREVIEW_DETECTION_PICTIRE, false)) {
            FileUtil.writeCsvFile(this, uploadFileModel);
            isWrite = true;
        }
    }

    /**
     * addWenli runs first so wenliResultString is filled before initModel copies it into the row.
     */
    protected void saveDecodeInfo() {
        UploadFileContentModel uploadFileModel = new UploadFileContentModel();
        addWenli();
        initModel(uploadFileModel);
        FileUtil.writeCsvFile(this, uploadFileModel);
    }

    /**
     * Fills the CSV model from device data and the result; a result code of 2 is written as
     * "Success" and any other as "Failed", and EPIC fields are set only when epicSuccess is
     * present.
     */
    private void initModel(UploadFileContentModel uploadFileModel) {
        uploadFileModel.setDeviceName(Constants.getDeviceType());
        uploadFileModel.setUniqueDevice(GlobInfo.getUUID(this, false));

        String globalSerialNumber = "";
        if (mNanogridDecoderDto != null && mNanogridDecoderDto.getNanogrid() != null) {
            // Stays "" when there is no Nanogrid.
            globalSerialNumber = Constants.getGlobalSerialNumber(mNanogridDecoderDto.getNanogrid().getClientId()
                    , mNanogridDecoderDto.getNanogrid().getSerialNumber()
                    , mNanogridDecoderDto.getNanogrid().getProductId());
        }
        uploadFileModel.setSerialNumber(globalSerialNumber);

        uploadFileModel.setUsername(GlobInfo.getConfigValue(GlobInfo.USER_LOGIN_USER_NAME, null));

        String decodeResult = (mNanogridDecoderDto.getResultCode() == 2)
                ? "Success" : "Failed";
        uploadFileModel.setDecodeResult(decodeResult);

        uploadFileModel.setDecodeId(String.valueOf(mNanogridDecoderDto.getId()));
        uploadFileModel.setImageQuality(String.valueOf(mNanogridDecoderDto.getImageQuality()));
        uploadFileModel.setNanoCount(String.valueOf(mNanogridDecoderDto.getNanoCount()));
        if (mNanogridDecoderDto.getEpicSuccess() != null) {

            uploadFileModel.setEpicValue(String.valueOf(mNanogridDecoderDto.getEpicValue()));//EPIC值
            uploadFileModel.setEpicSampleName(mNanogridDecoderDto.getDebugEpicSampleName());
        }
        uploadFileModel.setDebugInfo(wenliResultString);
        uploadFileModel.setDetectInfo(detectResult);
    }

    /**
     * 详情
     */
    private void openProductDetail() {
        if (mNanogridDecoderDto.getResultCode() != 0) {
            showQRshop();
        } else {
            showHelp();
        }
    }

    /**
     * Dispatches by view id; ids not listed are ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.navigation_btn_back) {
            finish();
        } else if (v.getId() == R.id.ll_view_pic) {
            showSendPictureAndText();
        } else if (v.getId() == R.id.new_dec_result_btn_detail) {
            openProductDetail();
        } else if (v.getId() == R.id.new_dec_img_voice) {
            if (!TextUtils.isEmpty(mVoiceUrl)) {
                // AnimationDrawable.start does nothing while running, so stopping first makes it
                // restart from frame 0.
                if (animationDrawable.isRunning()) {
                    animationDrawable.stop();
                }
                animationDrawable.start();
                String[] ss = mVoiceUrl.split("/");
                String name = ss[ss.length - 1];
                // Plays the file by its last URL segment, the same name DownLoadThread saves; the
                // callback puts the icon back on frame 0.
                MediaManager.playSound(this, name, player -> {
                    animationDrawable.selectDrawable(0);
                    animationDrawable.stop();
                });
            }
        } else if (v.getId() == R.id.close_upload_image) {
            uploadImageLayout.setVisibility(View.GONE);
            // Resets the GestureImageView zoom and pan, so the next opening starts unscaled.
            uploadImage.getController().resetState();
        } else if (v.getId() == R.id.tv_detect_questionnaire) {
            // Marking it shown stops showQuestionnaire from offering it again for the same app
            // version.
            GlobInfo.setConfigValue("questionnaireShown", true);
            questionnaireTextView.setVisibility(View.GONE);
            Intent intent = new Intent(this, S2iWebViewActivity.class);
            intent.putExtra("webSiteTitle", R.string.questionnaire);
            intent.putExtra("webSiteUrl", GlobInfo.getFeedbackUrl(this));
            startActivity(intent);
        }
    }

    /**
     * Frees the bitmap and player, removes the sticky result so the next result screen does not
     * get it, unregisters, stops sound, stops any download at its next chunk and blocks further
     * CSV writes.
     */
    @Override
    protected void onDestroy() {
        // 释放相关资源
        releaseAll();
        if (mediaUtil != null) {
            mediaUtil.release();
        }
        super.onDestroy();

        DetectResultMessage stickyEvent = EventBus.getDefault().getStickyEvent(DetectResultMessage.class);
        if (stickyEvent != null) {
            EventBus.getDefault().removeStickyEvent(stickyEvent);
        }

        // 注销事件总线
        EventBus.getDefault().unregister(this);
        MediaManager.unregisterBroadcast(this);
        MediaManager.release();
        loadVoiceRun = false;
        isWrite = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MediaManager.pause();
        if (animationDrawable != null) {
            animationDrawable.selectDrawable(0);
            animationDrawable.stop();
        }
    }

    /**
     * Sticky, so the last posted result is handed over when onCreate registers; a null message
     * leaves the fields unchanged.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void getDetectData(DetectResultMessage message) {
        if (null != message) {
            this.mNanogridDecoderDto = message.getDecodersResponseModel();
            base64String = message.getImageBase64String();
            detectResult = message.getDetectResult();
        }
    }

    /**
     * 自动释放资源
     */
    public void releaseAll() {
        if (m_objS2iPic != null) {
            m_objS2iPic.recycle();
            m_objS2iPic = null;
        }
        System.gc();
    }

    /**
     * Downloads serviceUrl plus mVoiceUrl into the files directory under MUSIC_DIR_PATCH, named by
     * the last path segment, unless the file is already there, then posts the name to
     * mLoadMusicHandle for playback.
     */
    private class DownLoadThread extends Thread {
        @Override
        public void run() {
            Looper.prepare();
            super.run();
            URL url;
            InputStream is = null;
            OutputStream os = null;
            final String MP3_DIR = Constants.MUSIC_DIR_PATCH;
            String mp3Path;
            String[] str = mVoiceUrl.split("/");
            final String outputName = str[str.length - 1];
            boolean dirFlag = false; // 文件夹创建标志
            boolean fileFlag = false; // 文件创建标志
            HttpURLConnection conn = null;
            try {
                // openConnection does not connect; the request is only made by getInputStream when
                // the file is missing.
                url = new URL(serviceUrl + mVoiceUrl);
                conn = (HttpURLConnection) url.openConnection();
                mp3Path = getApplicationContext().getFilesDir().getAbsolutePath() + "/"
                        + MP3_DIR + "/" + outputName;
                File outputFile = new File(mp3Path);
                // 本地已有文件时不再下载
                if (!outputFile.exists()) {
                    is = conn.getInputStream();
                    File dirFile = new File(getApplicationContext().getFilesDir().getAbsolutePath()
                            + "/" + MP3_DIR);
                    // createNewFile returns false if the file appeared meanwhile, and then nothing
                    // is written.
                    dirFlag = dirFile.exists() || dirFile.mkdir();
                    fileFlag = outputFile.createNewFile();
                    if (dirFlag && fileFlag) {
                        os = new FileOutputStream(outputFile);
                    } else {
                        return;
                    }
                    // 将文件输出到手机指定目录
                    int temp;
                    byte[] bytes = new byte[1024];
                    // read returns -1 at end of stream, which ends the loop; bytes are copied 1024
                    // at a time.
                    while ((temp = is.read(bytes)) > 0) {
                        os.write(bytes, 0, temp);
                        // Checked after each write, so a cancel from onDestroy stops within one
                        // chunk.
                        if (!loadVoiceRun) {
                            break;
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                loadVoiceRun = false;
                RLog.e(TAG, "load voice fail");
            } finally {
                try {
                    if (os != null) {
                        os.flush();
                        os.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                    // Only a file this run created is deleted, and only when the run was cancelled
                    // or failed, so a cached copy is never removed.
                    if (fileFlag && !loadVoiceRun) {
                        new File(getApplicationContext().getFilesDir().getAbsolutePath() + "/"
                                + MP3_DIR + "/" + outputName).delete();
                    }
                    // Also reached when the file already existed, so the cached copy is played.
                    if (loadVoiceRun) {
                        RLog.i("load voice success");
                        Message msg = mLoadMusicHandle.obtainMessage();
                        msg.what = 0;
                        msg.obj = outputName;
                        mLoadMusicHandle.sendMessage(msg);
                    }
                } catch (IOException e) {
                    RLog.e(TAG, "load voice fail");
                    e.printStackTrace();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
            // The looper prepared for this thread is quit before loop is entered, so loop returns
            // at once and the thread ends.
            Looper.myLooper().quit();
            Looper.loop();
        }
    }

    /**
     * Bound to the looper of the thread that builds the activity, so handleMessage runs on the
     * main thread and may touch views. Playback happens only with the ringer in normal mode and
     * the help-sound setting on (default true); a null AudioManager counts as 0, which is not
     * normal mode.
     */
    private final Handler mLoadMusicHandle = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                if ((am != null ? am.getRingerMode() : 0) == AudioManager.RINGER_MODE_NORMAL
                        && GlobInfo.getConfigValue(GlobInfo.STR_REG_IS_HELP_SOUND_OPEN, true)) {
                    animationDrawable.start();
                    String name = (String) msg.obj;
                    MediaManager.playSound(S2iNewDecBaseActivity.this, name, player -> {
                        animationDrawable.selectDrawable(0);
                        animationDrawable.stop();
                    });
                }
            }
        }
    };

    /**
     * Needs an http feedback URL. The stored version defaults to current minus 1, so a first run
     * counts as a new version: the shown flag is reset and the hint appears once the decode count
     * is a multiple of 3, which also stores the version. For the same version it appears only if
     * not yet shown and the count is a multiple of 3 (6 yes, 7 no); an older current version never
     * shows it.
     */
    private boolean showQuestionnaire() {
        String feedbackUrl = GlobInfo.getFeedbackUrl(this);
        if (TextUtils.isEmpty(feedbackUrl) || !StringUtils.isHttpUrl(feedbackUrl)) {//无有效地址不显示
            return false;
        }
        int currentVersion = GlobInfo.getNativeVersionCode(this);
        int oldVersion = GlobInfo.getConfigValue("currentVersionCode", currentVersion - 1);
        if (currentVersion > oldVersion) {
            GlobInfo.setConfigValue("questionnaireShown", false);
            if (S2iClientManager.recordDecodeNum() % 3 == 0) {//解码次数为3的倍数时显示
                GlobInfo.setConfigValue("currentVersionCode", currentVersion);
                return true;
            }
        } else if (currentVersion == oldVersion) {
            return !GlobInfo.getConfigValue("questionnaireShown", true)
                    && S2iClientManager.recordDecodeNum() % 3 == 0;//未显示过且解码次数为3的倍数时显示
        }
        return false;
    }
}
