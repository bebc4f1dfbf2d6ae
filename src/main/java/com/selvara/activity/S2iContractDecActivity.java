/*
 * Shows the success screen for a decoded contract. initData reads a DocumentDetail from the intent
 * extra RESULT. initView swaps in the verified-PDF title image and the view-file button text.
 * initContent builds one tab holding a contract history fragment, and that fragment's bundle
 * carries documentDetail, so initData has to have run before initContent. Tapping the detail
 * button opens a PDF preview whose link is the document server, then /documents/download/, then
 * the document id; other clicks go to the parent.
 */
package com.selvara.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.S2i.s2i.R;
import com.selvara.fragment.S2iHistoryInformationContractFragment;
import com.selvara.okhttp.android.base.model.DocumentDetail;
import com.selvara.util.NetUtil;

import java.util.ArrayList;

/**
 * desc : 合同解码成功页
 */
public class S2iContractDecActivity extends S2iNewDecSuccessActivity {
    public static final String RESULT = "pdfDetail";
    private DocumentDetail documentDetail;

    @Override
    protected void initData() {
        super.initData();
        // Null when the launching intent carries no such extra; onClick then ignores the detail
        // button and the fragment receives a null DocumentDetail.
        documentDetail = (DocumentDetail) getIntent().getSerializableExtra(RESULT);
    }

    @Override
    protected void initView() {
        super.initView();
        int id = R.drawable.seg_verified_pdf;
        Drawable drawable = ContextCompat.getDrawable(this, id);
        if (drawable != null) {
            // Width over height as a float, so the title image keeps the drawable's proportions;
            // for example, a 300x400 drawable gives 0.75.
            mTitlePic.setAspectRatio(drawable.getIntrinsicWidth() * 1.0f / drawable.getIntrinsicHeight());
            mTitlePic.setActualImageResource(id);
        }

        btn_detail.setText(R.string.view_e_file);
        btn_detail.setAllCaps(false);
    }

    @Override
    public void onClick(View v) {
        if (v == btn_detail) {
            if (documentDetail != null) {
                //在线预览合同
                startActivity(new Intent(this, S2iPDFPreviewActivity.class)
                        .putExtra("pdfLink", NetUtil.getDocServer() + "/documents/download/"
                                + documentDetail.getId()));
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void initContent() {

        Bundle bundle = new Bundle();
        bundle.putSerializable("NanogridDecoderDto", mNanogridDecoderDto);
        bundle.putSerializable("DocumentDetail", documentDetail);

        //查看防伪信息按钮是根据该产品是否有信息决定的
        if (mNanogridDecoderDto != null) {
            // When mNanogridDecoderDto is null the button keeps whatever visibility it already
            // had.
            if (mNanogridDecoderDto.getNanogrid() != null && mNanogridDecoderDto.getNanogrid().getNanogridProduct() != null)
                btn_detail.setVisibility(View.VISIBLE);
            else
                btn_detail.setVisibility(View.GONE);
        }

        tabIndicators = new ArrayList<>();
        tabFragments = new ArrayList<>();

        tabIndicators.add(getString(R.string.e_file));
        S2iHistoryInformationContractFragment s2iHistoryInformationFragment = S2iHistoryInformationContractFragment.newInstance();
        s2iHistoryInformationFragment.setArguments(bundle);
        s2iHistoryInformationFragment.setOnDetailOpenListener(this);
        tabFragments.add(s2iHistoryInformationFragment);

        setViewPage();
    }

}
