/*
 * Shows a four-box verification-code screen for the phone number held by the parent login
 * activity, and logs in once every box holds a character. Text changes reach focus() through
 * doTextWatcher; focus() moves the cursor to the first empty box or, when all four are filled,
 * joins them into the password of a Login sent with loginRequest. Delete keys and some focus gains
 * call backFocus(), which clears the last filled box. The resend label gets its click listener
 * only when the 60-second countdown finishes.
 */
package com.selvara.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.S2i.s2i.R;
import com.selvara.okhttp.nanogrid.model.Login;
import com.selvara.util.RLog;
import com.selvara.util.ToastUtil;
import com.selvara.util.UIHandler;

public class S2iLoginValidateActivity extends S2iLoginActivity implements View.OnClickListener {

	private static final String TAG = S2iLoginValidateActivity.class.getSimpleName();
	/**
	 * Time in milliseconds of the last box cleared by backFocus. It starts at 0, so the first
	 * clear always passes the 100 ms check.
	 */
	private long endTime;
	private EditText validateCodeOne, validateCodeTwo, validateCodeThree, validateCodeFour;
	private EditText[] allValidateCodeView;
	private TextView showPhoneNum, getValidateCode;
	private CountDownTimer countDownTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so the parent's onCreate already sees it as false.
		activityStarted = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_s2i_login_validate);

		initData();
		initView();
		initViewData();
	}

	/**
	 * Left empty, and the parent implementation is not called, so focus changes of the window do
	 * nothing here.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops onTick and onFinish from touching views of a destroyed activity.
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		super.onDestroy();
	}

	private void initView() {
		enableBackBtn();
		ImageButton btnBack = findViewById(R.id.navigation_btn_back);
		btnBack.setOnClickListener(this);
		setBackButtonColor(0xFF000000);

		showPhoneNum = findViewById(R.id.show_phone_num);
		getValidateCode = findViewById(R.id.get_validate_code);
		validateCodeOne = findViewById(R.id.validate_num_one);
		validateCodeTwo = findViewById(R.id.validate_num_two);
		validateCodeThree = findViewById(R.id.validate_num_three);
		validateCodeFour = findViewById(R.id.validate_num_four);
		// The array order is the fill order: focus() walks it forwards and backFocus() walks it
		// backwards.
		allValidateCodeView = new EditText[] { validateCodeOne, validateCodeTwo, validateCodeThree, validateCodeFour };
	}

	@SuppressLint("SetTextI18n")
	private void initViewData() {
		// phoneNumber must have at least 11 characters or substring throws; for example
		// "13800138000" is shown as "138 0013 8000" after the code_send text.
		showPhoneNum.setText(String.format("%s %s %s %s", getString(R.string.code_send), phoneNumber.substring(0, 3),
				phoneNumber.substring(3, 7), phoneNumber.substring(7, 11)));

		// Runs for 60000 ms and ticks every 1000 ms.
		countDownTimer = new CountDownTimer(60 * 1000, 1000) {

			public void onTick(long millisUntilFinished) {
				// Integer division truncates, so 42800 ms left shows as 42.
				long time = millisUntilFinished / 1000;
				RLog.i(TAG, "time ： " + time);
				getValidateCode.setText(String.format(getString(R.string.re_get_code), time));
			}

			public void onFinish() {
				getValidateCode.setText(getString(R.string.re_get));
				getValidateCode.setOnClickListener(S2iLoginValidateActivity.this);
			}
		}.start();

		validateCodeOne.addTextChangedListener(textWatcher);
		validateCodeOne.setOnKeyListener(keyListener);
		validateCodeOne.setOnFocusChangeListener(focusChangeListener);

		validateCodeTwo.addTextChangedListener(textWatcher);
		validateCodeTwo.setOnKeyListener(keyListener);
		validateCodeTwo.setOnFocusChangeListener(focusChangeListener);

		validateCodeThree.addTextChangedListener(textWatcher);
		validateCodeThree.setOnKeyListener(keyListener);
		validateCodeThree.setOnFocusChangeListener(focusChangeListener);

		validateCodeFour.addTextChangedListener(textWatcher);
		validateCodeFour.setOnKeyListener(keyListener);
		validateCodeFour.setOnFocusChangeListener(focusChangeListener);

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(validateCodeOne, 0);
		}
	}

	@Override
	protected void doTextWatcher(Editable s) {
		focus();
	}

	/**
	 * Returning false lets the box still handle the key itself. A single press delivers both
	 * key-down and key-up here, and backFocus's 100 ms check lets only the first of two close
	 * calls clear a box.
	 */
	private final View.OnKeyListener keyListener = (view, keyCode, event) -> {
		if (keyCode == KeyEvent.KEYCODE_DEL) {
			backFocus();
		}
		return false;
	};

	/**
	 * Filled boxes lose their cursor; the first empty box gets the cursor and focus, and the
	 * method returns. The login below is reached only when no box is empty.
	 */
	private void focus() {
		for (EditText editText : allValidateCodeView) {
			if (editText.getText().length() < 1) {
				editText.setCursorVisible(true);
				editText.requestFocus();
				return;
			} else {
				editText.setCursorVisible(false);
			}
		}

		if (validateCodeFour.getText().length() > 0) {

			// Each box is trimmed and the four are joined in order, for example "1", "2", "3", "4"
			// gives "1234".
			String code = validateCodeOne.getText().toString().trim() + validateCodeTwo.getText().toString().trim()
					+ validateCodeThree.getText().toString().trim() + validateCodeFour.getText().toString().trim();

			Login login = new Login();
			login.setUsername(phoneNumber);
			login.setPassword(code);
			login.setType(1);

			loginRequest(login);
		}
	}

	/**
	 * On gaining focus, backFocus runs only when the box has no pending redraw.
	 */
	private final View.OnFocusChangeListener focusChangeListener = (view, hasFocus) -> {
		if (hasFocus) {
			if (!view.isDirty()) {
				backFocus();
			}
		}
	};

	@Override
	protected void resetUI() {
		// Clears all four boxes on the UIHandler's thread before doInitOnLoginFailed runs.
		UIHandler.getInstance().post(() -> {
			for (EditText code : allValidateCodeView) {
				code.setText("");
			}
			doInitOnLoginFailed();
		});
	}

	/**
	 * Scans from the fourth box back to the first and stops at the first filled one. With "1",
	 * "2", "", "", box two is cleared and focused. If every box is empty, nothing changes.
	 */
	private void backFocus() {
		long time = System.currentTimeMillis();
		for (int i = allValidateCodeView.length - 1; i >= 0; i--) {
			if (allValidateCodeView[i].getText().length() >= 1) {
				if (time - endTime > 100) {
					allValidateCodeView[i].setText("");
					allValidateCodeView[i].setCursorVisible(true);
					allValidateCodeView[i].requestFocus();
					endTime = time;
				}
				break;
			}
		}
	}

	@Override
	@SuppressLint("NonConstantResourceId")
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.navigation_btn_back:
				// Uses super because this class overrides gotoNextActivity to stay on this screen.
				super.gotoNextActivity(S2iLoginActivity.class, phoneNumber);
				break;
			case R.id.get_validate_code:
				// A dialog is created only if none is open; the gotoNextActivity override below
				// dismisses it.
				if (mDialogLogin == null) {
					mDialogLogin = mController.createLoadingDialog(getString(R.string.login_in));
					mDialogLogin.show();
				}
				getValidatePhone();
				// After the boxes are cleared, focus() puts the cursor in the first box.
				for (EditText code : allValidateCodeView) {
					code.setText("");
				}
				focus();
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key takes the same path as the navigation button, back to S2iLoginActivity
			// with the phone number.
			findViewById(R.id.navigation_btn_back).callOnClick();
		}
		return false;
	}

	private void getValidatePhone() {
		// The request carries only the mobile number and is sent through the parent's
		// getValidateCode.
		Login login = new Login();
		login.setMobileNumber(phoneNumber);

		getValidateCode(login);
	}

	@Override
	protected void gotoNextActivity(Class onCreateActivity, String phoneNum) {
		ToastUtil.showToast(getString(R.string.sms_send));
		// The code is sent: the loading dialog of the resend click closes.
		runOnUiThread(() -> {
			if (mDialogLogin != null) {
				mDialogLogin.dismiss();
				mDialogLogin = null;
			}
		});
	}
}
