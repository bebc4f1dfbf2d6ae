/*
 * Runs the login screen for username and password, phone-number verification code and, when
 * allowed, WeChat login. onCreate reads intent extras and saved config in initData, then builds
 * the form in initView and initPhoneLogin; in forced-login mode it also asks for permissions. A
 * login tap goes through permission and network checks to loginType, which either posts
 * credentials via loginRequest or sends the phone number via getValidateCode and opens
 * S2iLoginValidateActivity. After a successful login the token and role go into GlobInfo and
 * doClientInitRequest runs; the onSuccess and onFailure overrides then launch onward and finish,
 * or reset the form. The fields isLogin, loginByUser, showPassword and mDialogLogin carry state
 * between these steps.
 */
package com.selvara.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.S2i.s2i.R;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.selvara.bean.login.UserBean;
import com.selvara.controller.CaptureActivityController;
import com.selvara.main.S2iClientManager;
import com.selvara.main.SelvaRaModule;
import com.selvara.net.UserLoginRequest;
import com.selvara.okhttp.base.HttpClientCallback;
import com.selvara.okhttp.nanogrid.model.Login;
import com.selvara.util.Constants;
import com.selvara.util.DensityUtil;
import com.selvara.util.GlobInfo;
import com.selvara.util.LoginUtil;
import com.selvara.util.NetUtil;
import com.selvara.util.RLog;
import com.selvara.util.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import permissions.dispatcher.PermissionRequest;

public class S2iLoginActivity extends AbsBaseActivity implements View.OnClickListener {

	private static final String TAG = S2iLoginActivity.class.getSimpleName();

