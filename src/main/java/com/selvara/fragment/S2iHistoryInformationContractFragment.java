/*
 * Shows a contract document in the history detail layout by extending
 * S2iHistoryInformationFragment. When the arguments hold a DocumentDetail under "DocumentDetail",
 * the formatting hooks show the file name, encoded text, remark and creation time, together with
 * the user's company and email. The base nanogrid text moves into a folded view that a checkbox
 * opens, and the registered listener is told when it opens. Without a detail, both hooks fall back
 * to the base behavior. newInstance attaches an empty bundle, so the detail has to be added to the
 * arguments before onCreateView for the contract layout to apply.
 */
package com.selvara.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.S2i.s2i.R;
import com.selvara.okhttp.android.base.model.DocumentDetail;
import com.selvara.okhttp.android.base.model.DocumentRole;
import com.selvara.util.DensityUtil;
import com.selvara.util.GlobInfo;
import com.selvara.util.TimeUtil;

/**
 * @Description: 合同信息的展示Fragment，继承自S2iHistoryInformationFragment
 */
public class S2iHistoryInformationContractFragment extends S2iHistoryInformationFragment {
    private DocumentDetail bto;
    private CheckBox dataStateCheckBox;
    private LinearLayout foldLinearLayout;
    private TextView foldTextView;
    private OnDetailOpenListener listener;

    public static S2iHistoryInformationContractFragment newInstance() {
        Bundle args = new Bundle();
        S2iHistoryInformationContractFragment fragment = new S2iHistoryInformationContractFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // bto is set before the base onCreateView runs, so the overridden hooks see the detail as
        // soon as the view is built.
        if (getArguments()!=null){
            bto= (DocumentDetail) getArguments().getSerializable("DocumentDetail");
        }
        return super.onCreateView(inflater,container,savedInstanceState);
    }

    @Override
    protected void initView(View view) {
        // The base views are found first; the fold views are looked up afterwards, and
        // formatNanogrid relies on foldTextView being set here.
        super.initView(view);
        dataStateCheckBox=view.findViewById(R.id.cb_new_dec_data);
        foldLinearLayout=view.findViewById(R.id.ll_fold_data);
        foldTextView=view.findViewById(R.id.tv_fold_data);
    }

    @Override
    protected void showParam() {
        super.showParam();
        m_ctlProtectTitle.setText(R.string.contract_title_info);
        mIconData.setText(R.string.contract_user_info);
        // Adds 8dp, converted to pixels, as extra line spacing with a multiplier of 1.0, the same
        // on all three text views.
        m_ctlSignetGUID.setLineSpacing(DensityUtil.dip2px(requireContext(),8),1.0f);
        m_ctlDataContent.setLineSpacing(DensityUtil.dip2px(requireContext(),8),1.0f);
        foldTextView.setLineSpacing(DensityUtil.dip2px(requireContext(),8),1.0f);
        foldLinearLayout.setVisibility(View.VISIBLE);
        dataStateCheckBox.setVisibility(View.VISIBLE);
        // Checking the box shows the folded text and unchecking hides it; the listener fires only
        // on opening, and only if one was set.
        dataStateCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            foldTextView.setVisibility(isChecked?View.VISIBLE:View.GONE);
            if (isChecked && listener!=null){
                listener.onDetailOpen();
            }
        });

    }

    @Override
    protected String formatNanogrid() {
        if (bto==null) {
            return super.formatNanogrid();
        }else {
            // The base formatted text goes into the folded view instead of being returned, so it
            // appears only after the user opens it.
            foldTextView.setText(super.formatNanogrid());
            StringBuilder formatSb = new StringBuilder();
            String fName = bto.getFileName();
            // Shows the name only from index 36 onward: a 40-character name shows its last 4
            // characters, and a name of 36 characters or fewer is left out entirely.
            if (!TextUtils.isEmpty(fName) && fName.length() > 36) {
                formatSb.append("文档名称：").append(bto.getFileName().substring(36));
            }
            String dataText = bto.getEncodeText();
            if (!TextUtils.isEmpty(dataText)) {
                formatSb.append("\n码内数据：").append(dataText);
            }
            String description = bto.getDescription();
            // The remark line is always added, with a fixed placeholder when the description is
            // empty.
            formatSb.append("\n备        注：").append(TextUtils.isEmpty(description) ? "无" : description);
            // The creation-time line is added only when TimeUtil returns non-empty text.
            String createTimeString = TimeUtil.switchCreateTime(bto.getCreateTime());
            if (!TextUtils.isEmpty(createTimeString)) {
                formatSb.append("\n创建时间：").append(createTimeString);
            }
            return formatSb.toString();
        }
    }

    @Override
    protected void showContentSysInfo() {
        if (bto==null){
            super.showContentSysInfo();
        }else {
            // With no user, m_ctlDataContent is neither filled nor made visible here.
            DocumentRole user = bto.getUser();
            if (user!=null){
                StringBuffer stringBuffer=new StringBuffer();
                String nanogridComponyName=user.getCompanyName();
                if (!TextUtils.isEmpty(nanogridComponyName)){
                    stringBuffer.append("公司名称：");
                    stringBuffer.append(nanogridComponyName);
                }
                String mail = user.getEmail();
                // The email line starts with a newline even when no company line came before it,
                // so the text then begins with a blank line.
                if (!TextUtils.isEmpty(mail)){
                    stringBuffer.append("\n邮        箱：");
                    stringBuffer.append(mail);
                }
                m_ctlDataContent.setText(stringBuffer);
                m_ctlDataContent.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setOnDetailOpenListener(OnDetailOpenListener listener){
        this.listener=listener;
    }

    @Override
    public void onAttach(Context context) {
        // The language is applied to the context before the base onAttach runs.
        GlobInfo.setLanguage(context);
        super.onAttach(context);
    }
}
