/*
 * Contact screen that lists phone, website and email entries in the theme colour. Each row is
 * clickable: the phone row opens the dialer with the number from string resources, and the email
 * row opens a mail composer addressed from string resources. Both the website row and the website
 * text itself open S2iWebViewActivity with the displayed text as the URL. Each of the three text
 * views also gets an S2iNoUnderlineSpan over its whole text when that text is Spannable.
 */
package com.selvara.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.Spanned;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.S2i.s2i.R;
import com.selvara.util.GlobInfo;
import com.selvara.util.S2iNoUnderlineSpan;
import com.selvara.util.ToastUtil;

public class S2iContactActivity extends AbsBaseActivity implements View.OnClickListener {

    /**
     * Kept as a field because both website click handlers read its current text as the URL.
     */
    private TextView mWebSite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_s2i_contact_us);
        init();
    }

    private void init() {
        setCustomTitle(getString(R.string.contact));
        enableBackBtn();
        TextView tv_phone = findViewById(R.id.tv_phone);
        mWebSite = findViewById(R.id.tv_website);
        TextView tv_email = findViewById(R.id.tv_email);
        LinearLayout ll_phone = findViewById(R.id.ll_phone);
        LinearLayout ll_website = findViewById(R.id.ll_website);
        LinearLayout ll_email = findViewById(R.id.ll_email);
        ll_phone.setOnClickListener(this);
        ll_website.setOnClickListener(this);
        ll_email.setOnClickListener(this);
        // The theme colour is fetched and parsed again for each of the six calls; Color.parseColor
        // throws IllegalArgumentException if the value is not a valid colour string.
        tv_phone.setTextColor(Color.parseColor(GlobInfo.getThemeColor(this)));
        mWebSite.setTextColor(Color.parseColor(GlobInfo.getThemeColor(this)));
        tv_email.setTextColor(Color.parseColor(GlobInfo.getThemeColor(this)));
        tv_phone.setLinkTextColor(Color.parseColor(GlobInfo.getThemeColor(this)));
        mWebSite.setLinkTextColor(Color.parseColor(GlobInfo.getThemeColor(this)));
        tv_email.setLinkTextColor(Color.parseColor(GlobInfo.getThemeColor(this)));
        // Does the same as the ll_website branch of onClick; the text goes in as a CharSequence
        // extra rather than a String.
        mWebSite.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.putExtra("webSiteUrl", mWebSite.getText());
            intent.setClass(S2iContactActivity.this, S2iWebViewActivity.class);
            startActivity(intent);
        });

        // One span instance is attached to each of the three texts; text that is not Spannable is
        // left unchanged.
        S2iNoUnderlineSpan span = new S2iNoUnderlineSpan();
        if (tv_phone.getText() instanceof Spannable){
            Spannable s = (Spannable)tv_phone.getText();
            // SPAN_INCLUSIVE_EXCLUSIVE over 0 to length covers the whole current text; text later
            // inserted at the start would be covered, text at the end would not.
            s.setSpan(span, 0, s.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        if (mWebSite.getText() instanceof Spannable){
            Spannable s = (Spannable)mWebSite.getText();
            s.setSpan(span, 0, s.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        if (tv_email.getText() instanceof Spannable){
            Spannable s = (Spannable)tv_email.getText();
            s.setSpan(span, 0, s.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
    }

    @Override
    public void onClick(View v) {
        // Ids are compared in an if chain, so clicks from any other view do nothing.
        if(v.getId() ==R.id.ll_phone){
            // ACTION_DIAL only fills in the number in a dialer; it places no call and needs no
            // call permission.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            Uri data = Uri.parse("tel:"+getString(R.string.contact_tel_num));
            intent.setData(data);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No dialer app on this device; the number stays visible on screen.
            }
        }else if(v.getId() ==R.id.ll_website){
            Intent intent = new Intent();
            intent.putExtra("webSiteUrl", mWebSite.getText());
            intent.setClass(S2iContactActivity.this, S2iWebViewActivity.class);
            startActivity(intent);
        }else if(v.getId() ==R.id.ll_email){
            // If no app handles mailto, a no_mail toast is shown instead; the subject and body are
            // sent empty.
            try {
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:" + getString(R.string.contact_email_addr)));
                intent.putExtra(Intent.EXTRA_SUBJECT, "");
                intent.putExtra(Intent.EXTRA_TEXT, "");
                startActivity(intent);
            }catch (ActivityNotFoundException e) {
                ToastUtil.showToast(R.string.no_mail);
            }
        }


    }
}
