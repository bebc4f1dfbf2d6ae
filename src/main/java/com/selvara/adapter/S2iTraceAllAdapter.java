/*
 * Binds a mixed list of trace-result rows into a RecyclerView: image banners, scan counts,
 * blockchain hashes, scan history, identification results, key/value info, HTML descriptions,
 * failure help and action buttons. The constructor maps each TraceItemType to a row layout. The
 * base adapter then calls convert for each bound row, which switches on the item's type and casts
 * the item to the matching data class. A theme color parsed once at construction tints many icons,
 * texts and backgrounds, and drawables are mutated before tinting. Some rows finish their layout
 * later, through posted runnables, image-load callbacks or a background thread.
 */
package com.selvara.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.S2i.s2i.R;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.selvara.activity.ScanMode.BaseScanMode;
import com.selvara.adapterData.trace.TraceItemAddressInfoData;
import com.selvara.adapterData.trace.TraceItemBlockChainData;
import com.selvara.adapterData.trace.TraceItemDescriptionData;
import com.selvara.adapterData.trace.TraceItemFailureData;
import com.selvara.adapterData.trace.TraceItemHistoryData;
import com.selvara.adapterData.trace.TraceItemIdentifyData;
import com.selvara.adapterData.trace.TraceItemImageData;
import com.selvara.adapterData.trace.TraceItemInfoData;
import com.selvara.adapterData.trace.TraceItemScanData;
import com.selvara.adapterData.trace.TraceItemTitleData;
import com.selvara.adapterData.trace.TraceItemType;
import com.selvara.util.DensityUtil;
import com.selvara.util.GlobInfo;
import com.selvara.util.ImageUtil;
import com.selvara.util.LanguageUtil;
import com.selvara.util.RLog;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerAdapter;
import com.youth.banner.indicator.CircleIndicator;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Objects;

