package com.selvara.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.S2i.s2i.R;

/**
 * Information tab of the identity-card result. It shows the card holder's data without the face
 * token that the code carries after "face_token:", and folds the security information (code,
 * date, brand owner) under a check box; opening the fold tells the OnDetailOpenListener.
 */
public class S2iHistoryInformationIdentityCardFragment extends S2iHistoryInformationFragment {
    private static final String FACE_TOKEN_MARK = "face_token:";

    private CheckBox dataStateCheckBox;
    private LinearLayout foldLinearLayout;
    private TextView foldTextView;
    private OnDetailOpenListener listener;

    public static S2iHistoryInformationIdentityCardFragment newInstance() {
        Bundle args = new Bundle();
        S2iHistoryInformationIdentityCardFragment fragment = new S2iHistoryInformationIdentityCardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        dataStateCheckBox = view.findViewById(R.id.cb_new_dec_data);
        foldLinearLayout = view.findViewById(R.id.ll_fold_data);
        foldTextView = view.findViewById(R.id.tv_fold_data);
    }

    @Override
    protected void showParam() {
        super.showParam();
        foldLinearLayout.setVisibility(View.VISIBLE);
        dataStateCheckBox.setVisibility(View.VISIBLE);
        dataStateCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            foldTextView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            if (isChecked && listener != null) {
                listener.onDetailOpen();
            }
        });
    }

    @Override
    protected void showSuccessInfo() {
        // The security information goes into the fold, in place of its own text view.
        foldTextView.setText(formatNanogrid());
        m_ctlSignetGUID.setVisibility(View.GONE);
        showDebugWenli();
    }

    @Override
    protected void showContentSysInfo() {
        if (mNanogridDecoderDto.getNanogrid() != null) {
            String data = mNanogridDecoderDto.getNanogrid().getData();
            if (data != null && data.contains(FACE_TOKEN_MARK)) {
                data = data.substring(0, data.indexOf(FACE_TOKEN_MARK));
            }
            m_strDataContent = TextUtils.isEmpty(data) ? "" : data.trim();
            m_ctlDataContent.setVisibility(View.VISIBLE);
            m_ctlDataContent.setText(m_strDataContent);
        }
    }

    public void setOnDetailOpenListener(OnDetailOpenListener listener) {
        this.listener = listener;
    }
}
