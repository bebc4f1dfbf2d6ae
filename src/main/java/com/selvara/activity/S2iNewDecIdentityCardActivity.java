/*
 * Adapts the success result screen to identity-card results. It shows a verified-card title
 * picture on the theme colour and an optional photo from the product's marketing URL. It has a
 * single history-information tab and shows a tinted label icon when there is no system message.
 * Each override calls or replaces the parent step of the same name; initPic is replaced with
 * nothing.
 */
package com.selvara.activity;

import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.S2i.s2i.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.selvara.fragment.S2iHistoryInformationIdentityCardFragment;
import com.selvara.main.S2iClientManager;
import com.selvara.util.GlobInfo;
import com.selvara.util.RLog;

import java.util.ArrayList;

public class S2iNewDecIdentityCardActivity extends S2iNewDecSuccessActivity {
    private final static String TAG = S2iNewDecIdentityCardActivity.class.getSimpleName();
    private SimpleDraweeView photoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hidden after super.onCreate returns, so this overrides any visibility set during the
        // parent's setup.
        btn_detail.setVisibility(View.GONE);
        RLog.i(TAG, "Created");
    }

    @Override
    protected void initView() {
        super.initView();
        // Needs the result, its nanogrid and its product to be non-null. Otherwise nothing below
        // runs and photoView stays null, as this is its only assignment.
        if (mNanogridDecoderDto != null && mNanogridDecoderDto.getNanogrid() != null && mNanogridDecoderDto.getNanogrid().getNanogridProduct() != null) {
            String marketingUrl = mNanogridDecoderDto.getNanogrid().getNanogridProduct().getMarketingUrl();
            photoView = findViewById(R.id.new_dec_photo);

            // Color.parseColor throws IllegalArgumentException if the theme string is not a
            // colour.
            int currentThemeColor = Color.parseColor(GlobInfo.getThemeColor(S2iClientManager.ThisApplication));
            mTitlePic.setBackgroundColor(currentThemeColor);

            int picId = R.drawable.seg_card_verified;
            Drawable picDrawable = ContextCompat.getDrawable(this, picId);
            // The ratio is width over height, so a 300×150 picture gives 2.0 and the view's height
            // becomes half its width.
            if (picDrawable != null) {
                // 计算宽高比
                mTitlePic.setAspectRatio(picDrawable.getIntrinsicWidth() * 1.f / picDrawable.getIntrinsicHeight());
                mTitlePic.setActualImageResource(picId);
            }

            // With an empty URL, photoView keeps the visibility from the layout.
            if (!TextUtils.isEmpty(marketingUrl)) {
                photoView.setVisibility(View.VISIBLE);
                AbstractDraweeController photoController = Fresco.newDraweeControllerBuilder()
                        .setUri(Uri.parse(marketingUrl))
                        .setControllerListener(new ControllerListener<ImageInfo>() {

                            @Override
                            public void onSubmit(String id, Object callerContext) {
                            }

                            @Override
                            public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
                                // The card background is set only once the final image arrives, so
                                // a failed load leaves no frame.
                                photoView.setBackgroundResource(R.drawable.shape_card_background);
                            }

                            @Override
                            public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                            }

                            @Override
                            public void onFailure(String id, Throwable throwable) {
                                // A failed load is only logged; the photo view stays visible with
                                // no image.
                                RLog.e("photoLoadedFailure", throwable.getMessage());
                            }

                            @Override
                            public void onRelease(String id) {
                            }

                            @Override
                            public void onIntermediateImageFailed(String id, Throwable throwable) {
                            }
                        })
                        .build();
                photoView.setController(photoController);
            }
        }
    }

    @Override
    protected void initContent() {
        // 传递数据
        Bundle bundle = new Bundle();
        // Stored under "NanogridDecoderDto" even when the result is null.
        bundle.putSerializable("NanogridDecoderDto", mNanogridDecoderDto);

        // 判断产品
        if (mNanogridDecoderDto != null) {
            // A null result leaves btn_detail's visibility unchanged.
            if ((mNanogridDecoderDto.getNanogrid() != null && mNanogridDecoderDto.getNanogrid().getNanogridProduct() != null)) {
                btn_detail.setVisibility(View.VISIBLE);
            } else {
                btn_detail.setVisibility(View.GONE);
            }
        }

        // Fresh lists on each call, with exactly one tab, filled before setViewPage reads them.
        tabIndicators = new ArrayList<>();
        tabFragments = new ArrayList<>();
        S2iHistoryInformationIdentityCardFragment f = S2iHistoryInformationIdentityCardFragment.newInstance();
        // 绑定数据
        f.setArguments(bundle);
        // Lets the fragment tell this activity when details are opened.
        f.setOnDetailOpenListener(this);
        tabIndicators.add(S2iClientManager.ThisApplication.getString(R.string.history_information));
        tabFragments.add(f);

        setViewPage();
    }

    @Override
    protected void showSuccessSystemMsg() {
        super.showSuccessSystemMsg();
        // Only with no system message: the label icon is tinted to the theme colour with the same
        // multiply-0, add-colour filter, and the message container is shown with its text hidden.
        if (TextUtils.isEmpty(m_strResultMsg)) {
            int currentThemeColor = Color.parseColor(GlobInfo.getThemeColor(S2iClientManager.ThisApplication));
            LightingColorFilter lightingColorFilter = new LightingColorFilter(0x000000, currentThemeColor);
            Drawable labelDrawable = ContextCompat.getDrawable(this, R.drawable.ic_label);
            if (labelDrawable != null) {
                labelDrawable.setColorFilter(lightingColorFilter);
            }
            ImageView iconImageView = findViewById(R.id.iv_systemInfo_icon);
            // setBackground accepts the null drawable and then clears the background.
            iconImageView.setBackground(labelDrawable);

            m_ctlSystemMessage.setVisibility(View.VISIBLE);
            m_ctlSystemText.setVisibility(View.GONE);
        }
    }

    /**
     * Empty, so the parent's picture setup does not run; the title picture is set in initView
     * instead.
     */
    @Override
    protected void initPic(boolean isResult) {
    }
}
