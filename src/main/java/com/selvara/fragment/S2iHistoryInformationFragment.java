/*
 * Shows the details of one decode result passed in through the fragment arguments. onCreateView
 * reads the serialized NanogridDecodersResponseModel, inflates the layout, binds the views in
 * initView and then fills them in showParam. showParam writes the unique-number, date and brand
 * block and the decoded data text, then tints both section titles and their icons with the app
 * theme colour. The derived strings (global serial number, brand name, marketing URL) are stored
 * in fields as a side effect of formatNanogrid.
 */
package com.selvara.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;

import com.S2i.s2i.R;
import com.selvara.main.S2iClientManager;
import com.selvara.okhttp.nanogrid.model.NanogridDecodersResponseModel;
import com.selvara.okhttp.nanogrid.model.NanogridProduct;
import com.selvara.util.Constants;
import com.selvara.util.GlobInfo;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class S2iHistoryInformationFragment extends Fragment {

    /**
     * 系统信息文本
     */
    protected TextView m_ctlSystemText;
    /**
     * 扫描的数据
     */
    protected TextView m_ctlDataContent;
    /**
     * 唯一编码
     */
    protected TextView m_ctlSignetGUID;
    /**
     * 成功后的防护标签
     */
    protected TextView m_ctlProtectTitle;
    /**
     * 防护数据内容
     */
    protected LinearLayout m_ctlProtectedContent;
    /**
     * 扫描到的数据内容
     */
    protected LinearLayout m_ctlShuJuContent;
    /**
     * 绿狗子
     */
    protected TextView mIconData;

    /**
     * 扫描到的数据
     */
    protected String m_strDataContent;

    /**
     * 唯一编码
     */
    protected String m_strSignetGuid;
    /**
     * 品牌商
     */
    protected String m_strBrandOwnerName;

    /**
     * 产品广告url
     */
    protected String m_strProductAd;

    /**
     * Decode result shown by this fragment; set in onCreateView and read by formatNanogrid,
     * showDebugWenli and showContentSysInfo, so it has to be present before showParam runs.
     */
    protected NanogridDecodersResponseModel mNanogridDecoderDto;

    /**
     * 写字的界面
     */
    protected LinearLayout m_ctlWriteContent;

    /**
     * Strings start empty so that fields read before formatNanogrid runs, or when the result has
     * no nanogrid, hold empty text rather than null.
     */
    public S2iHistoryInformationFragment() {
        m_strDataContent = "";
        m_strSignetGuid = "";
        m_strBrandOwnerName = "";
        m_strProductAd = "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // Expects the arguments to carry the serialized result under this exact key before the
        // view is created.
        mNanogridDecoderDto = (NanogridDecodersResponseModel) bundle.getSerializable("NanogridDecoderDto");
        View view = inflater.inflate(R.layout.fragment_s2i_history_information, null);

        // initView must run first, because showParam writes into the views it looks up.
        initView(view);
        showParam();

        return view;
    }



    protected void initView(View mView) {
        mIconData = mView.findViewById(R.id.new_dec_DataTitle);
        m_ctlDataContent = mView.findViewById(R.id.new_dec_DataContent);
        m_ctlSignetGUID = mView.findViewById(R.id.new_dec_resultNum);
        m_ctlProtectTitle = mView.findViewById(R.id.new_dec_ProtectedTitle);
        m_ctlSystemText = mView.findViewById(R.id.new_dec_systemInfoContent);


        m_ctlShuJuContent = mView.findViewById(R.id.new_dec_ShujuContent);
        m_ctlProtectedContent = mView.findViewById(R.id.new_dec_ProtectedContent);
        m_ctlWriteContent = mView.findViewById(R.id.new_dec_result_llayout_write);
    }

    /**
     * 数据绑定
     */
    protected void showParam() {
        // success 扫描成功后 展示uniqueCode 等数据
        showSuccessInfo();
        showContentSysInfo();

        // Color.parseColor throws IllegalArgumentException on a string it cannot parse; the same
        // colour then tints the text and icon of both titles.
        int themeColor = Color.parseColor(GlobInfo.getThemeColor(S2iClientManager.ThisApplication));
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.seg_message_green);
        // Fails at once with NullPointerException if the drawable resource cannot be loaded,
        // before it is wrapped.
        Objects.requireNonNull(drawable);
        // mutate gives this drawable its own state, so the tint does not change other users of the
        // same resource.
        Drawable wrap = DrawableCompat.wrap(drawable).mutate();
        DrawableCompat.setTint(wrap, themeColor);
        // setCompoundDrawables, unlike the WithIntrinsicBounds variant, draws nothing without
        // bounds, so they are set to the drawable's minimum size.
        wrap.setBounds(0, 0, wrap.getMinimumWidth(), wrap.getMinimumHeight());

        m_ctlProtectTitle.setTextColor(themeColor);
        m_ctlProtectTitle.setCompoundDrawables(wrap, null, null, null);


        mIconData.setTextColor(themeColor);
        mIconData.setCompoundDrawables(wrap, null, null, null);


        mIconData.setVisibility(View.VISIBLE);

    }

    /**
     * 展示扫码成功后的数据
     */
    protected void showSuccessInfo() {

        // formatNanogrid also fills m_strSignetGuid, m_strBrandOwnerName and m_strProductAd while
        // it builds this text.
        m_ctlSignetGUID.setText(formatNanogrid());

        showDebugWenli();
    }


    /**
     * Builds three lines, each a string-resource label followed by the global serial number, the
     * date as yyyy-MM-dd, and the brand owner name. Returns an empty string and leaves the fields
     * unchanged when the result has no nanogrid. getString needs the fragment attached.
     */
    protected String formatNanogrid() {
        if (mNanogridDecoderDto.getNanogrid() == null)
            return "";

        Integer clientId = mNanogridDecoderDto.getNanogrid().getClientId();
        Integer serialNumber = mNanogridDecoderDto.getNanogrid().getSerialNumber();
        Integer productId = mNanogridDecoderDto.getNanogrid().getProductId();


        m_strBrandOwnerName = mNanogridDecoderDto.getNanogrid().getBrandOwnerName();



        // Date.getTime gives milliseconds since the epoch, the unit new Date takes below.
        final long secTimestamp = mNanogridDecoderDto.getNanogrid().getTimestamp().getTime();

            NanogridProduct nanogridProduct = mNanogridDecoderDto.getNanogrid().getNanogridProduct();
        // The marketing URL is overwritten only when a product is attached; otherwise it keeps its
        // earlier value.
        if (nanogridProduct != null)
        m_strProductAd =  nanogridProduct.getMarketingUrl();

        // Formats in the device's default time zone and locale, so the same instant can show a
        // different day on differently configured devices.
        String sTimestamp = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(secTimestamp));
        // Composed by Constants from the client id, serial number and product id read above.
        m_strSignetGuid = Constants.getGlobalSerialNumber(clientId, serialNumber, productId);


        StringBuilder builder = new StringBuilder();
        builder.append(getString(R.string.result_secured_unique_num)).append(m_strSignetGuid).append("\n");
        builder.append(getString(R.string.result_secured_date)).append(sTimestamp).append("\n");
        builder.append(getString(R.string.result_secured_company)).append(m_strBrandOwnerName);
        return builder.toString();
    }

    /**
     * 调试信息，此处信息可以根据实际项目情况，编写需要展示的debug信息在 output 内
     */
    protected void showDebugWenli() {
        // Quality gets two decimals and the epic value three, e.g. 0.5 becomes 0.50 and 1.2346
        // becomes 1.235.
        DecimalFormat df = new DecimalFormat("#0.00");
        DecimalFormat df_3 = new DecimalFormat("#0.000");
        // Parts are joined with a trailing underscore each; the epic value is added only when an
        // epic success flag is present, the sample name and serial only when non-empty. Example:
        // quality 0.5, count 12, no epic data gives 0.50_12_.
        String output = df.format(mNanogridDecoderDto.getImageQuality()) + "_";
        output += mNanogridDecoderDto.getNanoCount() + "_";
        if (mNanogridDecoderDto.getEpicSuccess() != null)
            output += df_3.format(mNanogridDecoderDto.getEpicValue()) + "_";
        if (!TextUtils.isEmpty(mNanogridDecoderDto.getDebugEpicSampleName()))
            output += mNanogridDecoderDto.getDebugEpicSampleName() + "_";
        if (!TextUtils.isEmpty(mNanogridDecoderDto.getDebugEpicSampleSerialNumber()))
            output += mNanogridDecoderDto.getDebugEpicSampleSerialNumber() + "_";

        if (mNanogridDecoderDto.getEpicSuccess() != null && mNanogridDecoderDto.getEpicSuccess() != 0) {
        }


    }


    /**
     * Data text is set and made visible only when the result has a nanogrid; otherwise the view
     * keeps its layout defaults.
     */
    protected void showContentSysInfo() {
        if (mNanogridDecoderDto.getNanogrid() != null) {
            m_strDataContent = mNanogridDecoderDto.getNanogrid().getData();
            m_ctlDataContent.setVisibility(View.VISIBLE);
            m_ctlDataContent.setText(m_strDataContent);
        }
    }


    /**
     * Returns the fragment with an empty argument Bundle; onCreateView reads NanogridDecoderDto
     * from these arguments, so that entry has to be put in before the view is created.
     */
    public static S2iHistoryInformationFragment newInstance() {

        Bundle args = new Bundle();
        S2iHistoryInformationFragment fragment = new S2iHistoryInformationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public interface OnDetailOpenListener {
        void onDetailOpen();
    }

    /**
     * Language is applied to the context before super.onAttach, so the setting is in place before
     * the fragment attaches.
     */
    @Override
    public void onAttach(Context context) {
        GlobInfo.setLanguage(context);
        super.onAttach(context);
    }
}
