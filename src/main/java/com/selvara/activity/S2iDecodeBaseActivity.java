/*
 * Shows the result of one decode: a decoder response, the uploaded image as base64 and a
 * detect-result text arrive through a sticky EventBus message, or come back from saved instance
 * state. The protected builder methods turn that response into list entries for the result screen,
 * covering image, scan count, history, blockchain, certificate, system, texture, authorization,
 * encrypted and big-data sections. A per-product voice clip is downloaded from the server and
 * played, or the decoded text is read aloud with Chinese text-to-speech, while the voice icon
 * animates. In debug mode the uploaded image, the detect text and a texture summary are shown, and
 * a CSV record is written. initData must run before the builders because it sets serviceUrl, isZh
 * and viewState.
 */
package com.selvara.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;

import com.S2i.s2i.R;
import com.alexvasilkov.gestures.views.GestureImageView;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.selvara.adapterData.trace.TraceItemAddressInfoData;
import com.selvara.adapterData.trace.TraceItemBlockChainData;
import com.selvara.adapterData.trace.TraceItemDescriptionData;
import com.selvara.adapterData.trace.TraceItemHistoryData;
import com.selvara.adapterData.trace.TraceItemImageButtonData;
import com.selvara.adapterData.trace.TraceItemImageData;
import com.selvara.adapterData.trace.TraceItemInfoData;
import com.selvara.adapterData.trace.TraceItemScanData;
import com.selvara.adapterData.trace.TraceItemTitleData;
import com.selvara.database.dao.S2iShowHistoryDto;
import com.selvara.eventbus.message.DecodeBaseMessage;
import com.selvara.eventbus.message.DetectResultMessage;
import com.selvara.main.S2iClientManager;
import com.selvara.okhttp.nanogrid.model.DecodeInfo;
import com.selvara.okhttp.nanogrid.model.DecodeRecord;
import com.selvara.okhttp.nanogrid.model.GuoMiCertificate;
import com.selvara.okhttp.nanogrid.model.NanogridDecodersResponseModel;
import com.selvara.okhttp.nanogrid.model.NanogridEpicImage;
import com.selvara.okhttp.nanogrid.model.NanogridProduct;
import com.selvara.okhttp.nanogrid.model.UploadFileContentModel;
import com.selvara.okhttp.nanogrid.model.decodeldBlockchain.LDBlockchain;
import com.selvara.presenter.S2iHistoryPresenter;
import com.selvara.util.Constants;
import com.selvara.util.FileUtil;
import com.selvara.util.GlobInfo;
import com.selvara.util.ImageUtil;
import com.selvara.util.LanguageUtil;
import com.selvara.util.MediaManager;
import com.selvara.util.MediaUtil;
import com.selvara.util.RLog;
import com.selvara.util.TimeUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 解码基类
 */
public class S2iDecodeBaseActivity extends AbsBaseActivity implements View.OnClickListener {

    /**
     * True while text-to-speech utterance "1" is playing. onClick uses it to choose between
     * stopping and starting speech. onDone, onClick, onPause and onDestroy clear it.
     */
    boolean isSpeech = false;
    /**
     * Static base prefixed to every relative server path, such as image, sample image and voice
     * paths. initData derives it by cutting the web service URL at "/api/svc" and appending
     * "/api", so "host/api/svc/decode" becomes "host/api".
     */
    public static String serviceUrl = "";
    private final static String TAG = S2iDecodeBaseActivity.class.getSimpleName();
    /**
     * Intent extra key for the ResultViewState that initData reads. A missing extra leaves
     * viewState null.
     */
    public static String STR_RESULT_VIEW_STATE_KEY = "baseViewState";
    /**
     * Bundle key shared by onSaveInstanceState, which writes a DetectResultMessage, and onCreate,
     * which reads it back.
     */
    private static final String DESTROYED_MESSAGE = "destroyedMessage";

    //解码模型
    public NanogridDecodersResponseModel mNanogridDecoderDto;
    //  用户上传的图片
    public String base64String;
    //检测结果的一些信息
    public String detectResult;
    /**
     * Empty means loadResultImage falls back to a bundled drawable. initPicUrl replaces it with an
     * absolute URL when the product enables system images.
     */
    public String mPicUrl = "";
    //当前语言是否是中文
    protected boolean isZh = true;

    /**
     * Recreated on every initData call. saveData depends on it, so initData must have run first.
     */
    protected S2iHistoryPresenter mPresenter;
    /**
     * Debug summary built by addWenli. It is shown in mZhiShu and copied into the CSV debug info
     * by initModel, so addWenli has to run before initModel for the CSV to include it.
     */
    private String wenliResultString;
    //加载语音
    private volatile boolean loadVoiceRun = true;
    /**
     * Relative voice path chosen by isPlayVoice. Its last "/" segment is used as the cached file
     * name, and onClick plays that file when this is non-empty, otherwise it falls back to
     * text-to-speech.
     */
    private String voiceUrl;
    protected MediaUtil mediaUtil = null;
    /**
     * Derived once from the decoded data and kept afterwards: initSpeech only recomputes it while
     * it is empty.
     */
    private String speechText;
    /**
     * Taken from imageVoice's drawable in initView. Each playback path starts it, then resets it
     * to frame 0 and stops it when playback ends, so the icon returns to its idle frame.
     */
    AnimationDrawable animationDrawable;
    /**
     * A new engine is built on each initSpeech call. onPause and onDestroy shut it down and null
     * it, so the next initSpeech starts from scratch.
     */
    private TextToSpeech textToSpeech;

    protected Group debugGroup;
    //  检测的图片
    protected GestureImageView uploadImage;
    protected Button uploadImageCloseButton;
    protected ImageView debugImageView , imageVoice;
    protected TextView detectResultTextView , mZhiShu;
    /**
     * Makes showSendPictureAndText write the CSV at most once. onDestroy sets it to block any
     * later write.
     */
    private boolean isWrite = false;

    /**
     * Assigned only when Constants.showQuestionnaire allows it; otherwise it stays null.
     */
    TextView questionnaire;
    /**
     * Read from the intent in initData. playMusic only acts for the HISTORY and CAPTURE states;
     * VIEW_STATE_FROM_LOAD or null does neither the cache check nor the download.
     */
    private ResultViewState viewState;

    /**
     * Where the result screen was opened from. It decides whether playMusic only checks the local
     * voice cache (history) or downloads and plays the clip (capture).
     */
    public enum ResultViewState {
        VIEW_STATE_FROM_HISTORY, //历史记录
        VIEW_STATE_FROM_LOAD,
        VIEW_STATE_FROM_CAPTURE //拍摄返回

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before the saved state is restored. On a fresh instance mNanogridDecoderDto
        // has not been assigned by this class yet, so the CSV branch in initData is skipped here.
        // getDetectResult calls initData again once a response arrives.
        initData();

        // Restores the three decode fields after the activity was recreated, using the
        // DetectResultMessage that onSaveInstanceState stored under DESTROYED_MESSAGE.
        if (savedInstanceState != null) {
            DetectResultMessage destroyedMessage = (DetectResultMessage) savedInstanceState.getSerializable(DESTROYED_MESSAGE);
            if (destroyedMessage != null) {
                mNanogridDecoderDto = destroyedMessage.getDecodersResponseModel();
                base64String = destroyedMessage.getImageBase64String();
                detectResult = destroyedMessage.getDetectResult();
            }
        }
        // The subscriber is sticky, so a DecodeBaseMessage that was already posted is delivered
        // during registration on this main thread. getDetectResult can therefore run here, before
        // initView.
        EventBus.getDefault().register(this);
        MediaManager.registerBroadcast(this);
        Fresco.initialize(this);
        // initView dereferences imageVoice immediately, so that view must already be assigned when
        // onCreate reaches this call.
        initView();
    }

    /**
     * Makes the voice icon visible, derives the text to read, and replaces any previous engine
     * with a new TextToSpeech. Speaking starts only inside the asynchronous init callback, once
     * Chinese is reported as available.
     */
    protected void initSpeech() {
        imageVoice.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(speechText)) {
            if (mNanogridDecoderDto != null && mNanogridDecoderDto.getNanogrid() != null && mNanogridDecoderDto.getNanogrid().getData() != null) {
                // Each "\r\n" in the decoded data becomes a Chinese full stop so line breaks are
                // spoken as sentence pauses; for example "A\r\nB" becomes "A。B".
                speechText = mNanogridDecoderDto.getNanogrid().getData().replace("\r\n", "。");
                RLog.e(TAG, speechText);
            }
        }