	private Button mBtnLogin;
	private EditText mEtName;
	private EditText mEtPwd;
	private ImageView mShowPwd;
	private ImageView nameDelete;
	private ImageView pwdDelete;
	private TextView changeLoginMode;
	protected CaptureActivityController mController = new CaptureActivityController(
			this);
	protected Dialog mDialogLogin = null;
	/**
	 * Set true only after the server accepts a login; login() returns early while it is true, and
	 * doInitOnLoginFailed and loginFinish set it back to false.
	 */
	private boolean isLogin = false;
	private boolean sdk = true;
	private boolean fromSetting = false;
	/**
	 * True for username/password mode and false for phone mode. It is read from the saved
	 * "loginByUser" config, saved again on each mode switch, and forced true in initView when
	 * phone login is turned off.
	 */
	private boolean loginByUser = true;
	private boolean isExit = false;
	/**
	 * Whether the password field shows plain text; onClick toggles it and setPasswordUI applies
	 * it.
	 */
	private boolean showPassword = false;
	/**
	 * initView returns at once when this is false, leaving every view field unset.
	 */
	protected boolean activityStarted = true;
	protected boolean isFirstLogin = false;
	protected boolean fromServerUrl = false;
	private String mLoginName, mLoginPwd;
	protected String phoneNumber;
	private RelativeLayout passwordLayout;
	private ImageButton wechatImageButton;
	private ScrollView scrollView;
	/**
	 * The nearest visible earlier sibling of the login-type label, found in onWindowFocusChanged
	 * and read later by the runnable that runnable posts.
	 */
	private View view;
	private LoginUtil.GetUserInfoListener wechatListener;
	/**
	 * 键盘弹出监听
	 */
	private final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {

			// Treats a visible-frame bottom more than 150dp above the root height as an open
			// keyboard and scrolls the form to that bottom. Example: root 2400px and r.bottom 1500
			// give 900px, which is above 450px at density 3, so the view scrolls to y=1500.
			Rect r = new Rect();
			// r will be populated with the coordinates of your view that area
			// still visible.
			getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
			int screenHeight = getWindow().getDecorView().getRootView().getHeight();
			int keypadHeight = screenHeight - r.bottom;
			if (keypadHeight > DensityUtil.dip2px(S2iLoginActivity.this, 150)) {
				if (null != scrollView) {
					scrollView.scrollTo(0, r.bottom);
				}
			}
		}
	};

	/**
	 * Shared by the name and password fields, so any edit in either one re-runs doTextWatcher to
	 * update the clear icons and the login button.
	 */
	protected TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			doTextWatcher(s);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered with the LoginUtil singleton before the layout exists; a WeChat profile
		// result stores the nickname and the third-party flag, then logs in as type 2 through
		// loginByWechat.
		wechatListener = new LoginUtil.GetUserInfoListener() {
			@Override
			public void onSuccess(UserBean userBean) {
				GlobInfo.setConfigValue(GlobInfo.USER_LOGIN_USER_NAME, userBean.getNickname());
				// 标记第三方登录
				GlobInfo.setConfigValue("thirdPartyLogin", true);
				loginByWechat(userBean);
			}

			@Override
			public void onFailure(int code, String errorMsg) {
				ToastUtil.showToast(errorMsg);
			}

		};
		LoginUtil.getInstance().setListener(wechatListener);

		// The order matters below: initData must run before initView because initView and
		// initPhoneLogin read loginByUser, phoneNumber and the other extras that initData sets.
		setContentView(R.layout.activity_s2i_login_s2i);
		if (Constants.isForceLogin()) {
			if (Constants.getOtgMode() != Constants.otgMode.ONLY_OTG_MODE) {
				S2iLoginActivityPermissionsDispatcher.getCameraPermissionWithPermissionCheck(this);
			}
			S2iLoginActivityPermissionsDispatcher.getAllPermissionWithPermissionCheck(this);
		}

		//获取数据
		initData();
		//初始化控件
		initView();
		// Hides the soft keyboard on any touch of the outer layout. A throwaway View stands in
		// when nothing has focus, so getWindowToken is never called on null. Returning false lets
		// the touch carry on to other handlers.
		findViewById(R.id.login_linear_layout).setOnTouchListener((v, event) -> {
			// 隐藏键盘，注释则始终显示
			RLog.w(TAG, "onTouch");
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			View focusedView = getCurrentFocus();
			if (focusedView == null) {
				focusedView = new View(this);
			}
			if (inputMethodManager != null) {
				inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
			}
			return false;
		});
		// autoLogin fills the fields and clicks the button, so it has to run after initView has
		// bound them.
		if (GlobInfo.isPro()) {
			autoLogin();
		}
		getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
	}

	/**
	 * A missing extras bundle keeps the defaults: fromSetting, isFirstLogin and fromServerUrl stay
	 * false and phoneNumber stays null.
	 */
	protected void initData() {
		Bundle extra = getIntent().getExtras();
		if (null != extra) {
			fromSetting = extra.getBoolean("fromSetting");// 是否来自设置界面
			phoneNumber = extra.getString("phoneNumber");
			isFirstLogin = extra.getBoolean("firstLogin", false);
			fromServerUrl = extra.getBoolean("fromServerUrl", false);
		}
		sdk = S2iClientManager.SDK;
		loginByUser = GlobInfo.getConfigValue("loginByUser", true);
	}

	/**
	 * Binds the views and listeners. The login button starts half-transparent and unclickable
	 * until doTextWatcher finds valid input. The theme color is applied both to the button
	 * background and to the shared cursor drawable.
	 */
	private void initView() {
		if (!activityStarted) {
			return;
		}
		enableBackBtn();
		ImageButton backBtn = findViewById(R.id.navigation_btn_back);
		backBtn.setOnClickListener(this);
		setBackButtonColor(Color.BLACK);
		// 如果是强制登录需要隐藏掉返回按钮，
		if (Constants.isForceLogin()) {
			backBtn.setVisibility(View.GONE);
		}
		TextView mTitle = findViewById(R.id.page_title);
		mTitle.setText(String.format("%s%s", getString(R.string.welcome_login), getString(R.string.app_name)));
		mEtName = findViewById(R.id.slide_login_et_name);
		mEtPwd = findViewById(R.id.slide_login_et_pwd);
		passwordLayout = findViewById(R.id.password_input_layout);
		mShowPwd = findViewById(R.id.slide_login_img_pwd);
		pwdDelete = findViewById(R.id.pwd_delete);
		nameDelete = findViewById(R.id.slide_login_img_username);
		mBtnLogin = findViewById(R.id.slide_login_btn_login);
		changeLoginMode = findViewById(R.id.change_login_mode);
		scrollView = findViewById(R.id.scroll);
		if (Constants.getAllowWechatLogin()) {
			wechatImageButton = findViewById(R.id.ib_login_wechat);
		}
		int color = Color.parseColor(GlobInfo.getThemeColor(S2iClientManager.ThisApplication));
		mBtnLogin.setAlpha(0.5f);
		mBtnLogin.setClickable(false);// 不可点击
		mBtnLogin.setOnClickListener(this);// 登录按钮
		GradientDrawable drawable = (GradientDrawable) mBtnLogin
				.getBackground();// 获取登录按钮的背景
		drawable.setColor(color);// 设置登录按钮的颜色
		GradientDrawable myGrad = (GradientDrawable) ContextCompat.getDrawable(this, R.drawable.cursor_color);
		if (myGrad != null){
			myGrad.setColor(color);
		}
		mEtName.addTextChangedListener(textWatcher);
		// At lengths 4 and 9 the formatted phone text can end in a separator, as in "138 ". This
		// deletes the character before the cursor and returns false, so the key's own delete still
		// runs and one press also takes the digit before the space.
		mEtName.setOnKeyListener((v, keyCode, event) -> {
			// 如果长度为4或者9个时，后面的空格也一并删除
			if (keyCode == KeyEvent.KEYCODE_DEL && !loginByUser
					&& event.getAction() == KeyEvent.ACTION_DOWN
					&& mEtName.getSelectionStart() > 0
					&& (mEtName.getText().length() == 4 || mEtName.getText()
					.length() == 9)) {
				int location = mEtName.getSelectionStart();
				Editable mEditable = mEtName.getText();
				mEditable.delete(location - 1, location);
				mEtName.setText(mEditable);
				mEtName.setSelection(location - 1);
			}
			return false;
		});
		mEtPwd.addTextChangedListener(textWatcher);
		pwdDelete.setOnClickListener(this);
		nameDelete.setOnClickListener(this);
		mShowPwd.setOnClickListener(this);
		if (Constants.getAllowWechatLogin()) {
			//登录界面微信登录按钮
			wechatImageButton.setOnClickListener(this);
		}
		nameDelete.setVisibility(View.GONE);
		pwdDelete.setVisibility(View.GONE);
		if (Constants.isMobilePhoneLogin()) {
			changeLoginMode.setVisibility(View.VISIBLE);
		} else {
			changeLoginMode.setVisibility(View.GONE);
			loginByUser = true;
		}
		changeLoginMode.setOnClickListener(this);
		// Passing true clears the remembered value of the mode that is not active, so only the
		// current mode keeps a prefilled name.
		initPhoneLogin(true);
	}

	/**
	 * Positions the login-type label so the WeChat button ends 50dp above the bottom of the
	 * content view. It is also called directly from initPhoneLogin after a mode switch. Nothing
	 * happens unless WeChat login is allowed.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		/**
		 *进入登录页的微信登录代码块
		 */
		if (!Constants.getAllowWechatLogin()) {
			return;
		}
		wechatImageButton.setVisibility(View.VISIBLE);
		TextView mLoginType = findViewById(R.id.tv_login_type);
		mLoginType.setVisibility(View.VISIBLE);
		//父布局
		LinearLayout loginMode = (LinearLayout) mLoginType.getParent();
		//获取mLoginType在父布局中的位置
		int originIndex = loginMode.indexOfChild(mLoginType);
		// Walks backward from the label to the nearest visible sibling, skipping hidden
		// placeholders. The loop has no bound, so an earlier visible sibling must exist.
		for (int i = 1; ; i++) {
			//获取mLoginType的所有兄弟控件
			view = loginMode.getChildAt(originIndex - i);
			//如果有不可见的比如(占位符),那么继续寻找
			if (view.getVisibility() == View.VISIBLE) {
				break;
			}
		}
		// Posted so the heights are measured before use. Example: content height 2000, sibling top
		// 1200, and 150+120+20+40 = 330 for heightTmp give a top margin of 2000-1200-330 = 470.
		wechatImageButton.post(() -> {
			LinearLayout.LayoutParams imageButtonLayoutParams = (LinearLayout.LayoutParams) wechatImageButton.getLayoutParams();
			//这个HEIGHT是wechatImageButton距离底部的距离
			int heightTmp = DensityUtil.dip2px(this, 50) + wechatImageButton.getHeight() + imageButtonLayoutParams.topMargin + mLoginType.getHeight();
			int fullHeight = getWindow().findViewById(android.R.id.content).getHeight();
			//获取mLoginType的兄弟控件的位置
			int[] loc = new int[2];
			view.getLocationInWindow(loc);
			//计算mLoginType应该有多大的上偏移，才能让mLoginType在距离mLoginType的兄弟控件的距离为A时，wechatImageButton距离父布局底部的距离为HEIGHT
			int topMargin = fullHeight - loc[1] - heightTmp;
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mLoginType.getLayoutParams();
			//设置mLoginType上偏移
			layoutParams.topMargin = topMargin;
			mLoginType.setLayoutParams(layoutParams);
		});
	}

	/**
	 * In phone mode the name is reformatted, and the button is enabled only when exactly 11
	 * non-space characters remain; the method then returns before the password checks. In user
	 * mode the button needs a name of 4 to 16 characters and a password of 8 to 16.
	 */
	protected void doTextWatcher(Editable s) {
		if (mEtName.getText().toString().length() > 0) {
			nameDelete.setVisibility(View.VISIBLE);
			if (!loginByUser) {
				setEtName(s);
				if (mEtName.getText().toString().trim().replace(" ", "").length() == 11) {
					mBtnLogin.setClickable(true);
					mBtnLogin.setAlpha(1);
				} else {
					mBtnLogin.setClickable(false);
					mBtnLogin.setAlpha(0.5f);
				}
				return;
			}
		} else {
			nameDelete.setVisibility(View.GONE);
		}
		if (!"".equals(mEtPwd.getText().toString())) {
			pwdDelete.setVisibility(View.VISIBLE);
		} else {
			pwdDelete.setVisibility(View.GONE);
		}
		if (mEtName.getText().toString().length() >= 4
				&& mEtName.getText().toString().length() <= 16
				&& mEtPwd.getText().toString().length() > 7
				&& mEtPwd.getText().toString().length() <= 16) {
			mBtnLogin.setClickable(true);
			mBtnLogin.setAlpha(1);
		} else {
			mBtnLogin.setClickable(false);
			mBtnLogin.setAlpha(0.5f);
		}
	}

	/**
	 * Inserts separators at indexes 3 and 8 to give "138 1234 5678"; the phone-mode length filter
	 * of 13 fits 11 digits plus two spaces. setContent calls setText, which fires the watcher
	 * again. The loop stops because the second pass finds a space already at that index. Example:
	 * "1381" becomes "138 1".
	 */
	private void setEtName(Editable s) {
		StringBuffer sb = new StringBuffer(s);
		if (s.length() >= 4 && s.toString().toCharArray()[3] != ' ') {
			sb.insert(3, ' ');
			setContent(sb);
		}
		if (s.length() >= 9 && s.toString().toCharArray()[8] != ' ') {
			sb.insert(8, ' ');
			setContent(sb);
		}
	}

	/**
	 * Puts the cursor at the end after reformatting; any exception from setText or setSelection is
	 * printed and the field keeps its old content.
	 */
	private void setContent(StringBuffer sb) {
		try {
			mEtName.setText(sb.toString());
			mEtName.setSelection(sb.length());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 初始化登录界面: 初次进入或切换登录方式
	private void initPhoneLogin(boolean clearHistory) {
		// Resets the form for the current mode. In phone mode a known phoneNumber is shown in
		// 3-4-4 groups, so it must have at least 11 characters for the substring calls.
		String name = GlobInfo.setTextByUsernameOrPhone(false).trim();
		mEtName.setText(name);
		if (clearHistory) {
			String temp = loginByUser ? GlobInfo.USER_LOGIN_PHONE : GlobInfo.USER_LOGIN_USER_NAME;
			GlobInfo.setConfigValue(temp, "");// 清理掉另一种登录方式下最近登录的用户名或者手机号码
		}
		mEtPwd.setText("");
		if (loginByUser) {
			// User mode lifts the 13-character phone filter to 100, shows the password row and
			// re-applies the saved visibility state.
			mEtName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
			passwordLayout.setVisibility(View.VISIBLE);
			if (TextUtils.isEmpty(mEtName.getText().toString())) {
				mEtName.setHint(getString(R.string.enter_name));
			}
			mBtnLogin.setText(getString(R.string.login));
			changeLoginMode.setText(getString(R.string.login_phone));
			mEtName.setInputType(InputType.TYPE_CLASS_TEXT);
			setPasswordUI();
		} else {
			mEtName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
			if (phoneNumber != null) {
				mEtName.setText(String.format("%s %s %s",
						phoneNumber.substring(0, 3),
						phoneNumber.substring(3, 7),
						phoneNumber.substring(7, 11)));
			} else {
				mEtName.setHint(getString(R.string.input_phone));
			}
			passwordLayout.setVisibility(View.GONE);
			mBtnLogin.setText(getString(R.string.get_validate_code));
			changeLoginMode.setText(getString(R.string.password_code));
			mEtName.setInputType(InputType.TYPE_CLASS_PHONE);
		}
		mEtName.setSelection(mEtName.getText().length());
		if (Constants.getAllowWechatLogin()) {
			onWindowFocusChanged(true);
		}
	}

	/**
	 * Stops when a login has already succeeded, when a permission is still missing
	 * (checkAllPermission has then started a request, so the user taps again) or when there is no
	 * network.
	 */
	private void login() {
		if (this.isLogin) {
			return;
		}
		if (!checkAllPermission()) {
			return;
		}
		if (!NetUtil.checkNetworkState()) {
			ToastUtil.showToast(getString(R.string.login_net_disconnect));
			this.isLogin = false;
		} else {
			loginType();
		}
	}

	/**
	 * 登录类型
	 */
	private void loginType() {
		// The trimmed name is stored before the branch because both paths use it. In user mode the
		// loading dialog is created only when none exists, since doInitOnLoginFailed and
		// loginFinish set it back to null.
		mLoginName = mEtName.getText().toString().trim();
		if (loginByUser) {//用户密码登录
			// 创建获取数据进度条
			if (null == mDialogLogin) {
				mDialogLogin = mController.createLoadingDialog(getString(R.string.login_in));
				mDialogLogin.show();
			}
			mLoginPwd = mEtPwd.getText().toString().trim();
			// 记住用户名
			GlobInfo.setConfigValue(GlobInfo.USER_LOGIN_USER_NAME, mLoginName);
			GlobInfo.setConfigValue(GlobInfo.USER_LOGIN_USER_PWD, mLoginPwd);
			// 登录
			doLoginByUserAndPassword();
		} else {//手机号登录
			GlobInfo.setConfigValue(GlobInfo.USER_LOGIN_PHONE, mLoginName);
			// 去验证
			gotoValidatePhone();
		}
	}

	/**
	 * 登陆Nanogrid
	 */
	private void doLoginByUserAndPassword() {
		// 组装登录参数
		Login paramlogin = new Login();
		paramlogin.setUsername(mLoginName);
		paramlogin.setPassword(mLoginPwd);
		// Type 0 marks a username and password login; loginByWechat sends type 2 through the same
		// loginRequest.
		paramlogin.setType(0);
		//走用户登录流程
		loginRequest(paramlogin);
	}

	private void loginByWechat(UserBean userBean) {
		Login login = new Login();
		//为微信登录的类型
		login.setType(2);
		login.setCity(userBean.getCity());
		login.setCountry(userBean.getCountry());
		login.setNickname(userBean.getNickname());
		login.setProvince(userBean.getProvince());
		// A WeChat sex of 0 maps to 2 and any other value maps to 1.
		login.setSex(userBean.getSex() == 0 ? 2 : 1);
		login.setWechatOpenid(userBean.getId());
		loginRequest(login);
	}

	/**
	 * Adds the request to the shared runningRequestQueue and then starts it. On success the token
	 * and role must be stored before doClientInitRequest, which depends on a logged-in session.
	 */
	protected void loginRequest(Login param) {
		UserLoginRequest userLoginRequest = new UserLoginRequest(param);
		S2iClientManager.runningRequestQueue.add(userLoginRequest);
		userLoginRequest.login(new HttpClientCallback<Login>() {
			@Override
			public void onSuccess(Login login) {
				GlobInfo.setConfigValue(GlobInfo.USER_AUTO_LOGIN, true);

				ObjectMapper testMapper = new ObjectMapper();
				testMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
				GlobInfo.setConfigValue(GlobInfo.USER_TOKEN, login.getToken());
				GlobInfo.setConfigValue(GlobInfo.USER_ROlE, (int) login.getUser().getRole().getId());
				isLogin = true;
				ToastUtil.showToast(getString(R.string.login_success));
				//登录成功之后的请求，登录请求成功才能做的事情
				doClientInitRequest();
			}

			@Override
			public void onFailure(int statusCode, String content) {
				GlobInfo.setConfigValue("thirdPartyLogin",false);
				runOnUiThread(() ->
						// UI线程中创建对话框
						GlobInfo.createLoupeTipDialog(S2iLoginActivity.this,
								getString(R.string.detect_permission_title),
								NetUtil.getHttpStatusCodePromptInfo(statusCode)));
				resetUI();
			}
		});
	}

	/**
	 * All the UI work is posted to the UI thread because network callbacks call this method.
	 */
	protected void resetUI() {
		// 登录失败，恢复登录界面
		runOnUiThread(() -> {
			mEtPwd.setText("");
			mEtPwd.setHint(getString(R.string.enter_pwd));
			doInitOnLoginFailed();
		});
	}

	/**
	 * Strips the display spaces before validation, so "138 1234 5678" is checked and sent as
	 * "13812345678". The stripped value is kept in phoneNumber for the next screen.
	 */
	private void gotoValidatePhone() {
		Login param = new Login();
		phoneNumber = mEtName.getText().toString().trim().replace(" ", "");
		if (!isMobileNO(phoneNumber)) {
			ToastUtil.showToast(getString(R.string.validate_phone));
			return;
		}
		param.setMobileNumber(phoneNumber);
		// 向服务器发送手机号
		getValidateCode(param);
	}

	/**
	 * Only success moves on. A failure shows the status prompt but leaves the entered number in
	 * place.
	 */
	protected void getValidateCode(Login param) {
		UserLoginRequest userLoginRequest = new UserLoginRequest(param);
		S2iClientManager.runningRequestQueue.add(userLoginRequest);
		userLoginRequest.login(new HttpClientCallback<Login>() {
			@Override
			public void onSuccess(Login login) {
				// 跳转
				gotoNextActivity(S2iLoginValidateActivity.class, phoneNumber);
			}

			@Override
			public void onFailure(int statusCode, String content) {
				runOnUiThread(() ->
						// UI线程中创建对话框
						GlobInfo.createLoupeTipDialog(S2iLoginActivity.this,
								getString(R.string.detect_permission_title),
								NetUtil.getHttpStatusCodePromptInfo(statusCode)));
			}
		});
	}

	/**
	 * Forwards the four flags this screen received so the next screen keeps the same return
	 * behavior, and finishes so Back does not return here.
	 */
	protected void gotoNextActivity(Class targetClazz, String phoneNumber) {
		Intent intent = new Intent();
		intent.setClass(this, targetClazz);
		intent.putExtra("fromSetting", fromSetting);
		intent.putExtra("phoneNumber", phoneNumber);
		intent.putExtra("firstLogin", isFirstLogin);
		intent.putExtra("fromServerUrl", fromServerUrl);
		startActivity(intent);
		finish();
	}

	/**
	 * 判断手机格式是否正确
	 */
	public static boolean isMobileNO(String mobile) {
		// Matches exactly 11 digits with one of the listed prefixes. For example, "13812345678"
		// passes through 13[0-9] followed by 8 digits, and "15412345678" fails because 15[^4]
		// excludes 154.
		if (TextUtils.isEmpty(mobile)) {
			return false;
		}
		Pattern p = Pattern.compile("^((13[0-9])|(14[5,7,9])|(15[^4])|(16[0-9])|(18[0-9])|(19[0-9])|(17[0,1,3,5,6,7,8]))\\d{8}$");
		Matcher m = p.matcher(mobile);
		return m.matches();
	}

	/**
	 * 登录失败
	 */
	protected void doInitOnLoginFailed() {
		// Clears the session values stored on success and drops the dialog reference so the next
		// attempt creates a fresh one.
		GlobInfo.setConfigValue(GlobInfo.USER_AUTO_LOGIN, false);
		GlobInfo.setConfigValue(GlobInfo.USER_TOKEN, "");
		GlobInfo.setConfigValue(GlobInfo.USER_ROlE, 0);
		// 登录关闭进度条
		if (null != mDialogLogin) {
			mDialogLogin.dismiss();
			mDialogLogin = null;
		}
		isLogin = false;
	}

	/**
	 * 客户端初始化回调
	 */
	@Override
	public void onSuccess(Object res) {
		// The superclass runs first, then startActivity decides where to go, and loginFinish
		// closes this screen in every case.
		RLog.i(TAG, "Login clientInit成功");
		super.onSuccess(res);
		startActivity();
		loginFinish();
	}

	/**
	 * 客户端初始化回调
	 */
	@Override
	public void onFailure(int statusCode, String error) {
		// Clears the auto-login flag, the token, the role and the third-party flag. resetUI then
		// posts doInitOnLoginFailed, which sets isLogin back to false.
		super.onFailure(statusCode, error);
		GlobInfo.setConfigValue(GlobInfo.USER_AUTO_LOGIN, false);// 关闭自动登录
		GlobInfo.setConfigValue(GlobInfo.USER_TOKEN, null);// 清除用户标识
		GlobInfo.setConfigValue(GlobInfo.USER_ROlE, 0);// 清除用户角色
		GlobInfo.setConfigValue("thirdPartyLogin",false);
		isLogin = true;
		resetUI();
	}

	/**
	 * A login opened from settings or from the server URL screen just closes. Forced, first-time
	 * or OTG-only logins launch the camera module with the sdk flag. In any other case nothing
	 * starts here.
	 */
	protected void startActivity() {
		if (fromSetting || fromServerUrl) {
			finish();
		} else if (Constants.isForceLogin() || isFirstLogin || (Constants.getOtgMode() == Constants.otgMode.ONLY_OTG_MODE)) {
			// 启动扫描模块
			SelvaRaModule.startS2iCamera(sdk);
		}
	}

	/**
	 * 登陆完成
	 */
	protected void loginFinish() {
		isLogin = false;
		// 登录关闭进度条
		if (null != mDialogLogin) {
			mDialogLogin.dismiss();
			mDialogLogin = null;
		}
		this.finish();
	}

	/**
	 * Requests the full permission set through the dispatcher.
	 */
	void getCameraPermission() {
		S2iLoginActivityPermissionsDispatcher.getAllPermissionWithPermissionCheck(this);
	}

	/**
	 * Proceeds straight to the system prompt, so no rationale is shown first.
	 */
	void showCameraRationale(PermissionRequest request) {
		request.proceed();
	}

	void getAllPermission() {

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Passes the results on to the dispatcher, which matches them against its own request
		// codes.
		S2iLoginActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
	}

	void showRationale(PermissionRequest listener) {
		listener.proceed();
	}

	void showPermissionDenied() {

	}

	void showCameraPermissionDenied() {

	}

	/**
	 * Returns true when the permission is not granted yet, so true means it still has to be asked
	 * for.
	 */
	public boolean checkPermission(String permission) {
		return ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * 判断是否所有的权限都已经获得，是返回true，否则返回false
	 */
	private boolean checkAllPermission() {
		// Camera access is checked first, except in OTG-only mode. Storage, location and phone
		// state are checked only when camera is already fine. Each miss starts a request and
		// returns false.
		if (Constants.getOtgMode() != Constants.otgMode.ONLY_OTG_MODE && checkPermission(Manifest.permission.CAMERA)) {
			S2iLoginActivityPermissionsDispatcher.getCameraPermissionWithPermissionCheck(this);
			return false;
		} else if (checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE) ||
				checkPermission(Manifest.permission.ACCESS_FINE_LOCATION) ||
				checkPermission(Manifest.permission.READ_PHONE_STATE)) {
			S2iLoginActivityPermissionsDispatcher.getAllPermissionWithPermissionCheck(this);
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.slide_login_btn_login) {
			// 隐藏键盘
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (null != inputMethodManager) {
				// The button's window token is used to hide the keyboard before the login starts.
				inputMethodManager.hideSoftInputFromWindow(mBtnLogin.getWindowToken(), 0);
			}

			login();
		} else if (id == R.id.navigation_btn_back) {
			finish();
		} else if (id == R.id.slide_login_img_username) {
			mEtName.setText("");
			if (loginByUser) {
				mEtName.setHint(R.string.enter_name);
			} else {
				mEtName.setHint(R.string.input_phone);
			}
		} else if (id == R.id.slide_login_img_pwd) {
			// Flips the plain-text flag and re-applies the field's transformation and icon.
			showPassword = showPassword ? false : true;
			setPasswordUI();
		} else if (id == R.id.change_login_mode) {
			// A mode switch is saved to config and redraws the form with false, so the remembered
			// value of the other mode is kept.
			loginByUser = loginByUser ? false : true;
			showPassword = false;
			GlobInfo.setConfigValue("loginByUser", loginByUser);
			initPhoneLogin(false);
		} else if (id == R.id.pwd_delete) {
			mEtPwd.setText("");
			mEtPwd.setHint(getString(R.string.enter_pwd));
			showPassword = false;
			// Clearing the password also resets the toggle to hidden and shows the hidden icon.
			mShowPwd.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_hide));
		} else if (id == R.id.ib_login_wechat) {
			LoginUtil.getInstance().login(this, 0);
		}
	}

	/**
	 * Changing the transformation moves the cursor, so it is placed back at the end of the text.
	 */
	private void setPasswordUI() {
		// 判断密码框是否显示
		if (showPassword) {
			mEtPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			mShowPwd.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_display));
		} else {
			mEtPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
			mShowPwd.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_hide));
		}
		mEtPwd.setSelection(mEtPwd.getText().length());
	}

	/**
	 * 监听回退键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Held-key repeats are ignored, so only the first Back event counts.
				if (event.getRepeatCount() != 0) {
					break;
				}
				// Forced, first-time and server-URL logins cannot simply go back. The module exits
				// when sdk is true; otherwise a double press is needed. Those branches return
				// false and do not consume the event.
				if (Constants.isForceLogin() || isFirstLogin|| fromServerUrl) {
					// 第一次登录退出方式
					if (sdk) {
						S2iClientManager.exitModule();
						finish();
					} else {
						exitBy2Click();
					}
				} else {
					finish();
					return true;
				}
				break;
			default:
				break;
		}
		return false;
	}

	/**
	 * 双击退出函数
	 */
	protected void exitBy2Click() {
		if (!isExit) {
			isExit = true; // 准备退出
			ToastUtil.showToast(getString(R.string.msg_exit));
			// 利用Timer延迟更改状态
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
					timer.cancel();
				}
			}, 2000); // 如果2秒钟内没有按下返回键，则取消退出状态
		} else {
			S2iClientManager.exit();
			System.exit(0);
			this.finish();
		}
	}

	/****************** 测试用自动登录 ********************************/
	private void autoLogin() {
		// Fills the stored auto-login credentials and clicks the button, which runs the normal
		// onClick login path.
		mEtName.setText(GlobInfo.getAutoLoginName(this));
		mEtPwd.setText(GlobInfo.getAutoLoginPassword(this));
		mBtnLogin.performClick();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mDialogLogin != null && mDialogLogin.isShowing()) {
			mDialogLogin.dismiss();
		}
		// Removes the layout listener and takes this screen's WeChat listener off the LoginUtil
		// singleton, so neither keeps a reference to the destroyed activity.
		getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
		LoginUtil.getInstance().removeListener(wechatListener);
	}
}
