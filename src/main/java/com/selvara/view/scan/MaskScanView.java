/*
 * Mask-selection variant of ScanningView: it inflates its own layout, hides the focus, progress,
 * score and DPI views, and turns a radio group into MaskType callbacks for a registered
 * OnMaskSelectedListener. setMaskType drives the group the other way. The mask stored in
 * configuration picks a drawable whose height, scaled to the focus box width, decides where the
 * animated hint text sits.
 */
package com.selvara.view.scan;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.core.content.res.ResourcesCompat;

import com.S2i.s2i.R;
import com.selvara.util.Constants;
import com.selvara.util.DensityUtil;
import com.selvara.util.GlobInfo;

public class MaskScanView extends ScanningView {
    public MaskScanView(Context context) {
        this(context, null);
    }

    public MaskScanView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaskScanView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public MaskScanView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void setRootLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_s2i_mask, this);
    }

    @Override
    protected void initViews() {
        super.initViews();
        maskView.setVisibility(View.GONE);
        focusView.setVisibility(View.GONE);
        progressFocusView.setVisibility(View.GONE);
        scoreTextView.setVisibility(View.GONE);
        s2iDpiSwitchView.setVisibility(View.GONE);
        radioGroup = findViewById(R.id.rg_choose_mask);
        // Callbacks go out only when a listener is set; an id that matches no mask button, such as
        // -1 after the group is cleared, sends nothing.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (listener != null) {
                if (checkedId == R.id.rb_mask_star) {
                    listener.onMaskSelected(MaskType.STAR);
                } else if (checkedId == R.id.rb_mask_hexagon) {
                    listener.onMaskSelected(MaskType.HEXAGON);
                } else if (checkedId == R.id.rb_mask_flower) {
                    listener.onMaskSelected(MaskType.FLOWER);
                } else if (checkedId == R.id.rb_mask_circle) {
                    listener.onMaskSelected(MaskType.CIRCLE);
                } else if (checkedId == R.id.rb_mask_barcode) {
                    listener.onMaskSelected(MaskType.BARCODE);
                }
            }
        });
    }

    public interface OnMaskSelectedListener {
        void onMaskSelected(MaskType type);
    }

    public enum MaskType {
        /**
         * UNDEFINED has no radio button; setMaskType and getMask both treat it as STAR.
         */
        STAR, HEXAGON, FLOWER, CIRCLE, BARCODE, UNDEFINED;
    }

    public void setMaskType(MaskType maskType) {
        int checkId;
        switch (maskType) {
            case HEXAGON:
                checkId = R.id.rb_mask_hexagon;
                break;
            case CIRCLE:
                checkId = R.id.rb_mask_circle;
                break;
            case FLOWER:
                checkId = R.id.rb_mask_flower;
                break;
            case BARCODE:
                checkId = R.id.rb_mask_barcode;
                break;
            case STAR:
            default:
                checkId = R.id.rb_mask_star;
        }
        // RadioGroup.check notifies the group's change listener when the selection changes, so a
        // call here also reaches onMaskSelected.
        radioGroup.check(checkId);
    }

    /**
     * This field has no initializer because initViews assigns it while the superclass constructor
     * is still running, before this class's field initializers; an initializer here would run
     * afterwards and overwrite the bound group.
     */
    private RadioGroup radioGroup;

    /**
     * 设置监听类
     */
    private OnMaskSelectedListener listener;

    public void setOnMaskSelectedListener(OnMaskSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void setAnimHintViewLocation(View animHintView) {
        int mask = getMask();
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), mask, null);
        int height;
        if (drawable != null) {
            height = drawable.getIntrinsicHeight();
            // The drawable is scaled against a 432 px reference width: an 864 px focus box gives
            // ratio 2, so a 400 px tall mask is drawn 800 px tall.
            float ratio = (float) Constants.getFocusBoxWidth() / 432.0F;
            float realHeight = drawable.getIntrinsicHeight() * ratio;
            // 提示文字位于缩放后遮罩图片上方，垂直居中于其上边缘
            int textViewLocation = (int) ((GlobInfo.M_NSCREENHEIGHT - realHeight) / 2) - animHintView.getMeasuredHeight() / 2;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) animHintView.getLayoutParams();
            // With that 800 px mask on a 1920 px screen and a 60 px hint, textViewLocation is 560
            // - 30 = 530, and the hint is then raised a further 40 dp.
            params.topMargin = textViewLocation - DensityUtil.dip2px(getContext(), 40);
            animHintView.setLayoutParams(params);
        }
    }

    private int getMask() {
        // The stored value must be exactly the name of a MaskType constant, because Enum.valueOf
        // throws IllegalArgumentException for any other text; when nothing is stored, "STAR" is
        // used.
        String value = GlobInfo.getConfigValue(Constants.S2I_SCAN_CODE_MASK, MaskType.STAR.toString());
        MaskType type = MaskType.valueOf(value);
        int imgResId;
        switch (type) {
            case HEXAGON:
                imgResId = R.drawable.s2i_scan_box_1002;
                break;
            case FLOWER:
                imgResId = R.drawable.s2i_scan_box_1003;
                break;
            case CIRCLE:
                imgResId = R.drawable.s2i_scan_box_1004;
                break;
            case BARCODE:
                imgResId = R.drawable.s2i_scan_box_1005;
                break;
            case STAR:
            default:
                imgResId = R.drawable.s2i_scan_box_1001;
                break;
        }
        return imgResId;
    }
}
