/*
 * Shows the result screen for a failed decode, using state held by S2iNewDecBaseActivity. onCreate
 * reads the view state from the intent and binds views. It loads an animated failure picture,
 * whose view is resized to the screen width, and fills the failure details through showParam.
 * Those details are filled only when the decoder result exists with result code 0. showRed shows
 * the message and saves the result unless the screen came from history. A feedback button appears
 * only when a feedback URL exists and the decode id is positive, and it opens FeedbackWebActivity
 * with that id.
 */
package com.selvara.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.S2i.s2i.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.selvara.main.S2iClientManager;
import com.selvara.util.Constants;
import com.selvara.util.DensityUtil;
import com.selvara.util.GlobInfo;
import com.selvara.util.LanguageUtil;
import com.selvara.util.RLog;

public class S2iNewDecFailureActivity extends S2iNewDecBaseActivity {

	/**
	 * Compared by identity in onClick to tell it apart from the clicks the parent handles.
	 */
	private Button feedbackButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_s2i_dec_new_result_error);
		initData();
		initView();
		// Runs after initView because it writes into the views bound there.
		showParam(false);
		showDebugWenli();
	}

	@Override
	protected void initData() {
		super.initData();
		// Null when the extra is missing; showRed then still saves, since null differs from
		// VIEWSTATE_FROMHISTORY.
		m_eViewState = (ResultViewState) getIntent().getSerializableExtra(STR_RESULTVIEWSTATE_KEY);
	}

	@Override
	protected void initView() {
		super.initView();
		mIconSys = findViewById(R.id.new_dec_systemInfo);
		mErrorImg = findViewById(R.id.new_dec_error_img);

		m_ctlSysContent = findViewById(R.id.new_dec_SystemContent);
		m_ctlSystemText = findViewById(R.id.new_dec_systemInfoContent);

		m_ctlProtectedContent = findViewById(R.id.new_dec_ProtectedContent);

		m_ctlProtectTitle = findViewById(R.id.new_dec_ProtectedTitle);

		btn_detail = findViewById(R.id.new_dec_result_btn_detail);
		mZhiShu = findViewById(R.id.new_dec_tv_score);

		btn_detail.setOnClickListener(this);

		String pkgName = "res://" + getPackageName() + "/";
		Uri uri ;
		if (getIntent().getIntExtra("isMacroScanMode",0) == 0){
			uri = Uri.parse(pkgName + R.drawable.fail);
		}else {
			uri = Uri.parse(pkgName + R.drawable.help_lg_size_fail);
		}
		AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setAutoPlayAnimations(true).setUri(uri)
				.setControllerListener(new ControllerListener<ImageInfo>() {

					@Override
					public void onSubmit(String id, Object callerContext) {

					}

					@Override
					public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo,
												@Nullable Animatable animatable) {
						// Without image info the view keeps its layout size.
						if (imageInfo == null) {
							return;
						}
						ViewGroup.LayoutParams ll = mErrorImg.getLayoutParams();
						int height = imageInfo.getHeight();
						int width = imageInfo.getWidth();
						// Width is the screen width minus 20 dp, and height keeps the image's
						// ratio. With 1080 px, 20 dp = 60 px and a 400×300 image: width 1020,
						// height 1020*300/400 = 765.
						ll.width = GlobInfo.M_NSCREENWIDTH - DensityUtil.dip2px(S2iNewDecFailureActivity.this, 20.0F);
						ll.height = (int) (((float) (ll.width * height)) / width);
						mErrorImg.setLayoutParams(ll);
					}

					@Override
					public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {

					}

					@Override
					public void onFailure(String id, Throwable throwable) {

					}

					@Override
					public void onIntermediateImageFailed(String id, Throwable throwable) {

					}

					@Override
					public void onRelease(String id) {

					}
				}).build();
		mErrorImg.setController(controller);

		// 反馈按钮
		feedbackButton = findViewById(R.id.new_dec_result_btn_feedback);
		// Hidden, with no click listener, unless the URL is set and the decode result has a
		// positive id.
		if (TextUtils.isEmpty(Constants.getFeedbackUrl()) || mNanogridDecoderDto == null || mNanogridDecoderDto.getId() <= 0) {
			feedbackButton.setVisibility(View.GONE);
		} else {
			feedbackButton.setVisibility(View.VISIBLE);
			feedbackButton.setOnClickListener(this);
		}
	}

	@Override
	protected void showParam(final boolean isShowRed) {
		super.showParam(isShowRed);
		// For any other result code, or a null result, only the parent's showParam runs.
		if (mNanogridDecoderDto != null && mNanogridDecoderDto.getResultCode() == 0) {

			// Picks the Chinese or English message by current language; an empty one falls back to
			// result_failed_info.
			if (LanguageUtil.isCurrentChinese()) {
				m_strResultMsg = mNanogridDecoderDto.getChResultInfo();
			} else {
				m_strResultMsg = mNanogridDecoderDto.getEnResultInfo();
			}
			if (TextUtils.isEmpty(m_strResultMsg)) {
				m_strResultMsg = this.getResources().getString(R.string.result_failed_info);
			}
			if (!"".equals(m_strPath)) {
				m_objS2iPic = BitmapFactory.decodeFile(m_strPath);
			}
			// showRed, through showErrorInfo, makes this section visible again, so it ends up
			// shown.
			m_ctlProtectedContent.setVisibility(View.GONE);

			// 增加二级页面真伪标识
			int currentThemeColor = Color.parseColor(GlobInfo.getThemeColor(S2iClientManager.ThisApplication));
			// Runs before the tinting below, which then recolours the title and icon it made
			// visible.
			showRed();

			m_ctlProtectTitle.setTextColor(currentThemeColor);
			mIconSys.setTextColor(currentThemeColor);
			btn_detail.setText(getString(R.string.rescan));
			// The shape background is set first so its GradientDrawable fill can be recoloured;
			// the cast depends on that resource being a gradient shape.
			btn_detail.setBackgroundResource(R.drawable.shape_detail_btn_red);
			((GradientDrawable)btn_detail.getBackground()).setColor(currentThemeColor);

			// 图片
			int picId = R.drawable.seg_notfound;
			Drawable picDrawable = ContextCompat.getDrawable(this.getBaseContext(), picId);
			if (picDrawable != null) {
				// 计算宽高比
				mTitlePic.setAspectRatio(picDrawable.getIntrinsicWidth() * 1.f / picDrawable.getIntrinsicHeight());
				mTitlePic.setImageResource(picId);
			}

			Drawable messageDrawable = ContextCompat.getDrawable(S2iClientManager.ThisApplication, R.drawable.seg_message_red);
			// A multiply of 0 plus an add of the theme colour turns every pixel's RGB into the
			// theme colour and keeps its alpha. A theme of #FF0000 draws the icon's shape in red.
			LightingColorFilter lightingColorFilter = new LightingColorFilter(0x000000, currentThemeColor);
			if (messageDrawable != null) {
				messageDrawable.setColorFilter(lightingColorFilter);
				// setCompoundDrawables draws nothing without bounds, so they are set from the
				// minimum size.
				messageDrawable.setBounds(0, 0, messageDrawable.getMinimumWidth(), messageDrawable.getMinimumHeight());
			}
			mIconSys.setCompoundDrawables(messageDrawable, null, null, null);
		}
	}

	protected void showRed() {
		// saveData runs for any view state other than VIEWSTATE_FROMHISTORY.
		showErrorInfo(m_strResultMsg);
		if (m_eViewState != ResultViewState.VIEWSTATE_FROMHISTORY) {
			// 保存数据
			saveData();
		}
	}

	private void showErrorInfo(String strMsg) {
		// 错误信息为空时 不显示
		RLog.i("SERVICE", "strMsg=" + strMsg);
		// An empty message hides both the text and its container; a non-empty one shows only the
		// text and leaves the container as it was.
		if (TextUtils.isEmpty(strMsg)) {
			m_ctlSystemText.setVisibility(View.GONE);
			m_ctlSysContent.setVisibility(View.GONE);
		} else {
			m_ctlSystemText.setText(strMsg);
			m_ctlSystemText.setVisibility(View.VISIBLE);
		}

		RLog.i("LJLURL", "mPicUrl=" + mPicUrl);
		loadResultImage(mPicUrl, R.drawable.seg_notfound);
		Drawable messageDrawable = ContextCompat.getDrawable(S2iClientManager.ThisApplication, R.drawable.seg_message_red);
		if (messageDrawable != null) {
			messageDrawable.setBounds(0, 0, messageDrawable.getMinimumWidth(), messageDrawable.getIntrinsicHeight());
		}
		m_ctlProtectTitle.setCompoundDrawables(messageDrawable, null, null, null);
		m_ctlProtectedContent.setVisibility(View.VISIBLE);
		m_ctlProtectTitle.setVisibility(View.VISIBLE);
		m_ctlProtectTitle.setText(R.string.result_faq_info);
		mErrorImg.setVisibility(View.VISIBLE);
		btn_detail.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		if (v == feedbackButton) {
			Intent intent = null;
			// The button only has this listener when mNanogridDecoderDto is non-null with a
			// positive id, so this branch builds the intent.
			if (mNanogridDecoderDto != null) {
				intent = new Intent(this, FeedbackWebActivity.class);
                intent.putExtra("webSiteUrl", Constants.getFeedbackUrl());
				// The title is passed as a string resource id, an int, not as text.
				intent.putExtra("webSiteTitle", R.string.complaint_and_feedback);
				intent.putExtra("decodeId", mNanogridDecoderDto.getId());
			}
			startActivity(intent);
		} else {
			// Every other click, including btn_detail, goes to the parent.
			super.onClick(v);
		}
	}
}
