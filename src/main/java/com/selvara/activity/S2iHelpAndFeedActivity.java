/*
 * About screen that shows the app version and opens the contact or help screens from its rows.
 */
package com.selvara.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.S2i.s2i.R;

public class S2iHelpAndFeedActivity extends AbsBaseActivity implements View.OnClickListener {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_s2i_help_and_feed);
    init();
  }

  /**
   * 初始化
   */
  private void init() {
    //顶部标题
    setCustomTitle(getResources().getText(R.string.settings_about).toString());
    enableBackBtn();

    findViewById(R.id.tv_lianxiwomen).setOnClickListener(this);
    findViewById(R.id.tv_tousujianyi).setOnClickListener(this);
    findViewById(R.id.tv_help).setOnClickListener(this);

    //设置version
    try {
      // Flag 0 requests the basic package info, which already carries versionName and versionCode.
      PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
      String currentVersionName = packageInfo.versionName;
      Integer currentVersionCode = packageInfo.versionCode;

      TextView version = findViewById(R.id.versionTextView);
      // The order is label, version name, version code. For example, label "Version", name "2.1.0"
      // and code 21 give "Version 2.1.0 (21)".
      final String format = "%s %s (%s)";

      version.setText(String.format(format,
          getResources().getText(R.string.version).toString(),
          currentVersionName,
          currentVersionCode.toString()));

    } catch (Exception e) {
      // If the package lookup fails, the error is printed and the version text keeps its layout
      // default.
      e.printStackTrace();
    }
  }


  @Override
  public void onClick(View v) {

      if (v.getId() == R.id.tv_lianxiwomen) {
        Intent intent = new Intent(this, S2iContactActivity.class);
        startActivity(intent);
      } else if (v.getId() == R.id.tv_help) {
        Intent intent = new Intent(this, S2iHelpActivity.class);
        startActivity(intent);
      }
  }
}
