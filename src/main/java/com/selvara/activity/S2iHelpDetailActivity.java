/*
 * Shows one of two help slideshows, chosen by the "help" extra. When the "fromCamera" extra equals
 * "fromCamera", the title bar is hidden instead of being given a title.
 */
package com.selvara.activity;

import android.os.Bundle;
import android.view.View;

import com.S2i.s2i.R;
import com.selvara.view.AngleHelpSlideShowView;
import com.selvara.view.BaseHelpSlideShowView;

public class S2iHelpDetailActivity extends AbsBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_s2i_help_detail);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void init() {
        // 默认顶部
        enableBackBtn();

        // 帮助画面：两个
        BaseHelpSlideShowView baseHelpV = findViewById(R.id.c_AngleView);
        // The variables cross the ids: baseHelpV holds the view with id c_AngleView and angleHelpV
        // holds c_BaseView. So "1" shows c_AngleView and "2" shows c_BaseView.
        AngleHelpSlideShowView angleHelpV = findViewById(R.id.c_BaseView);

        String helpDetail = getIntent().getStringExtra("help");
        // 从相机页面点进来的
        String fromCamera = getIntent().getStringExtra("fromCamera");

        // A missing or unknown "help" value leaves both views at their layout visibility and sets
        // no title.
        if (helpDetail != null && helpDetail.equals("1")) {
            // 微小模态介绍
            if ("fromCamera".equals(fromCamera)) {
                // INVISIBLE hides the title bar but keeps its space in the layout.
                findViewById(R.id.navigation_title_default).setVisibility(View.INVISIBLE);
            } else {
                setCustomTitle(getString(R.string.help_macro_info));
            }
            baseHelpV.setVisibility(baseHelpV.VISIBLE);
        } else if (helpDetail != null && helpDetail.equals("2")) {
            // 放大模态介绍
            if ("fromCamera".equals(fromCamera)) {
                findViewById(R.id.navigation_title_default).setVisibility(View.INVISIBLE);
            } else {
                setCustomTitle(getString(R.string.help_lupe_info));
            }
            angleHelpV.setVisibility(angleHelpV.VISIBLE);
        }
    }
}
