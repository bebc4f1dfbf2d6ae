/*
 * Shows, read-only, two sets of detection parameters in two text views: the OpenCV defaults, and
 * the Slavi parameters built from a crop rectangle. Each set is formatted with String.format as
 * one name:value pair per line, in the device's default locale, so decimal separators follow the
 * user's settings. The crop rectangle is computed from the stored preview size when one is
 * available.
 */
package com.selvara.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.S2i.s2i.R;
import com.selvara.s2idetect.SlaviDetectParam;
import com.selvara.s2iopencv.OpenCVDetectParam;
import com.selvara.s2iopencv.OpenCVUtils;
import com.selvara.util.Constants;
import com.selvara.util.GlobInfo;

import java.util.Locale;

public class S2iViewParamsActivity extends AbsBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_s2i_view_params);
        setCustomTitle("查看参数");
        enableBackBtn();
        TextView opencv=findViewById(R.id.tv_view_opencv_params_detail);
        TextView slavi=findViewById(R.id.tv_view_slavi_params_detail);

        opencv.setText(getOpenCVParamStr());
        slavi.setText(getSlaviParamStr());

    }

    /**
     * Returns null when no default is configured, which leaves the text view empty. Each %d needs
     * an integral field and each %f a float or double; a mismatch makes format throw
     * IllegalFormatConversionException. %f prints six decimals, so 0.5 becomes 0.500000, or
     * 0,500000 in a comma locale. Every line after the first begins with a space from the "\n "
     * joins.
     */
    private String getOpenCVParamStr() {
        OpenCVDetectParam openCvDefaultParam = Constants.getOpenCvDefaultParam();
        if(openCvDefaultParam==null) return null;
        String s = String.format(Locale.getDefault(),
                "min_sharpness:%d\n" +
                        " max_reflection:%d\n" +
                        " min_size_ratio:%f\n" +
                        " max_size_ratio:%f\n" +
                        " frame_width:%d\n" +
                        " focus_length:%f\n" +
                        " rescale_factor:%f\n" +
                        " min_brightness:%d\n" +
                        " max_brightness:%d\n" +
                        " auto_zoom:%f\n" +
                        " border_size:%d\n" +
                        " resize_width:%d\n" +
                        " resize_height:%d\n" +
                        " is_auto_zoomed:%d\n" +
                        " no_opencv:%d\n" +
                        " detect_mseq:%d\n" +
                        " qrcode_with_selvara:%d\n" +
                        " current_dpi:%d\n" +
                        " reduce_sharpness_ratio:%f",
                openCvDefaultParam.min_sharpness,
                openCvDefaultParam.max_reflection,
                openCvDefaultParam.min_size_ratio,
                openCvDefaultParam.max_size_ratio,
                openCvDefaultParam.frame_width,
                openCvDefaultParam.focus_length,
                openCvDefaultParam.rescale_factor,
                openCvDefaultParam.min_brightness,
                openCvDefaultParam.max_brightness,
                openCvDefaultParam.auto_zoom,
                openCvDefaultParam.border_size,
                openCvDefaultParam.resize_width,
                openCvDefaultParam.resize_height,
                openCvDefaultParam.is_auto_zoomed,
                openCvDefaultParam.no_opencv,
                openCvDefaultParam.detect_mseq,
                openCvDefaultParam.qrcode_with_selvara,
                openCvDefaultParam.current_dpi,
                openCvDefaultParam.reduce_sharpness_ratio
        );
        return s;
    }

    private String getSlaviParamStr() {
        // Starts as an empty rectangle with every side at 0. It stays that way when no preview
        // size is stored or the value has no 'x'.
        Rect rect = new Rect();
        OpenCVUtils openCVUtils = new OpenCVUtils();
        String currentPreviewSize = GlobInfo.getConfigValue("currentPreviewSize", null);
        if(!TextUtils.isEmpty(currentPreviewSize) && currentPreviewSize.contains("x")){
            // The stored value is width x height, so "1280x720" splits into 1280 and 720.
            // getCropArea is handed rect to fill, using these values along with the preview
            // height, focus box width, pic border and pic width. A non-numeric part makes parseInt
            // throw.
            String[] split = currentPreviewSize.split("x");
            openCVUtils.getCropArea(Integer.parseInt(split[0]),
                    Integer.parseInt(split[1]),
                    GlobInfo.M_PREVIEWHEIGHT,
                    Constants.getFocusBoxWidth(),
                    Constants.getS2iPicBorder(),
                    Constants.getS2iPicWidth(), rect);

        }

        // The Slavi parameters are built from rect, so with no stored preview size they come from
        // the empty rectangle. Unlike the OpenCV text, this format string ends with a newline.
        SlaviDetectParam slaviDetectParam = Constants.getSlaviDetectParam(rect);
        String s = String.format(Locale.getDefault(),
                " image_rotate:%d\n" +
                        " crop_center_x:%d\n" +
                        " crop_center_y:%d\n" +
                        " crop_width:%d\n" +
                        " crop_height:%d\n" +
                        " resize_width:%d\n" +
                        " resize_height:%d\n" +
                        " border_size:%d\n" +
                        " min_dist_bw:%d\n" +
                        " min_sharpness:%d\n" +
                        " min_mseq_intensitive:%d\n" +
                        " min_mseq_snr:%f\n" +
                        " min_brightness:%d\n" +
                        " max_brightness:%d\n" +
                        " min_rescale_factor:%f\n" +
                        " max_rescale_factor:%f\n" +
                        " offset_y:%d\n" +
                        " improve_histogram:%d\n" +
                        " thumbnail:%d\n" +
                        " detect_rotate:%d\n" +
                        " invert_image:%d\n" +
                        " color_channel:%d\n" +
                        " no_detect:%d\n" +
                        " no_mseq:%d\n" +
                        " detect_center:%d\n" +
                        " rescale_factor:%f\n" +
                        " code_type:%d\n",
                slaviDetectParam.image_rotate,
                slaviDetectParam.crop_center_x,
                slaviDetectParam.crop_center_y,
                slaviDetectParam.crop_width,
                slaviDetectParam.crop_height,
                slaviDetectParam.resize_width,
                slaviDetectParam.resize_height,
                slaviDetectParam.border_size,
                slaviDetectParam.min_dist_bw,
                slaviDetectParam.min_sharpness,
                slaviDetectParam.min_mseq_intensitive,
                slaviDetectParam.min_mseq_snr,
                slaviDetectParam.min_brightness,
                slaviDetectParam.max_brightness,
                slaviDetectParam.min_rescale_factor,
                slaviDetectParam.max_rescale_factor,
                slaviDetectParam.offset_y,
                slaviDetectParam.improve_histogram,
                slaviDetectParam.thumbnail,
                slaviDetectParam.detect_rotate,
                slaviDetectParam.invert_image,
                slaviDetectParam.color_channel,
                slaviDetectParam.no_detect,
                slaviDetectParam.no_mseq,
                slaviDetectParam.detect_center,
                slaviDetectParam.rescale_factor,
                slaviDetectParam.code_type
        );
        return s;
    }
}