public class S2iTraceAllAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    /**
     * Theme color as an ARGB int, parsed once from the string GlobInfo returns. Color.parseColor
     * throws IllegalArgumentException for a string it cannot read, so construction fails rather
     * than binding. The image indicator and the failure frame parse that string again at bind time
     * instead of reading this field.
     */
    private final int themeColor;
    /**
     * Stays false when the two-argument constructor is used, so description rows then show the raw
     * content string.
     */
    private boolean isTraceCode = false;

    /**
     * Registers a layout for each of the twelve item types, and convert has a case for each of
     * them. The base adapter picks the layout from each item's getItemType, so an item's type code
     * and its data class must agree for the casts in convert to succeed.
     */
    public S2iTraceAllAdapter(Context context, List<MultiItemEntity> data) {
        super(data);
        themeColor = Color.parseColor(GlobInfo.getThemeColor(context));
        addItemType(TraceItemType.TYPE_IMAGE, R.layout.item_s2i_dec_trace_image);
        addItemType(TraceItemType.TYPE_SCAN_INFO, R.layout.item_s2i_dec_trace_scan);
        addItemType(TraceItemType.TYPE_BLOCKCHAIN, R.layout.item_s2i_dec_trace_blockchain);
        addItemType(TraceItemType.TYPE_SCAN_HISTORY, R.layout.item_s2i_dec_trace_history);
        addItemType(TraceItemType.TYPE_FLEE_IDENTIFY, R.layout.item_s2i_dec_trace_identify_flee);
        addItemType(TraceItemType.TYPE_TRACE_TITLE, R.layout.item_s2i_dec_trace_title);
        addItemType(TraceItemType.TYPE_TRACE_INFO, R.layout.item_s2i_dec_trace_info);
        addItemType(TraceItemType.TYPE_TRACE_DESCRIPTION, R.layout.item_s2i_dec_trace_description);
        addItemType(TraceItemType.TYPE_SECURITY, R.layout.item_s2i_dec_trace_security);
        addItemType(TraceItemType.TYPE_FAILURE, R.layout.item_s2i_dec_failure);
        addItemType(TraceItemType.TYPE_ADDRESS_INFO, R.layout.item_s2i_decode_address_info);
        addItemType(TraceItemType.TYPE_REVIEW_DECODE_IMAGE_BUTTON, R.layout.item_s2i_decode_image_info);
    }

    /**
     * isTraceCode is read only when binding description items (TYPE_TRACE_DESCRIPTION), where it
     * chooses between rendered HTML and the raw string.
     */
    public S2iTraceAllAdapter(Context context, List<MultiItemEntity> data, boolean isTraceCode) {
        // Delegates first, so the theme color and the layout map are set before the flag is
        // stored.
        this(context, data);
        this.isTraceCode = isTraceCode;
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        switch (item.getItemType()) {
            case TraceItemType.TYPE_SECURITY:
                // The security row reads no item data; it only applies the theme color to its
                // text, background and two icons.
                TextView view = helper.getView(R.id.tv_dec_trace_security);
                view.setTextColor(themeColor);
                Drawable security = ContextCompat.getDrawable(getContext(), R.drawable.shape_blockchain_corner_background);
                if (security != null) {
                    // Wrapping and mutating gives this row its own drawable state, so alpha 25
                    // (out of 255) and the tint do not spread to other places that load the same
                    // resource.
                    Drawable mutate = DrawableCompat.wrap(security).mutate();
                    mutate.setAlpha(25);
                    mutate.setTint(themeColor);
                    view.setBackground(mutate);
                }

                Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_security);
                if (drawable != null) {
                    Drawable mutate = DrawableCompat.wrap(drawable).mutate();
                    mutate.setTint(themeColor);
                    view.setCompoundDrawablesWithIntrinsicBounds(mutate, null, null, null);
                }
                // The second compound-drawable call passes back the left drawable from
                // getCompoundDrawables()[0]. Without it, setting the right-hand arrow would clear
                // the security icon set just above.
                drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_into_trace);
                if (drawable != null) {
                    Drawable mutate = DrawableCompat.wrap(drawable).mutate();
                    mutate.setTint(themeColor);
                    view.setCompoundDrawablesWithIntrinsicBounds(view.getCompoundDrawables()[0], null, mutate, null);
                }
                break;
            case TraceItemType.TYPE_IMAGE:
                TraceItemImageData imageData = (TraceItemImageData) item;
                List<String> images = imageData.getImages();
                // A non-null list shows a swipeable banner, and a null list falls back to the
                // single bitmap held by the item. An empty but non-null list still takes the
                // banner path.
                if (images != null) {
                    Banner banner = helper.getView(R.id.banner_dec_trace_picture);
                    // A new BannerAdapter is built on each bind and captures images and banner,
                    // which the load callback below uses to resize the banner.
                    banner.setAdapter(new BannerAdapter<String, FrescoViewHolder>(images) {
                        @Override
                        public FrescoViewHolder onCreateHolder(ViewGroup parent, int viewType) {
                            // Each page is a bare SimpleDraweeView filling its page, with a 300 ms
                            // fade-in and FIT_CENTER scaling. FrescoViewHolder casts its root view
                            // back to this type.
                            SimpleDraweeView simpleDraweeView = new SimpleDraweeView(getContext());
                            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            simpleDraweeView.setLayoutParams(params);
                            GenericDraweeHierarchyBuilder hierarchyBuilder = new GenericDraweeHierarchyBuilder(getContext().getResources()).setFadeDuration(300).setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                            simpleDraweeView.setHierarchy(hierarchyBuilder.build());
                            return new FrescoViewHolder(simpleDraweeView);
                        }

                        @Override
                        public void onBindView(FrescoViewHolder holder, String data, int position, int size) {
                            Uri uri = Uri.parse(data);
                            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                                    .setControllerListener(new BaseControllerListener<ImageInfo>() {
                                        @Override
                                        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                                            if (imageInfo != null) {
                                                // With exactly one image, the drawee takes the
                                                // image's width/height ratio and the banner height
                                                // becomes imageHeight / imageWidth × screen width.
                                                // For example, an 800×600 image on a 1080-pixel-wide
                                                // screen gives 600 / 800 × 1080 = 810. The height
                                                // change is posted to the banner's queue rather than
                                                // applied inside the load callback.
                                                if (images.size() == 1) {
                                                    holder.simpleDraweeView.setAspectRatio(imageInfo.getWidth() * 1.0f / imageInfo.getHeight());
                                                    banner.post(() -> {
                                                        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) banner.getLayoutParams();
                                                        layoutParams.height = (int) ((imageInfo.getHeight() * 1.0f / imageInfo.getWidth()) * GlobInfo.M_NSCREENWIDTH);
                                                        banner.setLayoutParams(layoutParams);
                                                    });
                                                }
                                                holder.simpleDraweeView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                            }
                                        }
                                    })
                                    .setUri(uri).build();
                            holder.simpleDraweeView.setController(controller);
                        }
                    }).setIndicator(new CircleIndicator(getContext())).setIndicatorSelectedColor(Color.parseColor(GlobInfo.getThemeColor(getContext())));

                    // With several images, the banner height comes from the intrinsic proportions
                    // of the seg_verified drawable rather than from any loaded image, using the
                    // same height / width × screen width formula. If that drawable is missing, the
                    // current height is kept.
                    if (images.size() > 1) {
                        Drawable drawable1 = ContextCompat.getDrawable(getContext(), R.drawable.seg_verified);
                        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) banner.getLayoutParams();
                        if (drawable1 != null) {
                            layoutParams.height = (int) ((drawable1.getIntrinsicHeight() * 1.0f / drawable1.getIntrinsicWidth()) * GlobInfo.M_NSCREENWIDTH);
                        }
                        banner.setLayoutParams(layoutParams);
                    }
                    // Paging starts only after the adapter, indicator and size have been set.
                    banner.start();
                } else {
                    ImageView imageView = helper.getView(R.id.iv_dec_success_face_view);
                    imageView.setImageBitmap(imageData.getBitmap());
                }
                break;
            case TraceItemType.TYPE_SCAN_INFO:
                TraceItemScanData scanData = (TraceItemScanData) item;
                // The whole row takes the theme color, while the rounded corner view on top gets a
                // white shape at alpha 230.
                helper.itemView.setBackgroundColor(themeColor);
                Drawable backgroundDrawable = ContextCompat.getDrawable(getContext(), R.drawable.shape_trace_corner_background);
                if (backgroundDrawable != null) {
                    Drawable mutate = DrawableCompat.wrap(backgroundDrawable).mutate();
                    mutate.setTint(Color.WHITE);
                    mutate.setAlpha(230);
                    helper.getView(R.id.v_corner_background).setBackground(mutate);
                }

                Drawable labelWrap = ContextCompat.getDrawable(getContext(), R.drawable.ic_label);
                if (labelWrap != null) {
                    Drawable label = DrawableCompat.wrap(labelWrap).mutate();
                    label.setTint(themeColor);
                    ((ImageView) helper.getView(R.id.iv_dec_trace_label)).setImageDrawable(label);
                }

                TextView textView = helper.getView(R.id.tv_dec_trace_query_numbers);

                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(scanData.getIdentifyTitle());
                // The spans below assume the title holds a line break. The text before it becomes
                // a gray 15sp caption, and the text after it is styled by character position,
                // depending on identifyNum.
                int index = scanData.getIdentifyTitle().indexOf("\n");
                int valueTextLength = scanData.getIdentifyTitle().length();
                // For a count of 1 the first character after the break is a 36sp theme-colored
                // figure. In Chinese the next single character is theme-colored at 15sp; otherwise
                // the next three characters are. Everything after that is gray at 15sp.
                if (scanData.getIdentifyNum() == 1) {
                    spannableStringBuilder.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.wenligray)), 0, index, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableStringBuilder.setSpan(new AbsoluteSizeSpan(15, true), 0, index, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    if (LanguageUtil.isCurrentChinese()) {
                        spannableStringBuilder.setSpan(new ForegroundColorSpan(themeColor), index + 1, index + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        spannableStringBuilder.setSpan(new AbsoluteSizeSpan(36, true), index + 1, index + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        spannableStringBuilder.setSpan(new ForegroundColorSpan(themeColor), index + 2, index + 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        spannableStringBuilder.setSpan(new AbsoluteSizeSpan(15, true), index + 2, index + 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        spannableStringBuilder.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.wenligray)), index + 3, valueTextLength, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        spannableStringBuilder.setSpan(new AbsoluteSizeSpan(15, true), index + 3, valueTextLength, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    } else {
                        spannableStringBuilder.setSpan(new ForegroundColorSpan(themeColor), index + 1, index + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        spannableStringBuilder.setSpan(new AbsoluteSizeSpan(36, true), index + 1, index + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        spannableStringBuilder.setSpan(new ForegroundColorSpan(themeColor), index + 2, index + 5, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        spannableStringBuilder.setSpan(new AbsoluteSizeSpan(15, true), index + 2, index + 5, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        spannableStringBuilder.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.wenligray)), index + 5, valueTextLength, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        spannableStringBuilder.setSpan(new AbsoluteSizeSpan(15, true), index + 5, valueTextLength, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    textView.setText(spannableStringBuilder);
                } else {
                    // For a count of 0, everything after the break forms one theme-colored 30sp
                    // span.
                    if (scanData.getIdentifyNum() == 0) {
                        spannableStringBuilder.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.wenligray)), 0, index, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        spannableStringBuilder.setSpan(new AbsoluteSizeSpan(15, true), 0, index, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        spannableStringBuilder.setSpan(new ForegroundColorSpan(themeColor), index + 1, valueTextLength, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        spannableStringBuilder.setSpan(new AbsoluteSizeSpan(30, true), index + 1, valueTextLength, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    } else {
                        // The big span covers exactly the digits of the count. For example, with
                        // the title "Scans\n12 times", index is 5 and len is 2, so characters 6–8
                        // ("12") get 36sp and characters 8–14 get theme-colored 15sp.
                        int len = String.valueOf(scanData.getIdentifyNum()).length();
                        spannableStringBuilder.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.wenligray)), 0, index, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        spannableStringBuilder.setSpan(new AbsoluteSizeSpan(15, true), 0, index, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        spannableStringBuilder.setSpan(new ForegroundColorSpan(themeColor), index + 1, index + len + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        spannableStringBuilder.setSpan(new AbsoluteSizeSpan(36, true), index + 1, index + len + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        spannableStringBuilder.setSpan(new ForegroundColorSpan(themeColor), index + len + 1, valueTextLength, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        spannableStringBuilder.setSpan(new AbsoluteSizeSpan(15, true), index + len + 1, valueTextLength, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                    textView.setText(spannableStringBuilder);
                }
                TextView tv_scan_info = helper.getView(R.id.tv_dec_trace_not_first);

                // The hint line is hidden when the hint is null or empty, and made visible again
                // otherwise, because the view may be recycled.
                if (TextUtils.isEmpty(scanData.getIdentifyHint())) {
                    tv_scan_info.setVisibility(View.GONE);
                } else {
                    tv_scan_info.setVisibility(View.VISIBLE);
                    tv_scan_info.setText(scanData.getIdentifyHint());
                }

                // Finds this row with indexOf, which matches by equals and returns the first
                // match, so the row after it can be inspected. The bottom spacer is hidden when
                // that next row is a blockchain or history row. It is shown when any other row
                // follows or when this row is last.
                int index1 = getData().indexOf(item);

                View view1 = helper.getView(R.id.v_bottom_holder);

                if (getData().size() > index1 + 1) {
                    if (getData().get(index1 + 1) instanceof TraceItemBlockChainData
                            || getData().get(index1 + 1) instanceof TraceItemHistoryData) {
                        view1.setVisibility(View.GONE);
                    } else {
                        view1.setVisibility(View.VISIBLE);
                    }
                } else {
                    view1.setVisibility(View.VISIBLE);
                }
                break;
            case TraceItemType.TYPE_BLOCKCHAIN:
                TraceItemBlockChainData blockChainData = (TraceItemBlockChainData) item;
                // The blockchain row takes its background, text, icon colors and alpha from the
                // item rather than from the theme color.
                helper.itemView.setBackgroundColor(blockChainData.getBackgroundColor());
                helper.setText(R.id.tv_dec_trace_blockchain_number, blockChainData.getDataHash());

                Drawable backgroundBlockChainDrawable = ContextCompat.getDrawable(getContext(), R.drawable.shape_blockchain_corner_background);
                if (backgroundBlockChainDrawable != null) {
                    Drawable mutate = DrawableCompat.wrap(backgroundBlockChainDrawable).mutate();
                    mutate.setAlpha(blockChainData.getAlpha());
                    mutate.setTint(blockChainData.getBackgroundDrawableColor());
                    helper.getView(R.id.v_chain_background).setBackground(mutate);
                }

                TextView blockChainTitle = helper.getView(R.id.tv_dec_trace_blockchain_title);
                blockChainTitle.setTextColor(blockChainData.getTextColor());
                blockChainTitle.setText(blockChainData.getTitle());
                Drawable blockchainWrap = ContextCompat.getDrawable(getContext(), R.drawable.ic_blockchain);
                if (blockchainWrap != null) {
                    Drawable block = DrawableCompat.wrap(blockchainWrap).mutate();
                    block.setTint(blockChainData.getDrawableColor());
                    blockChainTitle.setCompoundDrawablesWithIntrinsicBounds(block, null, null, null);
                }

                TextView blockChainNumber = helper.getView(R.id.tv_dec_trace_blockchain_number);
                blockChainNumber.setTextColor(blockChainData.getTextColor());
                // As in the security row, the existing left drawable is passed back so that adding
                // the right arrow does not remove it.
                Drawable into = ContextCompat.getDrawable(getContext(), R.drawable.ic_into_trace);
                if (into != null) {
                    Drawable mutate = DrawableCompat.wrap(into).mutate();
                    mutate.setTint(blockChainData.getDrawableColor());
                    blockChainNumber.setCompoundDrawablesWithIntrinsicBounds(blockChainNumber.getCompoundDrawables()[0], null, mutate, null);
                }
                break;
            case TraceItemType.TYPE_SCAN_HISTORY:
                TraceItemHistoryData historyData = (TraceItemHistoryData) item;
                helper.itemView.setBackgroundColor(themeColor);

                // Both branches set visibility, because a recycled row may carry the other state.
                if (historyData.isShowRecords()) {
                    helper.getView(R.id.btn_dec_scan_history).setVisibility(View.VISIBLE);
                } else {
                    helper.getView(R.id.btn_dec_scan_history).setVisibility(View.GONE);
                }
                helper.setText(R.id.tv_dec_trace_time, historyData.getTime()).setText(R.id.tv_dec_trace_location, historyData.getLocation())
                        .setText(R.id.tv_dec_trace_time_title, historyData.getTimeTitle())
                        .setText(R.id.tv_dec_trace_location_title, historyData.getLocationTitle());
                break;
            case TraceItemType.TYPE_FLEE_IDENTIFY:
                TraceItemIdentifyData identifyData = (TraceItemIdentifyData) item;
                // A successful identification is drawn in the theme color, otherwise in a fixed
                // color.
                helper.setTextColor(R.id.tv_dec_trace_identify_flee, identifyData.isSuccess() ? themeColor : Color.parseColor("#fe8085"));
                helper.setText(R.id.tv_dec_trace_identify_flee, identifyData.getResult());
                Drawable traceBackground = ContextCompat.getDrawable(getContext(), R.drawable.shape_trace_corner_top_background);
                if (traceBackground != null) {
                    Drawable mutate = DrawableCompat.wrap(traceBackground).mutate();
                    mutate.setAlpha(25);
                    mutate.setTint(themeColor);
                    helper.getView(R.id.v_trace_identify).setBackground(mutate);
                }
                break;
            case TraceItemType.TYPE_TRACE_TITLE:
                TextView titleView = helper.getView(R.id.tv_trace_info_title);
                TraceItemTitleData titleData = (TraceItemTitleData) item;
                Drawable titleBackground = ContextCompat.getDrawable(getContext(), R.drawable.shape_trace_corner_top_background);
                if (titleBackground != null) {
                    Drawable mutate = DrawableCompat.wrap(titleBackground).mutate();
                    mutate.setAlpha(25);
                    mutate.setTint(themeColor);
                    titleView.setBackground(mutate);
                }
                helper.setText(R.id.tv_trace_info_title, titleData.getTitle());
                // ContextCompat.getDrawable throws Resources.NotFoundException for an id that
                // names no resource, such as 0. The catch logs this, and the view keeps whatever
                // compound drawable it already had.
                try {
                    titleView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), titleData.getDrawableId()), null, null, null);
                } catch (Exception e) {
                    RLog.i(this.getClass().getName(), "unavailable drawable id");
                }
                break;
            case TraceItemType.TYPE_TRACE_INFO:
                TraceItemInfoData infoData = (TraceItemInfoData) item;
                helper.setText(R.id.tv_dec_trace_info_title, infoData.getKey()).setText(R.id.tv_dec_trace_info_detail, infoData.getValue());

                // Flagged rows get a 15dp bottom padding and the shape background. Other rows
                // reset the bottom padding to 0, clear the background resource and set a flat
                // color. Top padding is always forced to 0.
                if (infoData.isAddBottomPadding()) {
                    helper.itemView.setPadding(helper.itemView.getPaddingStart(), 0, helper.itemView.getPaddingRight(), DensityUtil.dip2px(getContext(), 15));
                    helper.itemView.setBackgroundResource(R.drawable.shape_decode_result_background);
                } else {
                    helper.itemView.setPadding(helper.itemView.getPaddingStart(), 0, helper.itemView.getPaddingRight(), 0);
                    helper.itemView.setBackgroundResource(0);
                    helper.itemView.setBackgroundColor(getContext().getResources().getColor(R.color.color_f8f8f8));
                }
                break;
            case TraceItemType.TYPE_TRACE_DESCRIPTION:
                String description = ((TraceItemDescriptionData) item).getContent();
                Spanned s = null;
                TextView descriptionView = helper.getView(R.id.tv_dec_trace_description);
                // The tag records which description the view currently shows. The background
                // result below is applied only while the tag still equals this string, so a result
                // arriving after the view was rebound is dropped.
                descriptionView.setTag(description);
                // On API 24 and above, each img src is opened as a URL stream on a background
                // thread, and the result replaces the text if the view still shows this
                // description. Any exception
                // yields a null drawable for that image. An empty description leaves s null on
                // this path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    if (!TextUtils.isEmpty(description)) {
                        // This first parse has no image getter, so no image is fetched for the
                        // text shown immediately.
                        s = Html.fromHtml(description, Html.FROM_HTML_MODE_COMPACT);
                        if (isTraceCode) {
                            new Thread(() -> {
                                // Runs on the worker thread, because the image getter opens each
                                // src with URL.openStream and blocks until it has read the stream.
                                Spanned loaded = Html.fromHtml(description, Html.FROM_HTML_MODE_COMPACT, src -> {
                                    try (InputStream in = new URL(src).openStream()) {
                                        Drawable d = Drawable.createFromStream(in, "");
                                        if (d != null) {
                                            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                                        }
                                        return d;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        return null;
                                    }
                                }, null);
                                // Posts back to the view's thread, since the text is set from the
                                // worker thread only through this runnable.
                                descriptionView.post(() -> {
                                    if (description.equals(descriptionView.getTag())) {
                                        descriptionView.setText(loaded);
                                    }
                                });
                            }).start();
                        }
                    }
                } else {
                    s = Html.fromHtml(description);
                }
                // isTraceCode chooses between the parsed Spanned and the raw string. On API 24 and
                // above with an empty description, s is still null, so a trace-code row shows
                // empty text.
                helper.setText(R.id.tv_dec_trace_description, isTraceCode ? s : description);
                break;
            case TraceItemType.TYPE_FAILURE:
                TraceItemFailureData failureData = (TraceItemFailureData) item;
                SimpleDraweeView gifImageView = helper.getView(R.id.gif_help);
                // QR-code scan mode uses fixed QR icon and frame resources. Every other mode sizes
                // its frames after layout and loads the compare image into the right icon.
                if (failureData.getScanMode() == BaseScanMode.ScanModel.ENUM_SCAN_STATE_S2I_QRCODE.ordinal()) {

                    int qrcode = R.drawable.qrcode_icon;
                    int qrKuang = R.drawable.qrkuang_icon;
                    helper.setImageResource(R.id.iv_dec_right_icon, qrcode).setImageResource(R.id.iv_dec_frame_left, qrKuang).setImageResource(R.id.iv_dec_frame_right, qrKuang);
                } else {

                    // Frame size follows the measured width of the current image
                    helper.itemView.post(() -> {
                        Drawable drawable1 = ContextCompat.getDrawable(getContext(), R.drawable.shape_dec_failure_rect);
                        // requireNonNull throws NullPointerException if the frame shape resource
                        // cannot be loaded. The left and right frames share this one mutated,
                        // theme-tinted drawable.
                        Drawable mutate = DrawableCompat.wrap(Objects.requireNonNull(drawable1)).mutate();
                        mutate.setTint(Color.parseColor(GlobInfo.getThemeColor(getContext())));
                        ImageView iv_dec_frame_left = helper.getView(R.id.iv_dec_frame_left);
                        iv_dec_frame_left.setImageDrawable(mutate);
                        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) iv_dec_frame_left.getLayoutParams();
                        // The frame size is derived from the measured width of iv_dec_current,
                        // read inside the posted runnable rather than during binding. For example,
                        // a measured width of 640 gives 640 × 0.9087049 / 640 × 432 ≈ 392.6, which
                        // becomes 392, and a height of 392 / 1.2 ≈ 326.7, which becomes 326.
                        int width = (int) (((ImageView) helper.getView(R.id.iv_dec_current)).getMeasuredWidth() * 0.9087049f / 640 * 432);
                        layoutParams.width = width;
                        layoutParams.height = (int) (width / 1.2f);
                        iv_dec_frame_left.setLayoutParams(layoutParams);

                        ImageView iv_dec_frame_right = helper.getView(R.id.iv_dec_frame_right);
                        iv_dec_frame_right.setImageDrawable(mutate);
                        ConstraintLayout.LayoutParams layoutParams1 = (ConstraintLayout.LayoutParams) iv_dec_frame_right.getLayoutParams();
                        layoutParams1.width = width;
                        layoutParams1.height = (int) (layoutParams1.width / 1.2f);
                        iv_dec_frame_right.setLayoutParams(layoutParams1);

                        SimpleDraweeView iv_dec_right_icon = helper.getView(R.id.iv_dec_right_icon);
                        iv_dec_right_icon.setController(Fresco.newDraweeControllerBuilder().setControllerListener(new BaseControllerListener<ImageInfo>() {
                            @Override
                            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                                if (imageInfo != null) {
                                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) iv_dec_right_icon.getLayoutParams();
                                    // Once the compare image loads, the right icon is scaled from
                                    // the right frame's size. With the 392×326 frame above, this
                                    // gives 392 / 330 × 384 ≈ 456 wide and 326 / 270 × 329 ≈ 397
                                    // tall.
                                    layoutParams.width = (int) (layoutParams1.width / 330f * 384);
                                    layoutParams.height = (int) (layoutParams1.height / 270f * 329);
                                    iv_dec_right_icon.setLayoutParams(layoutParams);
                                }
                            }
                        }).setUri(Uri.parse(failureData.getCompareImage())).build());
                    });
                }
                // The animated help picks help_lg_size_fail in LUPE mode and fail otherwise, and
                // plays automatically. When the image loads, the view takes its width/height
                // ratio; when no image info arrives, the view is hidden.
                gifImageView.setController(Fresco.newDraweeControllerBuilder()
                        .setAutoPlayAnimations(true)
                        .setUri(UriUtil.getUriForResourceId(failureData.getScanMode() == BaseScanMode.ScanModel.ENUM_SCAN_STATE_LUPE.ordinal() ? R.drawable.help_lg_size_fail : R.drawable.fail))
                        .setControllerListener(new BaseControllerListener<ImageInfo>() {
                            @Override
                            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                                if (imageInfo != null) {
                                    gifImageView.setAspectRatio(imageInfo.getWidth() * 1.f / imageInfo.getHeight());
                                } else gifImageView.setVisibility(View.GONE);
                            }
                        })
                        .build());
                // The item's base64 string is decoded through ImageUtil and shown with 18dp
                // rounded, anti-aliased corners.
                Bitmap bitmap = ImageUtil.stringToBitmap(failureData.getBase64String());
                RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(getContext().getResources(), bitmap);
                roundedDrawable.setCornerRadius(DensityUtil.dip2px(getContext(), 18));
                roundedDrawable.setAntiAlias(true);
                helper.setImageDrawable(R.id.iv_dec_current_icon, roundedDrawable);

                break;
            case TraceItemType.TYPE_ADDRESS_INFO:
                TraceItemAddressInfoData infoData1 = (TraceItemAddressInfoData) item;
                helper.setText(R.id.tv_s2i_decode_address_info_title, infoData1.getKey()).setText(R.id.tv_s2i_decode_address_info_detail, infoData1.getValue());
                // Only the value text of the address row takes the theme color; the key keeps its
                // layout color.
                helper.setTextColor(R.id.tv_s2i_decode_address_info_detail,themeColor);
                break;
            case TraceItemType.TYPE_REVIEW_DECODE_IMAGE_BUTTON:

                View button = helper.getView(R.id.s2i_view_decode_button_background);
                // Both action buttons get a theme-tinted background, a white-tinted icon and
                // forced visibility, and none of this depends on item data.
                button.setBackgroundTintList(ColorStateList.valueOf(themeColor));
                Drawable decBt = ContextCompat.getDrawable(getContext(),R.drawable.s2i_ic_decode_ckgd);
                if (decBt != null){
                    Drawable mutate = DrawableCompat.wrap(decBt).mutate();
                    DrawableCompat.setTint(mutate,Color.WHITE);
                    ((ImageView)helper.getView(R.id.s2i_view_decode_button_imageView)).setImageDrawable(mutate);
                }
                button.setVisibility(View.VISIBLE);

                View button1 = helper.getView(R.id.s2i_view_chart_button_background);
                button1.setBackgroundTintList(ColorStateList.valueOf(themeColor));
                Drawable decCht = ContextCompat.getDrawable(getContext(),R.drawable.s2i_ic_decode_sstb);
                if (decCht != null){
                    Drawable mutate = DrawableCompat.wrap(decCht).mutate();
                    DrawableCompat.setTint(mutate,Color.WHITE);
                    ((ImageView)helper.getView(R.id.s2i_view_chart_button_imageView)).setImageDrawable(mutate);
                }
                button1.setVisibility(View.VISIBLE);

                break;
        }
    }

    /**
     * Holds one banner page. The constructor casts its root view, so it only accepts the
     * SimpleDraweeView built in onCreateHolder.
     */
    private static class FrescoViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView simpleDraweeView;

        public FrescoViewHolder(View itemView) {
            super(itemView);
            simpleDraweeView = (SimpleDraweeView) itemView;
        }
    }
}
