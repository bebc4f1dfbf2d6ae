/*
 * Privacy consent screen. It shows scrollable center text and a bottom sentence in which two
 * ranges are colored red and made clickable. Each range opens OemWebViewActivity with its own
 * title and URL. Agree saves PRIVACY_AGREE_FIRST as false and opens S2iMainActivity. Cancel only
 * shows a dialog that cannot be dismissed by outside touch or Back, and every key press is
 * swallowed, so this screen offers no key-based way out.
 */
package com.selvara.s2ioem.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.githang.statusbar.StatusBarCompat;
import com.selvara.s2ioem.R;
import com.selvara.util.GlobInfo;
import com.selvara.util.LanguageUtil;

public class S2iPrivacyActivity extends Activity implements View.OnClickListener {
    // 底部提示文本
    private TextView bottomTextView;
    //自定义标题
    private String customTitle;
    //自定义URL
    private String customUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, Color.WHITE);
        setContentView(R.layout.activity_privacy);
        initView();
        // initData must run after initView, because setTextViewSpan writes into bottomTextView,
        // which initView assigns.
        initData();
    }

    private void initView() {
        Button btnAgree = findViewById(R.id.btn_privacy_agree);
        Button btnCancel = findViewById(R.id.btn_privacy_cancel);
        btnAgree.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(GlobInfo.getThemeColor(this))));
        btnAgree.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        TextView centerTextView = findViewById(R.id.tv_privacy_center_text);
        bottomTextView = findViewById(R.id.tv_privacy_bottom_text);
        centerTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    private void initData() {
        //底部提示语
        String textBottom = getString(R.string.privacy_bottom);

        int privacyFirstStartIndex;
        int privacyFirstEndIndex;
        int privacyEndStartIndex;
        int privacyEndEndIndex;

        if (LanguageUtil.isCurrentChinese()) {
            // In Chinese, the first range runs from the first 《 through the first 》, and the
            // second from the last 《 through the last 》. The + 1 makes the exclusive end include
            // the closing bracket. With brackets at 3 and 8, the span covers 3 to 9. With only one
            // bracket pair, both ranges are the same.
            privacyFirstStartIndex = textBottom.indexOf("《");
            privacyFirstEndIndex = textBottom.indexOf("》") + 1;
            privacyEndStartIndex = textBottom.lastIndexOf("《");
            privacyEndEndIndex = textBottom.lastIndexOf("》") + 1;
        } else {
            //非中文处理
            String privacy = getString(R.string.privacy);
            String userAgreement = getString(R.string.user_agreement);
            // Both resource strings must appear in the bottom text, because indexOf gives -1 for a
            // missing one and the span offsets come straight from it. The first occurrence is
            // used. For example, a match at 20 with length 14 spans 20 to 34.
            privacyFirstStartIndex = textBottom.indexOf(privacy);
            privacyEndStartIndex = textBottom.indexOf(userAgreement);
            privacyFirstEndIndex = privacyFirstStartIndex + privacy.length();
            privacyEndEndIndex = privacyEndStartIndex + userAgreement.length();
        }
        // Arguments go in the order first start, second start, first end, second end, to match
        // setTextViewSpan's parameters rather than start and end pairs.
        setTextViewSpan(textBottom, privacyFirstStartIndex, privacyEndStartIndex, privacyFirstEndIndex, privacyEndEndIndex);
    }

    //设置底部文本颜色
    private void setTextViewSpan(String textBottom, int privacyFirstStartIndex,
                                 int privacyEndStartIndex, int privacyFirstEndIndex, int privacyEndEndIndex) {

        ForegroundColorSpan foregroundColorSpanFirst = new ForegroundColorSpan(Color.RED);
        ForegroundColorSpan foregroundColorSpanSecond = new ForegroundColorSpan(Color.RED);
        // This span covers the second range and opens the user agreement. clickableSpanFirst below
        // covers the first range and opens the privacy page.
        ClickableSpan clickableSpanEnd = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.clearShadowLayer();
                //去掉下划线
                ds.setUnderlineText(false);
            }

            // Both fields must be set before gotoWebView reads them. Each handler overwrites both,
            // so a value never carries over from the other link.
            @Override
            public void onClick(View widget) {
                // 设置自定义标题
                customTitle = getString(R.string.user_agreement);
                // 设置URL
                customUrl = GlobInfo.getUserAgreement(S2iPrivacyActivity.this);
                //跳转到WebViewActivity
                gotoWebView();
            }
        };

        ClickableSpan clickableSpanFirst = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.clearShadowLayer();//去掉链接文字投影
                ds.setUnderlineText(false); //去掉下划线
            }

            @Override
            public void onClick(View widget) {
                // 设置自定义标题
                customTitle = getString(R.string.privacy_title);
                // 设置URL
                customUrl = GlobInfo.getPrivacyUrl(S2iPrivacyActivity.this);
                //跳转到WebViewActivity
                gotoWebView();
            }
        };

        SpannableString spannedString = new SpannableString(textBottom);
        // A SpannableString's text cannot change, so the EXCLUSIVE and INCLUSIVE flags only mark
        // the ranges here.
        spannedString.setSpan(clickableSpanFirst, privacyFirstStartIndex, privacyFirstEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannedString.setSpan(clickableSpanEnd, privacyEndStartIndex, privacyEndEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannedString.setSpan(foregroundColorSpanFirst, privacyFirstStartIndex, privacyFirstEndIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannedString.setSpan(foregroundColorSpanSecond, privacyEndStartIndex, privacyEndEndIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        bottomTextView.setHighlightColor(getResources().getColor(android.R.color.transparent)); //设置点击后的颜色为透明
        // Without LinkMovementMethod, taps never reach the ClickableSpan onClick handlers.
        bottomTextView.setMovementMethod(LinkMovementMethod.getInstance());
        bottomTextView.setText(spannedString);
    }

    //跳转到自定义的WebView
    private void gotoWebView() {
        Intent intent = new Intent(this, OemWebViewActivity.class);
        intent.putExtra("custom_title", customTitle);
        intent.putExtra("custom_url", customUrl);
        startActivity(intent);
    }


    // 拦截
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key, Back included, is consumed with no default handling, so Back does not close
        // this screen.
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_privacy_agree) {
            //隐私修改标志
            GlobInfo.setConfigValue(GlobInfo.PRIVACY_AGREE_FIRST, false);
            startActivity(new Intent(S2iPrivacyActivity.this, S2iMainActivity.class));
            // Finishing keeps the consent screen out of the back stack.
            finish();
        } else if (v.getId() == R.id.btn_privacy_cancel) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.dialog_uvc);
            builder.setMessage(getString(R.string.privacy_tip))
                    .setCancelable(false)
                    .setPositiveButton(R.string.read_know, null);
            AlertDialog alert = builder.create();
            alert.show();
            // getButton is called after show(), since the dialog's buttons exist only once it has
            // been shown.
            Button button = alert.getButton(AlertDialog.BUTTON_POSITIVE);
            button.setTextColor(Color.parseColor(GlobInfo.getThemeColor(this)));
        }
    }
}
