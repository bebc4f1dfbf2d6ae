/*
 * Success screen for anti-diversion checks: after the base success message it writes a pass or
 * fail line and the province and city of this decode into the trace text view, then shows it.
 */
package com.selvara.activity;

import android.view.View;
import android.widget.TextView;

import com.S2i.s2i.R;

/**
 * @fun 防窜货解码成功页面
 */
public class S2iNewDecTraceActivity extends S2iNewDecSuccessActivity {
    private TextView traceTextView;

    @Override
    protected void initView() {
        super.initView();
        traceTextView = findViewById(R.id.tv_trace_result);
    }

    @Override
    protected void showSuccessSystemMsg() {
        super.showSuccessSystemMsg();
        // Only a code of exactly 1 counts as a pass; a null dto or any other code shows the
        // failure text.
        if (mNanogridDecoderDto != null && mNanogridDecoderDto.getTraceNumberTransregionalCode() == 1) {
            traceTextView.setText("防窜货验证通过");
        } else {
            traceTextView.setText("防窜货验证未通过");
        }
        traceTextView.append("\n");
        traceTextView.append("本次解码地点");
        if (mNanogridDecoderDto != null) {
            traceTextView.append(mNanogridDecoderDto.getProvince());
            traceTextView.append(mNanogridDecoderDto.getCity());
        }
        traceTextView.setVisibility(View.VISIBLE);
        m_ctlSystemMessage.setVisibility(View.VISIBLE);
    }
}
