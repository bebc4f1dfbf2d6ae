package com.selvara.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.S2i.s2i.R;
import com.selvara.okhttp.nanogrid.model.DecodeInfo;
import com.selvara.okhttp.nanogrid.model.DecodeRecord;
import com.selvara.okhttp.nanogrid.model.NanogridDecodersResponseModel;
import com.selvara.okhttp.nanogrid.model.NanogridProduct;
import com.selvara.util.GlobInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Records tab of the success screen, shown when the product counts its decodes. It reads the
 * decoder result from the argument "NanogridDecoderDto" and lists the decode count, the server's
 * decode message and every decode (time and place), newest first. Views are built in code.
 */
public class S2iHistoryRecordsFragment extends Fragment {

    private NanogridDecodersResponseModel mNanogridDecoderDto;

    public static S2iHistoryRecordsFragment newInstance() {
        Bundle args = new Bundle();
        S2iHistoryRecordsFragment fragment = new S2iHistoryRecordsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mNanogridDecoderDto = (NanogridDecodersResponseModel) bundle.getSerializable("NanogridDecoderDto");
        }
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dp(16), dp(8), dp(16), dp(8));
        showRecords(root);
        return root;
    }

    private void showRecords(LinearLayout root) {
        DecodeRecord record = mNanogridDecoderDto == null ? null : mNanogridDecoderDto.getDecodeRecord();
        if (record == null) {
            return;
        }
        NanogridProduct product = null;
        if (mNanogridDecoderDto.getNanogrid() != null) {
            product = mNanogridDecoderDto.getNanogrid().getNanogridProduct();
        }
        // Decoded before the product's counting started: not activated yet.
        if (product != null && product.getDecodeCountDate() != null
                && product.getDecodeCountDate().getTime() > mNanogridDecoderDto.getCreateTime()) {
            root.addView(text(getString(R.string.result_active_state), 16, Color.BLACK));
            String date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(product.getDecodeCountDate());
            root.addView(text(getString(R.string.result_active_date, date), 14, Color.GRAY));
            return;
        }

        int times = record.getDecodeCount();
        String countText = times == 1 ? getString(R.string.s2i_first_scan_tip)
                : getString(R.string.result_query_count_sub_describe, times);
        root.addView(text(countText, 16, Color.BLACK));
        if (!TextUtils.isEmpty(record.getDecodeMessage())) {
            root.addView(text(record.getDecodeMessage(), 14, Color.GRAY));
        }

        List<DecodeInfo> infos = new ArrayList<>();
        if (record.getDecodeInfos() != null) {
            for (DecodeInfo info : record.getDecodeInfos()) {
                if (info != null && info.getTime() != null) {
                    infos.add(info);
                }
            }
        }
        Collections.sort(infos, (o1, o2) -> Long.compare(o2.getTime().getTime(), o1.getTime().getTime()));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        for (DecodeInfo info : infos) {
            StringBuilder place = new StringBuilder();
            if (!TextUtils.isEmpty(info.getProvince())) {
                place.append(info.getProvince());
            }
            if (!TextUtils.isEmpty(info.getCity())) {
                place.append(info.getCity());
            }
            TextView row = text(format.format(new Date(info.getTime().getTime())) + "    " + place, 14, Color.DKGRAY);
            row.setPadding(0, dp(8), 0, dp(8));
            root.addView(row);
        }
    }

    private TextView text(String content, int sizeSp, int color) {
        TextView textView = new TextView(requireContext());
        textView.setText(content);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        textView.setTextColor(color);
        textView.setPadding(0, dp(4), 0, dp(4));
        return textView;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    public void onAttach(Context context) {
        GlobInfo.setLanguage(context);
        super.onAttach(context);
    }
}