        // The previous engine is shut down before it is replaced, so only one engine holds the
        // speech service.
        if (textToSpeech != null) {
            textToSpeech.shutdown();
        }
        // The init callback runs later. The setLanguage, rate and pitch calls after this block run
        // first on the new engine, and the callback sets the language again before speaking.
        textToSpeech = new TextToSpeech(this, status -> {
            if (status == TextToSpeech.SUCCESS) {
                int result = textToSpeech.setLanguage(Locale.CHINA);
                // Only LANG_AVAILABLE and LANG_COUNTRY_AVAILABLE allow speech. Any other result,
                // such as missing data or an unsupported language, is logged and nothing is
                // spoken.
                if (result != TextToSpeech.LANG_AVAILABLE
                        && result != TextToSpeech.LANG_COUNTRY_AVAILABLE) {
                    RLog.e(TAG, "不支持当前语言！");
                } else {
                    isSpeech = true;
                    animationDrawable.start();
                    // The utterance id "1" is what onDone matches to reset the icon. QUEUE_FLUSH
                    // discards anything already queued, so repeated starts never stack up.
                    textToSpeech.speak(speechText , TextToSpeech.QUEUE_FLUSH, null , "1"); // QUEUE_FLUSH，清除正在进行和尚未进行的的任务
                    textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                        @Override
                        public void onStart(String utteranceId) {

                        }

                        @Override
                        public void onDone(String utteranceId) {
                            // Only the utterance started above resets isSpeech and the animation.
                            // onStart and onError do nothing, so after a speech error the icon
                            // keeps animating until onPause, onDestroy or a click stops it.
                            if (TextUtils.equals("1" , utteranceId)) {
                                isSpeech = false;
                                animationDrawable.selectDrawable(0);
                                animationDrawable.stop();
                            }

                        }

                        @Override
                        public void onError(String utteranceId) {

                        }
                    });
                }
            }
        });

        // Speech rate 0.9 is slightly slower than normal, and pitch 1.0 is the default pitch.
        textToSpeech.setLanguage(Locale.CHINA);
        //语速
        textToSpeech.setSpeechRate(0.9f);
        //音调
        textToSpeech.setPitch(1.0f);

    }


    /**
     *  EventBus  接收参数
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void getDetectResult(DecodeBaseMessage event) {
        if (event != null) {
            mNanogridDecoderDto = event.getDecodersResponseModel();
            base64String = event.getImageBase64String();
            detectResult = event.getDetectResult();

            // Nothing after this point runs without a response, so a message with a null model
            // only overwrites the image and detect fields.
            if (mNanogridDecoderDto != null) {
                // Runs initData again now that a response exists, which lets the CSV branch for
                // the preview configuration fire.
                initData();

                Intent localIntent = getIntent();
                // Only results opened with a true "fromCapture" extra are saved to history, so
                // results re-opened from history are not saved again. A missing extra counts as
                // false.
                boolean fromCapture = localIntent.getBooleanExtra("fromCapture", false);
                if (fromCapture) {
                    saveData();
                }
            }
        }

    }

    /**
     * Wires the voice icon and its animation, then sets up the questionnaire, the debug views (in
     * debug mode only), the title and the back button. Subclasses that override this and skip the
     * super call leave animationDrawable null, which the playback paths dereference.
     */
    protected void initView() {
        imageVoice.setOnClickListener(this);
        animationDrawable = (AnimationDrawable) imageVoice.getDrawable();
        initQuestionnaire();
        // The debug views are looked up only in debug mode. Outside it debugGroup, uploadImage,
        // detectResultTextView and mZhiShu stay null, so showSendPictureAndText and showDebugEpic
        // depend on the debug mode being on.
        if (GlobInfo.isDebug()) {
            initDebugView();
        }
        setCustomTitle(getString(R.string.result_title));
        enableBackBtn();
    }

    /**
     * Shows the questionnaire link, then after 5,000 ms fades it out with alpha_disappear and sets
     * it to GONE when the animation ends. Tapping it first hides it early and records
     * "questionnaireShown".
     */
    private void initQuestionnaire() {
        if (!Constants.showQuestionnaire(this)) {
            return;
        }
        questionnaire = findViewById(R.id.base_dec_questionnaire);
        questionnaire.setOnClickListener(this);
        questionnaire.setVisibility(View.VISIBLE);
        // The delayed fade is posted to the view itself, so it runs on the main thread 5 seconds
        // after setup even if the user already tapped and hid the link.
        questionnaire.postDelayed(() -> {
            Animation anim = AnimationUtils.loadAnimation(S2iDecodeBaseActivity.this, R.anim.alpha_disappear);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    questionnaire.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            questionnaire.startAnimation(anim);

        }, 5 * 1000L);
    }


    /**
     * Finds the debug overlay views, tints the close button with the theme color parsed as a color
     * string, shows the picture button and the score text, and fills the score text through
     * showDebugEpic.
     */
    protected void initDebugView() {
        debugGroup = findViewById(R.id.group_dec_debug_info);
        uploadImage = findViewById(R.id.upload_image);
        detectResultTextView = findViewById(R.id.detect_result);
        uploadImageCloseButton = findViewById(R.id.close_upload_image);
        // Color.parseColor throws IllegalArgumentException if the theme color is not a valid color
        // string such as "#RRGGBB".
        uploadImageCloseButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(GlobInfo.getThemeColor(S2iDecodeBaseActivity.this))));
        debugImageView = findViewById(R.id.iv_view_pic);
        mZhiShu = findViewById(R.id.new_dec_tv_score);
        debugImageView.setVisibility(View.VISIBLE);
        mZhiShu.setVisibility(View.VISIBLE);
        debugImageView.setOnClickListener(this);
        uploadImageCloseButton.setOnClickListener(this);

        showDebugEpic();
    }


    /**
     * 初始化数据
     */
    protected void initData() {

        isZh = LanguageUtil.isCurrentChinese();
        mPresenter = new S2iHistoryPresenter();
        // If the URL lacks "/api/svc", split returns the whole URL as element 0 and "/api" is
        // simply appended to it.
        String[] split = S2iClientManager.getWebServiceUrl().split("/api/svc");
        serviceUrl = split[0] + "/api";
        viewState = (ResultViewState) getIntent().getSerializableExtra(STR_RESULT_VIEW_STATE_KEY);

        // Writes the CSV record right away only when the preview-detection configuration is on and
        // a response is present. In that case showSendPictureAndText skips its own write.
        if (GlobInfo.getConfigValue(GlobInfo.STR_PREVIEW_DETECTION_PICTIRE, false) && mNanogridDecoderDto != null) {
            saveDecodeInfo();
        }
    }

    /**
     * The order matters: addWenli builds wenliResultString first, because initModel copies it into
     * the debug info that FileUtil writes.
     */
    protected void saveDecodeInfo() {
        UploadFileContentModel uploadFileContentModel = new UploadFileContentModel();

        addWenli();
        initModel(uploadFileContentModel);
        FileUtil.writeCsvFile(S2iDecodeBaseActivity.this, uploadFileContentModel);
    }


    /**
     *  添加图片添加到Fresco 里面
     * @param isSuccess 是否验证通过
     * @return
     */
    protected TraceItemImageData initPic(boolean isSuccess) {
        // This default is built from mPicUrl as it stood before initPicUrl runs. It is kept only
        // when no nanogrid is present.
        TraceItemImageData traceItemImageData = loadResultImage(mPicUrl, R.drawable.seg_notfound);
        traceItemImageData.setShowGoodsPic(false);

        if (mNanogridDecoderDto != null && mNanogridDecoderDto.getNanogrid() != null) {

            // 如果没有服务器图片，就查找SDK的图片
            initPicUrl(isSuccess);

            if (isSuccess) {//验证通过
                // 如果纹理校验，纹理名称为图片列表不为空，走纹理路径
                if (!TextUtils.isEmpty(mNanogridDecoderDto.getEpicSampleName()) && mNanogridDecoderDto.getEpicSampleGroupImages() != null && mNanogridDecoderDto.getEpicSampleGroupImages().size() > 0) {
                    ArrayList<String> urlList = new ArrayList<>();
                    for (NanogridEpicImage item : mNanogridDecoderDto.getEpicSampleGroupImages()) {
                        urlList.add(serviceUrl + item.getImagePath());
                    }
                    traceItemImageData.setImages(urlList);
                    traceItemImageData.setShowGoodsPic(false);
                } else { //路线二：正常商品
                    // This is the normal product path: the server image if mPicUrl is set,
                    // otherwise the verified drawable, with the goods picture shown.
                    traceItemImageData = loadResultImage(mPicUrl, R.drawable.seg_verified);
                    traceItemImageData.setShowGoodsPic(true);
                }
            } else {
                traceItemImageData = loadResultImage(mPicUrl, R.drawable.seg_notfound);
                traceItemImageData.setShowGoodsPic(false);
            }
        }
        return traceItemImageData;
    }

    /**
     * Sets mPicUrl only when the product enables system images, choosing one of four paths by
     * language (isZh) and result. A null path becomes "" and a non-empty one gets serviceUrl
     * prepended. When the product flag is off, mPicUrl keeps whatever value it had.
     */
    protected void initPicUrl(boolean isSuccess) {
        if (mNanogridDecoderDto != null && mNanogridDecoderDto.getNanogrid() != null) {
            NanogridProduct mNanogridProduct = mNanogridDecoderDto.getNanogrid().getNanogridProduct();
            if (mNanogridProduct != null && mNanogridProduct.isShowSystemImage()) {// 默认背景为null，如果商品包含系统图片背景不为空，开关为真，背景展示为网络的图片
                if (isZh) {//中文
                    if (isSuccess) {//验证通过
                        mPicUrl = mNanogridProduct.getSystemSuccessImagePath();
                    } else { //验证失败
                        mPicUrl = mNanogridProduct.getSystemFailureImagePath();
                    }
                } else {//英文
                    if (isSuccess) {//验证通过
                        mPicUrl = mNanogridProduct.getSystemSuccessEnImagePath();
                    } else { //验证失败
                        mPicUrl = mNanogridProduct.getSystemFailureEnImagePath();
                    }
                }
                if (mPicUrl == null) {
                    mPicUrl = "";
                } else {
                    if (!TextUtils.isEmpty(mPicUrl)) {
                        mPicUrl = serviceUrl + mPicUrl;
                    }
                }
            }
        }
    }

    private TraceItemImageData loadResultImage(String picUrlpath, int resImageId) {
        TraceItemImageData itemImageData = new TraceItemImageData();
        ArrayList<String> urlList = new ArrayList<>();
        if (!TextUtils.isEmpty(picUrlpath)) {
            urlList.add(picUrlpath);
        } else {
            String packageName = getPackageName();
            urlList.add("res://" + packageName + "/" + resImageId);
        }
        itemImageData.setImages(urlList);
        return itemImageData;
    }

    /**
     * 展示解码次数
     *
     * @return
     */
    protected TraceItemScanData showRecords() {
        TraceItemScanData scanData = null;
        if (isShowRecords() && mNanogridDecoderDto.getDecodeRecord() != null) {
            DecodeRecord record = mNanogridDecoderDto.getDecodeRecord();
            int times = record.getDecodeCount();
            scanData = new TraceItemScanData();
            scanData.setIdentifyNum(times);
            // The comparison needs a strictly positive difference. With a count date of 2,000 ms
            // and a createTime of 1,000 ms the difference is 1,000, so the not-yet-active branch
            // runs; equal times fall through to the normal count.
            NanogridProduct product = mNanogridDecoderDto.getNanogrid().getNanogridProduct();
            if (product != null && product.getDecodeCountDate() != null && (product.getDecodeCountDate().getTime() - mNanogridDecoderDto.getCreateTime()) > 0) {
                //激活时间大于解码时间：未激活的状态
                scanData.setIdentifyNum(0);
                scanData.setIdentifyTitle(getString(R.string.result_active_state));
                @SuppressLint("SimpleDateFormat")
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                String hint = getString(R.string.result_active_date, format.format(product.getDecodeCountDate()));
                scanData.setIdentifyHint(hint);
            } else {
                // A count of exactly 1 gets the first-scan tip. Every other value, including 0
                // from the server, uses the formatted count text.
                if (times == 1) {
                    scanData.setIdentifyTitle(getString(R.string.s2i_first_scan_tip));
                } else {
                    scanData.setIdentifyTitle(getString(R.string.result_query_count_sub_describe, times));
                }
                // The server's decode message is shown as the hint only when it is non-empty;
                // otherwise no hint is set.
                if (!TextUtils.isEmpty(record.getDecodeMessage())) {
                    scanData.setIdentifyHint(record.getDecodeMessage());
                }
            }
        }
        return scanData;
    }

    /**
     * Returns false when any link from the response to the product is null, so callers may then
     * call getNanogrid().getNanogridProduct() without further checks.
     */
    protected boolean isShowRecords() {
        if (mNanogridDecoderDto != null && mNanogridDecoderDto.getNanogrid() != null && mNanogridDecoderDto.getNanogrid().getNanogridProduct() != null) {
            return mNanogridDecoderDto.getNanogrid().getNanogridProduct().isOpenUsageCount();
        }
        return false;
    }

    /**
     * 展示区块链解码信息
     */
    protected TraceItemBlockChainData showDecodeBlockChainInfo() {
        if (!isShowBlockChain()) {
            return null;
        }

        TraceItemBlockChainData traceItemBlockChainData = null;
        LDBlockchain ldBlockchain = mNanogridDecoderDto.getLdBlockchain();
        if (ldBlockchain != null && !TextUtils.isEmpty(ldBlockchain.getDataHash())) {
            traceItemBlockChainData = new TraceItemBlockChainData();

            //区块链模块背景色
            traceItemBlockChainData.setBackgroundDrawableColor(Color.WHITE);
            //设置标题文字色
            traceItemBlockChainData.setTextColor(Color.WHITE);
            //提示文字色
            traceItemBlockChainData.setDrawableColor(Color.WHITE);
            //区块链主体信息背景色
            traceItemBlockChainData.setBackgroundColor(Color.parseColor(GlobInfo.getThemeColor(this)));
            traceItemBlockChainData.setAlpha(25);
            //信息三连
            traceItemBlockChainData.setDataHash(ldBlockchain.getDataHash());
            traceItemBlockChainData.setDataInfo(ldBlockchain.getDataInfo());
            traceItemBlockChainData.setCreateTime(ldBlockchain.getCreateTime());
            traceItemBlockChainData.setTxHash(ldBlockchain.getTxHash());
            traceItemBlockChainData.setTitle(getString(R.string.s2i_decode_block_chain));
        }

        return traceItemBlockChainData;
    }

    private boolean isShowBlockChain() {
        if (mNanogridDecoderDto != null && mNanogridDecoderDto.getNanogrid() != null && mNanogridDecoderDto.getNanogrid().getNanogridProduct() != null) {
            return mNanogridDecoderDto.getNanogrid().getNanogridProduct().isBlockchainCode();
        }
        return false;
    }

    /**
     * 展示历史记录
     */
    protected TraceItemHistoryData showRecord() {
        if (mNanogridDecoderDto == null) {
            return null;
        }

        //显示查询次数
        if (isShowRecords()) {
            //激活时间大于解码时间：未激活的状态
            if (mNanogridDecoderDto.getNanogrid().getNanogridProduct().getDecodeCountDate() != null && (mNanogridDecoderDto.getNanogrid().getNanogridProduct().getDecodeCountDate().getTime() - mNanogridDecoderDto.getCreateTime()) > 0) {
                // 开启区块链的情况下 显示当前的本次解码内容
                if (isShowBlockChain()) {
                    TraceItemHistoryData traceItemHistoryData = new TraceItemHistoryData();
                    // Records are hidden in this row because counting is not yet active for the
                    // product.
                    traceItemHistoryData.setShowRecords(false);
                    traceItemHistoryData.setTime(TimeUtil.getDateTimeByMillisecond(mNanogridDecoderDto.getCreateTime()));
                    traceItemHistoryData.setLocation(mNanogridDecoderDto.getProvince() + mNanogridDecoderDto.getCity());
                    traceItemHistoryData.setTimeTitle(getString(R.string.result_query_this_time));
                    traceItemHistoryData.setLocationTitle(getString(R.string.result_query_this_local));
                    return traceItemHistoryData;
                }
            }
            else if (mNanogridDecoderDto != null && mNanogridDecoderDto.getDecodeRecord() != null && mNanogridDecoderDto.getDecodeRecord().getDecodeInfos() != null) {
                List<DecodeInfo> decodeInfos = mNanogridDecoderDto.getDecodeRecord().getDecodeInfos();
                if (decodeInfos != null && decodeInfos.size() > 0) {
                    // The sort is ascending by time and works on the response's own list, so the
                    // list order changes for every later reader. Long.compare avoids the overflow
                    // that subtracting two long values could cause. Every DecodeInfo must have a
                    // non-null time.
                    Collections.sort(decodeInfos, (o1, o2) -> Long.compare(o1.getTime().getTime(), o2.getTime().getTime()));
                    DecodeInfo info = decodeInfos.get(decodeInfos.size() - 1);//按照时间排序后只显示列表中最后一个
                    TraceItemHistoryData traceItemHistoryData = new TraceItemHistoryData();
                    traceItemHistoryData.setShowRecords(isShowRecords());
                    traceItemHistoryData.setTime(TimeUtil.getDateTimeByMillisecond(info.getTime().getTime()));

                    // Joins province and city while skipping empty parts. For example province "A"
                    // and city "" give "A", and both empty leave the location unset.
                    StringBuilder addRessBuilder = null;
                    if (!TextUtils.isEmpty(info.getProvince())) {
                        addRessBuilder = new StringBuilder(info.getProvince());
                    }

                    if (!TextUtils.isEmpty(info.getCity())) {
                        if (addRessBuilder == null) {
                            addRessBuilder = new StringBuilder(info.getCity());
                        } else {
                            addRessBuilder.append(info.getCity());
                        }
                    }

                    // The location is set only if the joined text is non-blank after trimming, so
                    // whitespace-only values leave it unset.
                    if (addRessBuilder != null && (addRessBuilder.length() != 0)) {
                        if (!TextUtils.isEmpty(addRessBuilder.toString().trim())) {
                            traceItemHistoryData.setLocation(addRessBuilder.toString());
                        }
                    }

                    traceItemHistoryData.setTimeTitle(getString(R.string.result_query_first_time));
                    traceItemHistoryData.setLocationTitle(getString(R.string.result_query_first_local));
                    return traceItemHistoryData;
                } else {
                    return null;
                }
            }
        } else {//未显示查询次数
            // 查询区块链信息
            if (isShowBlockChain()) {
                TraceItemHistoryData traceItemHistoryData = new TraceItemHistoryData();
                traceItemHistoryData.setShowRecords(isShowRecords());
                traceItemHistoryData.setTime(TimeUtil.getDateTimeByMillisecond(mNanogridDecoderDto.getCreateTime()));
                traceItemHistoryData.setLocation(mNanogridDecoderDto.getProvince() + mNanogridDecoderDto.getCity());
                traceItemHistoryData.setTimeTitle(getString(R.string.result_query_this_time));
                traceItemHistoryData.setLocationTitle(getString(R.string.result_query_this_local));
                return traceItemHistoryData;
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * 获取国密证书信息
     *
     * @return TraceItemTitleData + TraceItemInfoData
     */
    protected ArrayList<MultiItemEntity> getGuoMiCertificateInfo() {
        if (mNanogridDecoderDto != null && mNanogridDecoderDto.getGuoMiCertificate() != null) {
            return setGuoMiList(mNanogridDecoderDto.getGuoMiCertificate());
        }
        return null;
    }

    /**
     * 根据encryptType 返回不同信息
     * 3：SM2加密
     * 4：SM4加密
     * 5：数字签名
     * 其他类型返回null
     *
     * @return TraceItemTitleData + TraceItemInfoData
     */
    protected ArrayList<MultiItemEntity> setGuoMiList(GuoMiCertificate guoMiCertificate) {
        ArrayList<MultiItemEntity> arrayList = new ArrayList<>();
        TraceItemTitleData itemTitleData = new TraceItemTitleData();
        itemTitleData.setTitle(getString(R.string.result_secured_cert_info));
        itemTitleData.setDrawableId(R.drawable.ic_decode_sq);
        arrayList.add(itemTitleData);

        int encryptType = guoMiCertificate.getEncryptType();//加密类型

        String encryptValue = null;
        switch (encryptType) {
            case 3:
                encryptValue = "SM2加密";
                break;
            case 4:
                encryptValue = "SM4加密";
                break;
            case 5:
                encryptValue = "数字签名";
                break;
            default:
                return null;
        }
        TraceItemInfoData itemInfoData = new TraceItemInfoData();
        itemInfoData.setKey(getString(R.string.result_secured_encrypt_type).split(":")[0]);
        itemInfoData.setValue(encryptValue);
        arrayList.add(itemInfoData);

        // Signature result 1 adds a success row and 2 adds a failure row; any other value adds no
        // verification row.
        int digitalSignature = guoMiCertificate.getDigitalSignature();//数字签名结果
        if (digitalSignature == 1) {//验证成功
            itemInfoData = new TraceItemInfoData();
            itemInfoData.setKey(getString(R.string.result_secured_cert_verify).split(":")[0]);
            itemInfoData.setValue("成功");
            arrayList.add(itemInfoData);
        } else if (digitalSignature == 2) {//验证失败
            itemInfoData = new TraceItemInfoData();
            itemInfoData.setKey(getString(R.string.result_secured_cert_verify).split(":")[0]);
            itemInfoData.setValue("失败");
            arrayList.add(itemInfoData);
        }

        String certVersion = guoMiCertificate.getCertVersion();//证书版本
        itemInfoData = new TraceItemInfoData();
        itemInfoData.setKey(getString(R.string.result_secured_cert_version).split(":")[0]);
        // String.valueOf turns a null field into the text "null". The algorithm and certificate
        // OID rows pass their values as they are.
        itemInfoData.setValue(String.valueOf(certVersion));
        arrayList.add(itemInfoData);

        String algorithm = guoMiCertificate.getAlgorithm();//签名算法
        itemInfoData = new TraceItemInfoData();
        itemInfoData.setKey(getString(R.string.result_secured_algorithm).split(":")[0]);
        itemInfoData.setValue(algorithm);
        arrayList.add(itemInfoData);

        String certOID = guoMiCertificate.getCertOID();//证书ID
        itemInfoData = new TraceItemInfoData();
        itemInfoData.setKey(getString(R.string.result_secured_cert_oid).split(":")[0]);
        itemInfoData.setValue(certOID);
        arrayList.add(itemInfoData);

        String certIssuer = guoMiCertificate.getCertIssuer();//签发者ID
        itemInfoData = new TraceItemInfoData();
        itemInfoData.setKey(getString(R.string.result_secured_cert_issuer).split(":")[0]);
        itemInfoData.setValue(String.valueOf(certIssuer));
        arrayList.add(itemInfoData);

        String certID = guoMiCertificate.getCertID();//证书拥有者ID
        itemInfoData = new TraceItemInfoData();
        itemInfoData.setKey(getString(R.string.result_secured_cert_id).split(":")[0]);
        itemInfoData.setValue(String.valueOf(certID));
        arrayList.add(itemInfoData);

        String certTheme = guoMiCertificate.getCertTheme();//证书拥有者单位名称
        itemInfoData = new TraceItemInfoData();
        itemInfoData.setKey(getString(R.string.result_secured_cert_theme).split(":")[0]);
        itemInfoData.setValue(String.valueOf(certTheme));
        arrayList.add(itemInfoData);

        String certStartTime = guoMiCertificate.getCertStartTime();//证书有效期-开始时间
        itemInfoData = new TraceItemInfoData();
        itemInfoData.setKey(getString(R.string.result_secured_cert_start_time).split(":")[0]);
        itemInfoData.setValue(String.valueOf(certStartTime));
        arrayList.add(itemInfoData);

        String certEndTime = guoMiCertificate.getCertEndTime();//证书有效期-结束时间
        itemInfoData = new TraceItemInfoData();
        itemInfoData.setKey(getString(R.string.result_secured_cert_end_time).split(":")[0]);
        itemInfoData.setValue(String.valueOf(certEndTime));
        arrayList.add(itemInfoData);

        String certSerialNumber = guoMiCertificate.getCertSerialNumber();//证书序列号
        itemInfoData = new TraceItemInfoData();
        itemInfoData.setKey(getString(R.string.result_secured_cert_serial_number).split(":")[0]);
        itemInfoData.setValue(String.valueOf(certSerialNumber));
        arrayList.add(itemInfoData);
        return arrayList;
    }

    /**
     * Picks the Chinese or English texts from isZh and returns null when both are empty. Otherwise
     * it returns a title plus one description: result info, the resource line break, then client
     * service info, or whichever of the two is present. With "R" and "C" the content is "R" +
     * break + "C".
     */
    protected ArrayList<MultiItemEntity> showSystemInfo() {
        if (mNanogridDecoderDto == null) {
            return null;
        }

        String clientServiceInfo = "";//客户端服务信息

        if (isZh) {//中文
            clientServiceInfo = mNanogridDecoderDto.getChClientServiceInfo();
        } else {//英文
            clientServiceInfo = mNanogridDecoderDto.getEnClientServiceInfo();
        }

        String resultInfo = "";//结果信息
        if (isZh) {//中文
            resultInfo = mNanogridDecoderDto.getChResultInfo();
        } else {//英文
            resultInfo = mNanogridDecoderDto.getEnResultInfo();
        }

        if (TextUtils.isEmpty(clientServiceInfo) && TextUtils.isEmpty(resultInfo)) {
            return null;
        }

        ArrayList<MultiItemEntity> systemInfoMultiItemEntities = new ArrayList<>();
        TraceItemTitleData systemInfoTitleData = new TraceItemTitleData();
        systemInfoTitleData.setTitle(getString(R.string.s2i_system_info));
        systemInfoTitleData.setDrawableId(R.drawable.ic_decode_xt);
        systemInfoMultiItemEntities.add(systemInfoTitleData);

        if (!TextUtils.isEmpty(resultInfo)) {
            if (!TextUtils.isEmpty(clientServiceInfo)) {
                clientServiceInfo = addChangeLine(resultInfo) + clientServiceInfo;
            } else {
                clientServiceInfo = resultInfo;
            }
        }

        TraceItemDescriptionData systemInfoDescriptionData = new TraceItemDescriptionData();
        systemInfoDescriptionData.setContent(clientServiceInfo);
        systemInfoMultiItemEntities.add(systemInfoDescriptionData);

        return systemInfoMultiItemEntities;
    }


    /**
     * 纹理信息
     *
     * @return TraceItemTitleData + TraceItemDescriptionData
     */
    protected ArrayList<MultiItemEntity> initEpicValidateInfo() {
        if (mNanogridDecoderDto == null) {
            return null;
        }

        TraceItemTitleData epicTitleData = new TraceItemTitleData();
        epicTitleData.setTitle(getString(R.string.s2i_epic_info));
        epicTitleData.setDrawableId(R.drawable.ic_decode_wl);

        TraceItemDescriptionData descriptionData = new TraceItemDescriptionData();
        String chEpicValidateInfo;
        // Because of this fallback, a Chinese-language user still gets the English text when the
        // Chinese text is empty.
        if (isZh && !TextUtils.isEmpty(mNanogridDecoderDto.getChEpicValidateInfo())) {
            chEpicValidateInfo = mNanogridDecoderDto.getChEpicValidateInfo();
        } else if (!TextUtils.isEmpty(mNanogridDecoderDto.getEnEpicValidateInfo())) {
            chEpicValidateInfo = mNanogridDecoderDto.getEnEpicValidateInfo();
        } else {
            chEpicValidateInfo = "";
        }
        String epicSampleName = initEpicSampleName();

        if (!TextUtils.isEmpty(epicSampleName)) {
            chEpicValidateInfo = addChangeLine(chEpicValidateInfo) + epicSampleName;
        }

        if (TextUtils.isEmpty(chEpicValidateInfo)) {
            return null;
        }

        ArrayList<MultiItemEntity> multiItemEntities = new ArrayList<>();
        descriptionData.setContent(chEpicValidateInfo);
        multiItemEntities.add(epicTitleData);
        multiItemEntities.add(descriptionData);

        return multiItemEntities;
    }

    /**
     * 纹理名称
     * @return
     */
    private String initEpicSampleName() {
        if (!TextUtils.isEmpty(mNanogridDecoderDto.getEpicSampleName())) {
            return mNanogridDecoderDto.getEpicSampleName();
        }
        return "";
    }

    /**
     * 结果信息 + 客户端服务信息 需要添加换行
     *
     * @param epicValidateInfo
     * @return
     */
    private String addChangeLine(String epicValidateInfo) {
        if (!TextUtils.isEmpty(epicValidateInfo)) {
            StringBuilder sb = new StringBuilder();
            sb.append(epicValidateInfo);
            sb.append(getString(R.string.s2i_html_br));
            return sb.toString();
        }
        return "";
    }


    /**
     * 授权信息
     *
     * @return
     */
    protected ArrayList<MultiItemEntity> showAuthorizeInfo() {
        if (mNanogridDecoderDto == null || mNanogridDecoderDto.getNanogrid() == null)
            return null;

        ArrayList<MultiItemEntity> multiItemEntities = new ArrayList<>();
        TraceItemTitleData titleData = new TraceItemTitleData();
        titleData.setTitle(getString(R.string.s2i_auth_info));
        titleData.setDrawableId(R.drawable.ic_decode_sq);
        multiItemEntities.add(titleData);

        if (mNanogridDecoderDto.getNanogrid() == null) {
            return null;
        }

        String brandOwnerName = mNanogridDecoderDto.getNanogrid().getBrandOwnerName();//版权所有

        long timestamp = mNanogridDecoderDto.getNanogrid().getTimestamp().getTime();//编码时间
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // The date is formatted in the device's default time zone, so the shown day can differ
        // between devices for the same timestamp.
        String date = sdf.format(new Date(timestamp));

        String globalSerialNumber = Constants.getGlobalSerialNumber(mNanogridDecoderDto.getNanogrid().getClientId(), mNanogridDecoderDto.getNanogrid().getSerialNumber(), mNanogridDecoderDto.getNanogrid().getProductId());

        TraceItemInfoData serialNumInfoData = new TraceItemInfoData();
        serialNumInfoData.setKey(getString(R.string.result_secured_unique_num).split(":")[0]);
        serialNumInfoData.setValue(globalSerialNumber);
        TraceItemInfoData dateInfoData = new TraceItemInfoData();
        dateInfoData.setKey(getString(R.string.result_secured_date).split(":")[0]);
        dateInfoData.setValue(date);
        TraceItemInfoData brandOwnerInfoData = new TraceItemInfoData();
        brandOwnerInfoData.setKey(getString(R.string.s2i_copyright_organization).split(":")[0]);
        brandOwnerInfoData.setValue(brandOwnerName);
        brandOwnerInfoData.setAddBottomPadding(true);
        multiItemEntities.add(serialNumInfoData);
        multiItemEntities.add(dateInfoData);
        multiItemEntities.add(brandOwnerInfoData);
        return multiItemEntities;

    }

    /**
     * 展示产品区块链信息
     */
    protected TraceItemBlockChainData showProductBlockChainInfo() {
        if (mNanogridDecoderDto == null || mNanogridDecoderDto.getNanogrid() == null || mNanogridDecoderDto.getNanogrid().getNanogridProduct() == null) {
            return null;
        }

        List<LDBlockchain> ldBlockchains = mNanogridDecoderDto.getNanogrid().getNanogridProduct().getLdBlockchains();
        TraceItemBlockChainData productBlockChainInfoModel = null;
        LDBlockchain productBlockChainInfoDataModel = null;
        if (ldBlockchains != null && ldBlockchains.size() >= 1) {
            productBlockChainInfoDataModel = ldBlockchains.get(ldBlockchains.size() - 1);
            if (productBlockChainInfoDataModel != null && !TextUtils.isEmpty(productBlockChainInfoDataModel.getDataHash())) {
                productBlockChainInfoModel = new TraceItemBlockChainData();
                productBlockChainInfoModel.setBackgroundDrawableColor(Color.parseColor(GlobInfo.getThemeColor(this)));

                productBlockChainInfoModel.setTextColor(Color.parseColor(GlobInfo.getThemeColor(this)));

                productBlockChainInfoModel.setDrawableColor(Color.parseColor(GlobInfo.getThemeColor(this)));

                productBlockChainInfoModel.setBackgroundColor(Color.WHITE);

                productBlockChainInfoModel.setAlpha(25);

                productBlockChainInfoModel.setDataHash(productBlockChainInfoDataModel.getDataHash());
                productBlockChainInfoModel.setDataInfo(productBlockChainInfoDataModel.getDataInfo());
                productBlockChainInfoModel.setTxHash(productBlockChainInfoDataModel.getTxHash());

                productBlockChainInfoModel.setCreateTime(productBlockChainInfoDataModel.getCreateTime());

                productBlockChainInfoModel.setTitle(getString(R.string.s2i_product_block_chain));
            }
        }
        return productBlockChainInfoModel;
    }

    /**
     * 展示加密信息
     */
    protected ArrayList<MultiItemEntity> showEncryptedInfo() {
        if (mNanogridDecoderDto == null || mNanogridDecoderDto.getNanogrid() == null || mNanogridDecoderDto.getNanogrid() == null) {
            return null;
        }
        TraceItemTitleData encryptedTitleData = new TraceItemTitleData();
        encryptedTitleData.setTitle(getString(R.string.s2i_encrypted_info));
        encryptedTitleData.setDrawableId(R.drawable.ic_decode_jm);

        TraceItemDescriptionData encryptedDescriptionData = new TraceItemDescriptionData();
        encryptedDescriptionData.setContent(mNanogridDecoderDto.getNanogrid().getData());

        ArrayList<MultiItemEntity> arrayList = new ArrayList<>();
        arrayList.add(encryptedTitleData);
        arrayList.add(encryptedDescriptionData);
        return arrayList;
    }

    /**
     * 展示大数据
     */
    @SuppressLint("SimpleDateFormat")
    protected ArrayList<MultiItemEntity> showBigData() {
        if (mNanogridDecoderDto == null || mNanogridDecoderDto.getNanogrid() == null) {
            return null;
        }

        ArrayList<MultiItemEntity> multiItemEntities = new ArrayList<>();

        TraceItemTitleData bigDataTitleData = new TraceItemTitleData();
        bigDataTitleData.setTitle(getString(R.string.s2i_big_data));
        bigDataTitleData.setDrawableId(R.drawable.s2i_ic_decode_dsj);
        multiItemEntities.add(bigDataTitleData);

        if (mNanogridDecoderDto.getNanogrid() == null) {
            return multiItemEntities;
        }

        // 解码时间
        String time = TimeUtil.long2Date(mNanogridDecoderDto.getCreateTime(), "yyyy-MM-dd HH:mm:ss");
        TraceItemInfoData bigDataTimesData = new TraceItemInfoData();
        bigDataTimesData.setKey("解码时间");
        bigDataTimesData.setValue(time);
        multiItemEntities.add(bigDataTimesData);

        // 解码设备
        String psDeviceName = Constants.getDevice().getName();
        TraceItemInfoData bigDataPSData = new TraceItemInfoData();
        bigDataPSData.setKey("解码设备");
        bigDataPSData.setValue(psDeviceName);
        multiItemEntities.add(bigDataPSData);

        // S2iClientManager.mClientInit and its software entry must already be set, otherwise
        // building this section throws.
        String version = S2iClientManager.mClientInit.getSoftware().getName();
        // 解码App
        TraceItemInfoData bigDataAppData = new TraceItemInfoData();
        bigDataAppData.setKey("解码APP");
        bigDataAppData.setValue(version);
        multiItemEntities.add(bigDataAppData);

        //拍摄模式
        TraceItemInfoData bigDataCameraData = new TraceItemInfoData();
        bigDataCameraData.setKey("拍摄模式");
        // The scan mode comes from configuration with "" as the default, and one stored label is
        // swapped for a different display label before it is shown.
        String cameraMode = GlobInfo.getConfigValue("big_data_scan_mode_name", "");
        if ("防伪码".equals(cameraMode)) {
            cameraMode = "防伪识别";
        }
        bigDataCameraData.setValue(cameraMode);
        multiItemEntities.add(bigDataCameraData);


        //解码GSP信息
        String gps = mNanogridDecoderDto.getLongitude() + ", " + mNanogridDecoderDto.getLatitude();
        TraceItemInfoData bigDataDPI = new TraceItemInfoData();
        bigDataDPI.setKey("解码GPS");
        bigDataDPI.setValue(gps);
        multiItemEntities.add(bigDataDPI);

        String address = mNanogridDecoderDto.getAddress();
        // The address uses a separate item type from the other rows, and its value ends in an
        // arrow, so the list can render it differently from the plain info rows.
        TraceItemAddressInfoData itemInfoData = new TraceItemAddressInfoData();
        itemInfoData.setKey("解码地址");
        itemInfoData.setValue(address + "  ➤");
        multiItemEntities.add(itemInfoData);

        // 驱动 CodeKey
        String codermeterDecoderSn = String.valueOf(mNanogridDecoderDto.getCodermeterDecoderSn());
        TraceItemInfoData bigDataCodeKeyData = new TraceItemInfoData();
        bigDataCodeKeyData.setKey("驱动CodeKey");
        bigDataCodeKeyData.setValue(codermeterDecoderSn);
        multiItemEntities.add(bigDataCodeKeyData);

        // StampType
        String stampType = String.valueOf(mNanogridDecoderDto.getNanogrid().getStampType());
        TraceItemInfoData bigDataStampTypeData = new TraceItemInfoData();
        bigDataStampTypeData.setKey("StampType");
        bigDataStampTypeData.setValue(stampType);
        multiItemEntities.add(bigDataStampTypeData);

        // Decode ID
        String ratio = mNanogridDecoderDto.getId() + "";
        TraceItemInfoData bigDataRatioData = new TraceItemInfoData();
        bigDataRatioData.setKey("Decode ID");
        bigDataRatioData.setValue(ratio);
        multiItemEntities.add(bigDataRatioData);

        // DecodeType
        String decodeType = mNanogridDecoderDto.getNanogrid().getStampStyle() + "";
        TraceItemInfoData bigDataDecodeTypeData = new TraceItemInfoData();
        bigDataDecodeTypeData.setKey("DecodeType");
        bigDataDecodeTypeData.setValue(decodeType);
        multiItemEntities.add(bigDataDecodeTypeData);

        TraceItemInfoData bigDataDpiInfoData = new TraceItemInfoData();
        bigDataDpiInfoData.setKey("DPI");
        // Uses the configured DPI when present, otherwise the value from Constants.getDpi as text.
        bigDataDpiInfoData.setValue(GlobInfo.getConfigValue(GlobInfo.DPI, String.valueOf(Constants.getDpi())));
        multiItemEntities.add(bigDataDpiInfoData);

        TraceItemInfoData bigDataUdidInfoData = new TraceItemInfoData();
        bigDataUdidInfoData.setKey("UDID");
        bigDataUdidInfoData.setValue(GlobInfo.getUUID(this,false));
        multiItemEntities.add(bigDataUdidInfoData);

        TraceItemImageButtonData traceItemImageButtonData = new TraceItemImageButtonData();
        multiItemEntities.add(traceItemImageButtonData);

        return multiItemEntities;
    }


    /**
     * 播放扫描音乐
     */
    protected void playMusic(boolean isSuccess) {
        if (mNanogridDecoderDto == null || mNanogridDecoderDto.getNanogrid() == null) {
            return;
        }

        try {
            if (!isPlayVoice(isSuccess)) {
                // A false result from isPlayVoice is routed into the catch block below. Any other
                // NullPointerException in this block, for example from a null product, ends there
                // as well.
                throw new NullPointerException();
            }
            if (viewState == ResultViewState.VIEW_STATE_FROM_HISTORY) {
                // Only the last path segment becomes the file name, so "/voice/ok.mp3" maps to
                // files/<music dir>/ok.mp3, the same place DownLoadThread writes to.
                String[] split = voiceUrl.split("/");
                String voiceName = split[split.length - 1];
                String filePath = getFilesDir().getAbsolutePath() + "/" + Constants.MUSIC_DIR_PATCH + "/" + voiceName;//判断是否存在
                File Voicefile = new File(filePath);
                if (Voicefile.exists()) {
                    imageVoice.setVisibility(View.VISIBLE);
                }
            } else if (viewState == ResultViewState.VIEW_STATE_FROM_CAPTURE) {
                imageVoice.setVisibility(View.VISIBLE);
                new DownLoadThread().start();
            }
        } catch (NullPointerException e) {
            // The text-to-speech fallback only runs for successful results and only when the
            // speech-text setting is on.
            if (GlobInfo.isSpeechText(this) && isSuccess) {
                initSpeech();
            }
        }
    }


    /**
     * 加载服务器返回的音频文件
     */
    private class DownLoadThread extends Thread {
        @Override
        public void run() {
            Looper.prepare();
            super.run();
            String[] split = voiceUrl.split("/");
            String voiceName = split[split.length - 1];
            String musicDirPath = Constants.MUSIC_DIR_PATCH;
            OutputStream os = null;
            InputStream is = null;
            HttpURLConnection con = null;
            File file = null;
            try {
                URL url = new URL(serviceUrl + voiceUrl);
                // openConnection does not transfer any data by itself; the request is made only at
                // getInputStream, which is skipped when the file already exists.
                con = (HttpURLConnection) url.openConnection();
                String filesDirPath = S2iDecodeBaseActivity.this.getApplicationContext().getFilesDir().getAbsolutePath();
                String filePath = filesDirPath + "/" + musicDirPath + "/" + voiceName;//判断是否存在
                file = new File(filePath);

                if (!file.exists()) {//存在不再进行下载操作
                    is = con.getInputStream();
                    String dirPath = filesDirPath + "/" + musicDirPath;
                    File dirFile = new File(dirPath);//创建文件夹
                    // mkdir creates only the last directory level, which is enough because the
                    // files directory already exists.
                    boolean folder = dirFile.exists() || dirFile.mkdir();
                    boolean newFile = file.createNewFile();//创建文件
                    // Returning here still runs the finally block, which disconnects and, while
                    // loadVoiceRun is still set, posts the file name to loadMusicHandle.
                    if (!folder || !newFile) {
                        return;
                    }
                    os = new FileOutputStream(file);
                    byte[] bs = new byte[1024];
                    int len;
                    while ((len = is.read(bs)) > 0) {
                        os.write(bs, 0, len);
                        // The flag is checked after each chunk, so a download stops within one
                        // 1,024-byte chunk once onDestroy clears it.
                        if (!loadVoiceRun) {
                            break;//页面销毁后停止下载
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Clearing the shared flag suppresses the playback message below and makes the
                // finally block delete a partially written file. Nothing in this class sets it
                // back to true.
                loadVoiceRun = false;
            } finally {
                if (con != null) {
                    con.disconnect();
                }
                try {
                    if (os != null) {
                        os.flush();
                        os.close();
                        // A download that was cancelled or that failed after the output stream
                        // opened has its partial file deleted, so the existence check cannot later
                        // treat it as cached.
                        if (!loadVoiceRun) {
                            file.delete();
                        }
                    }
                    if (is != null) {
                        is.close();
                    }
                    if (loadVoiceRun) {
                        // what 0 is the only code loadMusicHandle acts on. obj carries the bare
                        // file name, which MediaManager.playSound receives.
                        Message message = loadMusicHandle.obtainMessage();
                        message.what = 0;
                        message.obj = voiceName;
                        loadMusicHandle.sendMessage(message);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            Looper.myLooper().quit();
            Looper.loop();
        }
    }


    //播放音频
    private final Handler loadMusicHandle = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            boolean playMusic = true;
            if (msg.what == 0) {
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                // If the audio service is unavailable, the mode stays 0, which equals
                // AudioManager.RINGER_MODE_SILENT, so nothing plays.
                int ringerMode = 0;
                if (audioManager != null) {
                    ringerMode = audioManager.getRingerMode();
                }
                if (ringerMode != AudioManager.RINGER_MODE_NORMAL || !GlobInfo.getConfigValue(GlobInfo.STR_REG_IS_HELP_SOUND_OPEN, true)) {
                    playMusic = false;
                }
                if (playMusic) {
                    animationDrawable.start();
                    MediaManager.playSound(S2iDecodeBaseActivity.this, (String) msg.obj, mediaPlayer -> {
                        animationDrawable.selectDrawable(0);
                        animationDrawable.stop();
                    });
                }
            }
        }
    };


    /**
     * Sets voiceUrl for the language and result, hides the voice icon, and returns true only if
     * the product's play flag is on and the path is non-empty. voiceUrl stays set even when the
     * flag is off, and onClick then uses its file-playback branch instead of speech. A null
     * product throws here.
     */
    private boolean isPlayVoice(boolean isSuccess) {
        NanogridProduct mNanogridProduct = mNanogridDecoderDto.getNanogrid().getNanogridProduct();
        if (isZh) {//中文
            if (isSuccess) {//验证通过
                voiceUrl = mNanogridProduct.getSystemSuccessVoicePath();
            } else { //验证失败
                voiceUrl = mNanogridProduct.getSystemFailureVoicePath();
            }
        } else {//英文
            if (isSuccess) {//验证成功
                voiceUrl = mNanogridProduct.getSystemSuccessEnVoicePath();
            } else { //验证失败
                voiceUrl = mNanogridProduct.getSystemFailureEnVoicePath();
            }
        }
        imageVoice.setVisibility(View.GONE);
        return mNanogridProduct.isPlaySystemVoice() && !TextUtils.isEmpty(voiceUrl);
    }


    @SuppressLint({"ConstantConditionLint", "SimpleDateFormat"})
    protected void showSendPictureAndText() {
        debugGroup.setVisibility(View.VISIBLE);

        Bitmap bitmap = ImageUtil.stringToBitmap(base64String);
        uploadImage.setImageBitmap(bitmap);
        if (GlobInfo.isDebug()) {
            detectResultTextView.setVisibility(View.VISIBLE);
            detectResultTextView.setText(detectResult);

            UploadFileContentModel uploadFileContentModel = new UploadFileContentModel();
            initModel(uploadFileContentModel);
            // isWrite keeps repeated taps from adding duplicate CSV rows. After onDestroy sets it,
            // no further write happens.
            if (!isWrite && !GlobInfo.getConfigValue(GlobInfo.STR_PREVIEW_DETECTION_PICTIRE, false)) {
                FileUtil.writeCsvFile(S2iDecodeBaseActivity.this, uploadFileContentModel);
                isWrite = true;
            }

        } else {
            detectResultTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Only in debug mode: rebuilds the texture summary and shows it in the score view. An empty
     * summary leaves the view's previous text.
     */
    protected void showDebugEpic() {
        if (!GlobInfo.isDebug()) {
            return;
        }
        addWenli();
        if (!TextUtils.isEmpty(wenliResultString)) {
            mZhiShu.setText(wenliResultString);
        }
    }


    /**
     * Builds the debug text: decode id, image quality with two decimals, and nano count, then,
     * when epic success is non-null, the texture value with three decimals and a success/failure
     * label. For example, quality 0.5 becomes "0.50" and texture 0.12345 becomes "0.123".
     */
    protected void addWenli() {
        if (mNanogridDecoderDto == null) {
            return;

        }
        DecimalFormat format1 = new DecimalFormat("#0.00");
        DecimalFormat format = new DecimalFormat("#0.000");

        StringBuilder sb = new StringBuilder();
        sb.append("解码id:");
        sb.append(mNanogridDecoderDto.getId());
        sb.append("    分值:");
        sb.append(format1.format(mNanogridDecoderDto.getImageQuality()));
        sb.append("    纳米:");
        sb.append(mNanogridDecoderDto.getNanoCount());

        if (mNanogridDecoderDto.getEpicSuccess() != null) {
            sb.append("\n");
            sb.append("纹理:");
            sb.append(format.format(mNanogridDecoderDto.getEpicValue()));
            // Only 1 and 0 get a comparison label; any other non-null value prints the texture
            // value alone.
            if (mNanogridDecoderDto.getEpicSuccess() == 1) {
                sb.append("    纹理对比结果:成功");
            } else if (mNanogridDecoderDto.getEpicSuccess() == 0) {
                sb.append("    纹理对比结果:失败");
            }

        }

        if (!TextUtils.isEmpty(mNanogridDecoderDto.getDebugEpicSampleName())) {
            sb.append("\n");
            sb.append("纹理样本名称:");
            sb.append(mNanogridDecoderDto.getDebugEpicSampleName());
        }
        // The sample serial number is appended on the same line as the sample name, even when the
        // name is empty and that line was not started.
        if (!TextUtils.isEmpty(mNanogridDecoderDto.getDebugEpicSampleSerialNumber())) {
            sb.append("    纹理样本ID:");
            sb.append(mNanogridDecoderDto.getDebugEpicSampleSerialNumber());
        }

        wenliResultString = sb.toString();
    }


    /**
     * Builds a history record from the current response and hands it to the presenter together
     * with the full response. The brand owner falls back to "" without a nanogrid, the date is
     * formatted with Locale.CHINA, and path holds the base64 image string itself rather than a
     * file path.
     */
    protected void saveData() {
        if (mNanogridDecoderDto != null) {
            // 保存数据
            S2iShowHistoryDto data = new S2iShowHistoryDto();

            data.setResultCode(mNanogridDecoderDto.getResultCode());
            if (mNanogridDecoderDto.getNanogrid() != null) {
                data.setBrandOwnerName(mNanogridDecoderDto.getNanogrid().getBrandOwnerName());
            } else {
                data.setBrandOwnerName("");
            }

            @SuppressLint("SimpleDateFormat")
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            String date = sdf.format(new Date(mNanogridDecoderDto.getCreateTime()));
            data.setDate(date);
            data.setNanoGridId(mNanogridDecoderDto.getId());
            data.setPath(base64String);
            data.setDetectResult(detectResult);
            mPresenter.saveData(data, mNanogridDecoderDto);
        }
    }


    /**
     * Fills one CSV row. The result text is "Success" only for result code 2, and every other
     * code, including a missing response, is not marked "Success". The serial number is "" without
     * a nanogrid, and the epic fields are set only when epic success is non-null.
     */
    private void initModel(UploadFileContentModel uploadFileContentModel) {
        uploadFileContentModel.setDeviceName(Constants.getDeviceType());
        uploadFileContentModel.setUniqueDevice(GlobInfo.getUUID(this,false));
        uploadFileContentModel.setSerialNumber(mNanogridDecoderDto != null && mNanogridDecoderDto.getNanogrid() != null ? Constants.getGlobalSerialNumber(mNanogridDecoderDto.getNanogrid().getClientId(), mNanogridDecoderDto.getNanogrid().getSerialNumber(), mNanogridDecoderDto.getNanogrid().getProductId()) : "");

        uploadFileContentModel.setUsername(GlobInfo.getConfigValue(GlobInfo.USER_LOGIN_USER_NAME, null));
        if (mNanogridDecoderDto != null) {
            uploadFileContentModel.setDecodeResult(mNanogridDecoderDto.getResultCode() == 2 ? "Success" : "Failed");
            uploadFileContentModel.setDecodeId(String.valueOf(mNanogridDecoderDto.getId()));
            uploadFileContentModel.setImageQuality(String.valueOf(mNanogridDecoderDto.getImageQuality()));
            uploadFileContentModel.setNanoCount(String.valueOf(mNanogridDecoderDto.getNanoCount()));
            if (mNanogridDecoderDto.getEpicSuccess() != null) {
                uploadFileContentModel.setEpicValue(String.valueOf(mNanogridDecoderDto.getEpicValue()));
                uploadFileContentModel.setEpicSampleName(mNanogridDecoderDto.getDebugEpicSampleName());
            }
        }

        uploadFileContentModel.setDebugInfo(wenliResultString);
        uploadFileContentModel.setDetectInfo(detectResult);
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.navigation_btn_back) {
            finish();
        } else if (view.getId() == R.id.base_dec_questionnaire) { //问卷调查

            // The flag is saved before navigating, so the link is marked as seen even if the
            // feedback page is left at once.
            GlobInfo.setConfigValue("questionnaireShown", true);
            questionnaire.setVisibility(View.GONE);
            Intent service = new Intent(S2iDecodeBaseActivity.this, S2iWebViewActivity.class);
            // The title travels as a string resource id (an int extra), not as text, so the
            // receiver has to read it as an int.
            service.putExtra("webSiteTitle", R.string.questionnaire);
            String url = GlobInfo.getFeedbackUrl(this);
            service.putExtra("webSiteUrl", url);
            startActivity(service);
        } else if (view.getId() == R.id.base_dec_img_voice) {

            // When a voice clip is known, its cached file is replayed by name, restarting the
            // animation first. Otherwise the icon toggles text-to-speech, provided the speech-text
            // setting is on.
            if (!TextUtils.isEmpty(voiceUrl)) {
                if (animationDrawable.isRunning()) {
                    animationDrawable.stop();
                }
                animationDrawable.start();
                String[] split = voiceUrl.split("/");
                String voiceName = split[split.length - 1];

                MediaManager.playSound(S2iDecodeBaseActivity.this, voiceName, player -> {
                    animationDrawable.selectDrawable(0);
                    animationDrawable.stop();
                });
            } else {

                if (!GlobInfo.isSpeechText(this)) {
                    // 开关未打开
                    return;
                }
                // A second tap while speaking stops the engine and resets the icon without
                // releasing it. A tap while idle builds a new engine through initSpeech.
                if (isSpeech) {
                    // 语音播放中
                    isSpeech = false;
                    animationDrawable.selectDrawable(0);
                    animationDrawable.stop();
                    if (textToSpeech != null) {
                        textToSpeech.stop();
                    }
                    return;
                }

                animationDrawable.start();
                initSpeech();
            }

        } else if (view.getId() == R.id.iv_view_pic) {
            showSendPictureAndText();
        } else
            //调试界面关闭按钮
            if (view.getId() == R.id.close_upload_image) {
                // Closing the overlay also resets the gesture view's zoom and pan, so the next
                // opening starts unzoomed.
                debugGroup.setVisibility(View.GONE);
                uploadImage.getController().resetState();
            }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MediaManager.pause();
        if (textToSpeech != null) {
            isSpeech = false;
            animationDrawable.selectDrawable(0);
            animationDrawable.stop();
            textToSpeech.stop();
            textToSpeech.shutdown();
            textToSpeech = null;
        }

        if (animationDrawable != null) {
            animationDrawable.selectDrawable(0);
            animationDrawable.stop();
        }
    }

    @Override
    protected void onDestroy() {
        if (mediaUtil != null) {
            mediaUtil.release();
        }
        loadVoiceRun = false;
        isWrite = true;
        DecodeBaseMessage event = EventBus.getDefault().getStickyEvent(DecodeBaseMessage.class);
        if (event != null) {
            EventBus.getDefault().removeStickyEvent(event);
        }
        MediaManager.unregisterBroadcast(this);
        MediaManager.release();
        EventBus.getDefault().unregister(this);
        if (textToSpeech != null) {
            animationDrawable.selectDrawable(0);
            animationDrawable.stop();
            isSpeech = false;
            textToSpeech.stop();
            textToSpeech.shutdown();
            textToSpeech = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        try {
            DetectResultMessage detectResultMessage = new DetectResultMessage();
            detectResultMessage.setDecodersResponseModel(mNanogridDecoderDto);
            detectResultMessage.setImageBase64String(base64String);
            detectResultMessage.setDetectResult(detectResult);
            outState.putSerializable(DESTROYED_MESSAGE, detectResultMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
