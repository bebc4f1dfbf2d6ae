/*
 * Scan-settings screen that reads and writes stored options through GlobInfo config values, with
 * toggles, a DPI spinner and a UVC detect-count spinner, plus actions for picking an album image,
 * editing the server URL, refreshing client setup, and deleting or uploading test files. onCreate
 * must build and wire the views (initButton) before setSettingState loads saved values into them.
 * Each toggle change is stored at once in onCheckedChanged, and clicks are dispatched by view id
 * in onClick. A refresh shows a loading dialog held in m_objSendDialog, which onSuccess or
 * onFailure dismiss before updating the URL label.
 */
package com.selvara.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.S2i.s2i.R;
import com.selvara.Listener.CustomClickListener;
import com.selvara.controller.CaptureActivityController;
import com.selvara.main.S2iClientManager;
import com.selvara.net.UploadFileRequest;
import com.selvara.util.Constants;
import com.selvara.util.FileUtil;
import com.selvara.util.GlobInfo;
import com.selvara.util.RLog;
import com.selvara.util.TimeUtil;
import com.selvara.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class S2iScanSettingActivity extends AbsBaseActivity implements
		CompoundButton.OnCheckedChangeListener, View.OnClickListener {
	private ToggleButton s2iQRToggleButton;

	private ToggleButton s2iDocToggleButton;

	private ToggleButton mTBPrintModule;
	private ToggleButton mTBForceGps;
	private ToggleButton mTBUpdateVersion;
	private ToggleButton mTBFocusLength;
	private ToggleButton mTBGrain;
	private ToggleButton m_ctlHand;
	private ToggleButton m_ctlDebug;
	private ToggleButton m_ctlOpenGps;
	private ToggleButton mNative;
	private ToggleButton m_ctlAutoSend;

	/**
	 * Loading dialog for the refresh action. It is non-null only between the refresh click and
	 * onSuccess/onFailure, and onClick starts a refresh only while it is null, so taps during a
	 * refresh are ignored.
	 */
	private Dialog m_objSendDialog;
	private TextView mTvUrl;

	private Spinner spinnerDpi, uvcSettingSpinner;

	private ArrayAdapter<String> arr_adapter;
	/**
	 * Used here only to build the loading dialog shown during a refresh.
	 */
	private final CaptureActivityController mController = new CaptureActivityController(
			S2iScanSettingActivity.this);
	/**
	 * 开启扫描预览图片
	 */
	private ToggleButton previewDetectionPictureToogleButton;
	/**
	 * 是否需要启动图为高亮
	 */
	private ToggleButton improveHistogramToogleButton;
	private ToggleButton skipUploadSettingToggleButton;

	/**
	 * DPI spinner labels. The first entry means "use the default" and the rest are numeric strings
	 * stored verbatim as the DPI config value.
	 */
	private List<String> dpis;
	/**
	 * UVC count labels: a default entry at index 0, then "1" to "20", so index i stands for count
	 * i and a count can be used directly as a spinner index.
	 */
	private List<String> uvcSettingList;

	/**
	 * initButton must run before setSettingState because the latter uses the fields it assigns.
	 * Since listeners are attached first, each setChecked that changes a toggle calls
	 * onCheckedChanged and writes back the value just read.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_s2i_setting);
		initButton();
		setSettingState();
		S2iClientManager.addActivity(this);

	}

	private void initButton() {
		enableBackBtn();
		setCustomTitle(getString(R.string.settings_scan));

		mTBPrintModule = findViewById(R.id.tb_print);
		mTBFocusLength = findViewById(R.id.tb_focuslength);
		mTBUpdateVersion = findViewById(R.id.tb_version);

		RelativeLayout mRlUpdateLocal = findViewById(R.id.rl_upload_local);

		m_ctlOpenGps = findViewById(R.id.openGps);
		m_ctlAutoSend = findViewById(R.id.autoSend);
		m_ctlHand = findViewById(R.id.c_hand);
		m_ctlDebug = findViewById(R.id.c_Debug);
		mNative = findViewById(R.id.c_native);
		RelativeLayout mRNative = findViewById(R.id.r_native);
		mTBForceGps = findViewById(R.id.tb_gps);
		improveHistogramToogleButton = findViewById(R.id.improveHistogramToogleButton);
		mTBGrain = findViewById(R.id.tb_grain);
		// 扫描图片预览
		previewDetectionPictureToogleButton = findViewById(R.id.tb_preview_detection_picture);
		LinearLayout urlLayout = findViewById(R.id.llayout_url);
		mTvUrl = findViewById(R.id.tv_url);
		TextView serverUrl = findViewById(R.id.tv_server_url);
		RelativeLayout uploadTestLayout = findViewById(R.id.rl_upload_test_file);
		RelativeLayout deleteTestLayout = findViewById(R.id.rl_delete_test_file);

		skipUploadSettingToggleButton = findViewById(R.id.tb_close_upload);
		s2iQRToggleButton = findViewById(R.id.tb_s2iqr_size);
		s2iDocToggleButton = findViewById(R.id.tb_s2i_doc_size);
		TextView dpi = findViewById(R.id.tv_label_dpi);
		spinnerDpi = findViewById(R.id.spinner_dpi);
		TextView opencvSetting = findViewById(R.id.tv_detect_setting);

		TextView deleteDebugImage = findViewById(R.id.tv_delete_debug_image);

		ImageView refreshSettingImg = findViewById(R.id.nacigation_img_refrush);
		TextView resetFirstFlag = findViewById(R.id.tv_reset_first_flag);
		uvcSettingSpinner = findViewById(R.id.sp_uvc_setting);

		// 按标题文字颜色给刷新图标着色
		try {
			String strColor = GlobInfo.getTitleTextColor(this);
			int useCol = Color.parseColor(strColor);
			// 获取原始的 Drawable
			Drawable originalDrawable = ContextCompat.getDrawable(this, R.drawable.title_refresh);

			if (originalDrawable != null) {
				// 创建染色后的 Drawable
				originalDrawable = DrawableCompat.wrap(originalDrawable).mutate();
				DrawableCompat.setTint(originalDrawable, useCol);
				// 应用染色后的 Drawable
				refreshSettingImg.setImageDrawable(originalDrawable);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Only onSingleClick opens the picker; the fast-click callback is empty, so those clicks
		// do nothing.
		mRlUpdateLocal.setOnClickListener(new CustomClickListener() {
			@Override
			protected void onSingleClick(View v) {
				getImageFromAlbum();
			}

			@Override
			protected void onFastClick(View v) {
			}
		});
		mRNative.setOnClickListener(this);

		mTBUpdateVersion.setOnCheckedChangeListener(this);
		mTBPrintModule.setOnCheckedChangeListener(this);
		mTBForceGps.setOnCheckedChangeListener(this);
		m_ctlHand.setOnCheckedChangeListener(this);
		m_ctlOpenGps.setOnCheckedChangeListener(this);
		m_ctlAutoSend.setOnCheckedChangeListener(this);
		m_ctlDebug.setOnCheckedChangeListener(this);
		mNative.setOnCheckedChangeListener(this);
		improveHistogramToogleButton.setOnCheckedChangeListener(this);
		mTBFocusLength.setOnCheckedChangeListener(this);
		uploadTestLayout.setOnClickListener(this);
		deleteTestLayout.setOnClickListener(this);
		skipUploadSettingToggleButton.setOnCheckedChangeListener(this);

		mTBGrain.setOnCheckedChangeListener(this);
		previewDetectionPictureToogleButton.setOnCheckedChangeListener(this);
		urlLayout.setOnClickListener(this);
		refreshSettingImg.setOnClickListener(this);
		opencvSetting.setOnClickListener(this);
		deleteDebugImage.setOnClickListener(this);

		resetFirstFlag.setOnClickListener(this);

		s2iQRToggleButton.setOnCheckedChangeListener(this);
		s2iDocToggleButton.setOnCheckedChangeListener(this);
		refreshSettingImg.setVisibility(View.VISIBLE);
		String tvServerUrl = getString(R.string.server_url) + "：";
		serverUrl.setText(tvServerUrl);

		// The client manager's URL is copied into config before being read back, so the label
		// shows the current URL; the empty default only applies when nothing is stored.
		GlobInfo.setConfigValue("WEB_URL", S2iClientManager.getWebServiceUrl());
		String url = GlobInfo.getConfigValue("WEB_URL", "");
		mTvUrl.setText(url);

		String strDpi = getString(R.string.dpi) + "：";
		dpi.setText(strDpi);

		dpis = new ArrayList<>();
		dpis.add("默认");
		dpis.add("300");
		dpis.add("600");
		dpis.add("700");
		dpis.add("800");
		dpis.add("900");
		dpis.add("1000");
		dpis.add("1100");
		dpis.add("1200");
		dpis.add("2000");
		dpis.add("2400");
		dpis.add("4000");
		dpis.add("4800");
		dpis.add("6000");
		dpis.add("9600");
		arr_adapter = new ArrayAdapter<String>(this,
				R.layout.s2i_spinner,
				dpis);
		arr_adapter.setDropDownViewResource(R.layout.s2i_spinner);
		spinnerDpi.setAdapter(arr_adapter);
		setSpinnerDpiDefault(spinnerDpi);
		spinnerDpi
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> adapterView,
											   View view, int i, long l) {
						// The default entry stores Constants.getDpi() and moves the spinner to the
						// matching label. For example, a default of 600 selects "600" at index 3,
						// and the next callback stores "600" again. If the default is not in the
						// list, the selection stays on the first entry.
						if (i == 0) {
							GlobInfo.setConfigValue(GlobInfo.DPI,
									String.valueOf(Constants.getDpi()));
							setSpinnerDpiDefault(spinnerDpi);
						} else {
							GlobInfo.setConfigValue(GlobInfo.DPI,
									arr_adapter.getItem(i));
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> adapterView) {

					}
				});

		uvcSettingList = new ArrayList<>();
		uvcSettingList.add("默认");
		for (int index = 1; index <= 20; index++) {
			uvcSettingList.add(String.valueOf(index));
		}
		ArrayAdapter<String> uvcSettingAdapter = new ArrayAdapter<String>(this,
				R.layout.s2i_spinner,
				uvcSettingList);
		uvcSettingAdapter
				.setDropDownViewResource(R.layout.s2i_spinner);
		uvcSettingSpinner.setAdapter(uvcSettingAdapter);
		// The stored count falls back to the device default from getCountDetect. The spinner only
		// moves when the stored count differs from that default. For example, stored 5 with
		// default 3 selects "5" at index 5, while stored 3 leaves the default entry showing.
		int countDetect = GlobInfo.getConfigValue("uvcCountDetectNum", GlobInfo.getCountDetect(this).intValue());
		if (countDetect != GlobInfo.getCountDetect(this).intValue()) {
			setUVCSelection(GlobInfo.getConfigValue("uvcCountDetectNum", GlobInfo.getCountDetect(this).intValue()));
		}
		uvcSettingSpinner
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> adapterView,
											   View view, int i, long l) {
						// Picking the default entry selects the default count's own entry. A
						// default of 3 selects index 3, and that index then reaches the else
						// branch and stores 3.
						if (i == 0) {
							int uvcCountDetectNum = GlobInfo.getCountDetect(S2iScanSettingActivity.this);
							setUVCSelection(uvcCountDetectNum);
						} else {
							GlobInfo.setConfigValue("uvcCountDetectNum",
									Integer.parseInt(uvcSettingList.get(i)));
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> adapterView) {

					}
				});

		RelativeLayout rlViewParams = findViewById(R.id.rl_view_params);
		rlViewParams.setOnClickListener(this);
	}

	/**
	 * Linear scan for the label equal to the stored DPI string. The match is exact, so a stored
	 * value absent from the list leaves the current selection unchanged.
	 */
	private void setSpinnerDpiDefault(Spinner spinnerDpi) {
		String dpi = GlobInfo.getConfigValue(GlobInfo.DPI,
				String.valueOf(Constants.getDpi()));
		int index = 0;
		for (String s : dpis) {
			if (s.equals(dpi)) {
				spinnerDpi.setSelection(index, true);
				break;
			}
			index++;
		}
	}

	/**
	 * The index equals the count for 1 to 20, so the count is used as the position. Counts of 21
	 * or more fail the size check and leave the spinner as it is.
	 */
	private void setUVCSelection(int uvcCountDetectNum) {
		if (uvcCountDetectNum < uvcSettingList.size()) {
			uvcSettingSpinner.setSelection(uvcCountDetectNum);
		}
	}

	/**
	 * Re-syncs the URL label whenever the screen returns to the foreground, the same way
	 * initButton does.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		GlobInfo.setConfigValue("WEB_URL", S2iClientManager.getWebServiceUrl());
		String url = GlobInfo.getConfigValue("WEB_URL", S2iClientManager.getWebServiceUrl());
		mTvUrl.setText(url);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles the image picked in getImageFromAlbum (request 0). The display activity reads the
		// picture from the content URI and is opened marked as loaded from file. The file path from
		// the MediaStore DATA column is added when the provider has one; a failure there is logged.
		if (data != null && data.getData() != null) {
			Uri uri = data.getData();
			Intent intent = new Intent(this, S2iDisplayActivity.class);
			intent.setData(uri);
			intent.putExtra(
					S2iCameraActivity.STR_CAMERAVIEWSTATE_KEY,
					S2iDisplayActivity.CameraViewState.CAMERAVIEWSTATE_FROMLOAD);
			try {
				String pathsStr = "";
				Cursor cursor = managedQuery(uri,
						new String[]{MediaStore.Images.Media.DATA}, null,
						null,
						null);
				int colum_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				pathsStr = cursor.getString(colum_index);
				intent.putExtra(S2iDisplayActivity.STR_CAMERABMPPATH_KEY,
						pathsStr);
			} catch (Exception e) {
				RLog.e("Exception", e.getMessage(), e);
			}
			startActivity(intent);
		}
		super.onActivityResult(requestCode, resultCode, data);

		// Request 1 is the server URL screen opened from onClick; its result refreshes the URL
		// label.
		if (requestCode == 1) {
			refrushServerUrl();
		}
	}

	/**
	 * Opens a picker for openable images under request code 0. The chosen URI comes back through
	 * onActivityResult and is handed to S2iDisplayActivity.
	 */
	protected void getImageFromAlbum() {
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("image/*");
		i.putExtra("return-data", true);
		startActivityForResult(i, 0);
	}

	/**
	 * Only the GPS-open toggle is always loaded. The rest are loaded only while the debug flag is
	 * stored true; otherwise they keep their layout state. Inside that branch the debug default of
	 * true is never used, since the flag is already known to be true.
	 */
	private void setSettingState() { // 设置各个ToggleButton的接收值
		// 加载 GPS 开启状态
		m_ctlOpenGps.setChecked(GlobInfo.getConfigValue(
				GlobInfo.STR_REG_ISGPSOPEN, true));

		if (GlobInfo
				.getConfigValue(GlobInfo.STR_REG_ISDEBUG, false)) {
			mTBGrain.setChecked(GlobInfo
					.getConfigValue(GlobInfo.STR_GRAIN_STAUTUS, false));
			m_ctlDebug.setChecked(GlobInfo.getConfigValue(
					GlobInfo.STR_REG_ISDEBUG, true));
			m_ctlHand.setChecked(GlobInfo.getConfigValue(
					GlobInfo.STR_REG_ISHAND, false));
			m_ctlAutoSend.setChecked(GlobInfo.getConfigValue(
					GlobInfo.STR_REG_ISAUTOSEND, false));
			mNative.setChecked(GlobInfo.getConfigValue(
					GlobInfo.STR_REG_ISNATIVESETTING, false));
			mTBUpdateVersion.setChecked(GlobInfo
					.getConfigValue(GlobInfo.STR_REG_UPDATEVERSION, false));
			mTBPrintModule.setChecked(GlobInfo.getConfigValue(
					GlobInfo.STR_PRINT_MODULE, false));
			mTBForceGps.setChecked(GlobInfo.getConfigValue(
					GlobInfo.STR_GPS_STAUTUS, false));
			improveHistogramToogleButton.setChecked(GlobInfo.getConfigValue(
					GlobInfo.STR_IMPROVE_HISTORGRAM, false));
			mTBFocusLength.setChecked(GlobInfo
					.getConfigValue(GlobInfo.STR_REG_FOCUSLENGTH, false));
			previewDetectionPictureToogleButton.setChecked(GlobInfo
					.getConfigValue(GlobInfo.STR_PREVIEW_DETECTION_PICTIRE,
							false));
			skipUploadSettingToggleButton.setChecked(GlobInfo.getConfigValue(
					"skipPreviewDetect", false));

			s2iQRToggleButton.setChecked(GlobInfo.isQrCode3Times());
			s2iDocToggleButton.setChecked(GlobInfo.getConfigValue(
					"s2i_doc_small_size", true));

		}
	}

	/**
	 * Maps each toggle's view id to its config key and stores the new state immediately; there is
	 * no separate save step. Turning debug off also finishes the activity. An id with no matching
	 * branch is ignored.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.getId() == R.id.openGps) {
			GlobInfo.setConfigValue(GlobInfo.STR_REG_ISGPSOPEN, isChecked);
		} else if (buttonView.getId() == R.id.autoSend) {
			GlobInfo.setConfigValue(GlobInfo.STR_REG_ISAUTOSEND, isChecked);
		} else if (buttonView.getId() == R.id.c_Debug) {
			GlobInfo.setConfigValue(GlobInfo.STR_REG_ISDEBUG, isChecked);
			if (!isChecked) {
				finish();
			}
		} else if (buttonView.getId() == R.id.c_hand) {
			GlobInfo.setConfigValue(GlobInfo.STR_REG_ISHAND, isChecked);
		} else if (buttonView.getId() == R.id.c_native) {
			GlobInfo.setConfigValue(GlobInfo.STR_REG_ISNATIVESETTING,
					isChecked);
		} else if (buttonView.getId() == R.id.tb_version) {
			GlobInfo.setConfigValue(GlobInfo.STR_REG_UPDATEVERSION, isChecked);
		} else if (buttonView.getId() == R.id.improveHistogramToogleButton) {
			GlobInfo.setConfigValue(GlobInfo.STR_IMPROVE_HISTORGRAM, isChecked);
		} else if (buttonView.getId() == R.id.tb_print) {
			GlobInfo.setConfigValue(GlobInfo.STR_PRINT_MODULE, isChecked);
		} else if (buttonView.getId() == R.id.tb_gps) {
			GlobInfo.setConfigValue(GlobInfo.STR_GPS_STAUTUS, isChecked);
		} else if (buttonView.getId() == R.id.tb_focuslength) {
			GlobInfo.setConfigValue(GlobInfo.STR_REG_FOCUSLENGTH, isChecked);
		} else if (buttonView.getId() == R.id.tb_grain) {
			GlobInfo.setConfigValue(GlobInfo.STR_GRAIN_STAUTUS, isChecked);
		} else if (buttonView.getId() == R.id.tb_preview_detection_picture) {
			GlobInfo.setConfigValue(GlobInfo.STR_PREVIEW_DETECTION_PICTIRE,
					isChecked);
		} else if (buttonView.getId() == R.id.tb_close_upload) {
			GlobInfo.setConfigValue("skipPreviewDetect", isChecked);
		}   else if (buttonView.getId() == R.id.tb_s2iqr_size) {
			GlobInfo.setConfigValue("s2iQRCodeSize",isChecked);
		} else if (buttonView.getId() == R.id.tb_s2i_doc_size) {
			GlobInfo.setConfigValue("s2i_doc_small_size", isChecked);
		}
	}

	@Override
	public void onClick(View v) {
		// The native-settings row only opens when the native flag is stored true. With the flag
		// off, the click falls through the remaining id checks, none of which match r_native, so
		// nothing happens.
		if ((GlobInfo.getConfigValue(GlobInfo.STR_REG_ISNATIVESETTING, false))
				&& (v.getId() == R.id.r_native)) {
			startActivity(new Intent(this, S2iScanDebugSettingActivity.class));
		} else if (v.getId() == R.id.llayout_url) {
			startActivityForResult(new Intent(this,
					S2iSettingServerUrlActivity.class), 1);
		} else if (v.getId() == R.id.nacigation_img_refrush) {
			GlobInfo.setConfigValue("useLocalFocusBoxWidth", false);
			// A second tap while a refresh is pending finds the dialog non-null and skips both the
			// dialog and the request.
			if (m_objSendDialog == null) {
				m_objSendDialog = mController.createLoadingDialog("请稍候...");
				m_objSendDialog.show();
				doClientInitRequest();
			}
		} else if (v.getId() == R.id.tv_detect_setting) {
			Intent opencvSetting = new Intent(S2iScanSettingActivity.this, S2iDetectSettingActivity.class);
			startActivity(opencvSetting);
		} else if (v.getId() == R.id.tv_delete_debug_image) {
			AlertDialog alertDialog = new AlertDialog.Builder(S2iScanSettingActivity.this, R.style.dialog_uvc)
					.setCancelable(false).setMessage("文件删除中，请稍候").create();
			alertDialog.show();
			// Deletion runs off the UI thread behind a non-cancelable dialog. The dialog is closed
			// back on the UI thread, and only if the activity still exists, so a dialog whose
			// window is already gone is never touched.
			new Thread(() -> {
				FileUtil.deleteImageFromPackage(S2iScanSettingActivity.this);
				runOnUiThread(() -> {
					if (!isDestroyed()) {
						alertDialog.cancel();
					}
				});
			}).start();
		} else if (v.getId() == R.id.tv_reset_first_flag) {
			// Rewrites these five stored flags and shows a toast; no other stored value is
			// cleared.
			GlobInfo.setConfigValue(GlobInfo.PRIVACY_AGREE_FIRST, true);
			GlobInfo.setConfigValue("firstJson", null);
			GlobInfo.setConfigValue("isInit", false);
			GlobInfo.setConfigValue("video_first", true);
			GlobInfo.setConfigValue("loginByUser", true);
			ToastUtil.showToast("Reset Success");
		} else if (v.getId() == R.id.rl_upload_test_file) {
			try {
				// The upload name is the stored suffix, an underscore, the current time in
				// yyyy_MM_dd_HH_mm_ss form, and ".csv". Any exception from reading or uploading is
				// only printed.
				String filePath = GlobInfo.getConfigValue("uploadFilePath", null);
				UploadFileRequest.upload(filePath, GlobInfo.getConfigValue("uploadFileNameSuffix", null) + "_" + TimeUtil.long2Date(System.currentTimeMillis(), "yyyy_MM_dd_HH_mm_ss") + ".csv");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (v.getId() == R.id.rl_delete_test_file) {
			deleteCsvFile();
		} else if (v.getId() == R.id.rl_view_params) {
			Intent intent = new Intent(this, S2iViewParamsActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * FileUtil.deleteCsvFile is called twice. With false it returns the names shown for
	 * confirmation; with true, from the confirm button, it returns the text shown in a second
	 * dialog. When no names come back, the dialog only reports that, has no cancel button, and its
	 * confirm button has no action.
	 */
	private void deleteCsvFile() {
		final StringBuilder msg = new StringBuilder();
		final String fileNames = FileUtil.deleteCsvFile(this, false);
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.dialog_uvc);
		DialogInterface.OnClickListener onClickListener = null;
		if (TextUtils.isEmpty(fileNames)) {
			msg.append("没有发现文件。");
		} else {
			msg.append("是否确认删除测试文件？\n");
			msg.append(fileNames);
			onClickListener = (dialog, which) -> {
                if (!TextUtils.isEmpty(fileNames)) {
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(S2iScanSettingActivity.this, R.style.dialog_uvc);
                    builder1.setTitle("")
                            .setMessage(FileUtil.deleteCsvFile(S2iScanSettingActivity.this, true))
                            .setPositiveButton(R.string.btn_confirm, null)
                            .show();
                }
            };
			builder.setNegativeButton(R.string.btn_cancel, null);
		}
		builder.setTitle("警告")
				.setMessage(msg)
				.setPositiveButton(R.string.btn_confirm, onClickListener);
		builder.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Clearing the dialog field allows another refresh to start. The toast is followed by a URL
	 * label refresh.
	 */
	@Override
	public void onSuccess(Object data) {
		super.onSuccess(data);
		if (m_objSendDialog != null) {
			m_objSendDialog.dismiss();
			m_objSendDialog = null;
		}
		ToastUtil.showToast("保存成功");
		refrushServerUrl();
	}

	@Override
	public void onFailure(int errcode, String msg) {
		super.onFailure(errcode, msg);
		if (m_objSendDialog != null) {
			m_objSendDialog.dismiss();
			m_objSendDialog = null;
		}
		refrushServerUrl();
	}

	/**
	 * Posts the label update through runOnUiThread, so callers on any thread can use it. It reads
	 * WEB_URL fresh on each call.
	 */
	private void refrushServerUrl() {
		runOnUiThread(() -> {
            String url = GlobInfo.getConfigValue("WEB_URL", "");
            mTvUrl.setText(url);
        });
	}
}
