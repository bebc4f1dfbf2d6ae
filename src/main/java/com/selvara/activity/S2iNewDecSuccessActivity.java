/*
 * Shows the screen for a successful decode. onCreate reads the view state from the launching
 * intent and binds views. initContent then builds one or two pager pages, and initTab styles the
 * tab strip and links it to the pager. initContent must come first so the adapter exists when the
 * tabs are built. Both steps ask isShowRecords, so the product lookup must give the same answer
 * each time for titles, fragments and tabs to agree. Every page gets the same argument bundle
 * holding the decoder dto, and subclasses replace single init steps.
 */
package com.selvara.activity;

import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.S2i.s2i.R;
import com.google.android.material.tabs.TabLayout;
import com.selvara.fragment.S2iHistoryInformationFragment;
import com.selvara.main.S2iClientManager;
import com.selvara.okhttp.base.HttpClientCallback;
import com.selvara.okhttp.nanogrid.model.NanogridDecodersResponseModel;
import com.selvara.okhttp.nanogrid.model.NanogridProduct;
import com.selvara.util.GlobInfo;
import com.selvara.util.RLog;
import com.selvara.view.CustomViewPager;
import com.selvara.view.ReboundScrollView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**@fun       解码成功页面逻辑管理类
 */
public class S2iNewDecSuccessActivity extends S2iNewDecBaseActivity implements S2iHistoryInformationFragment.OnDetailOpenListener, HttpClientCallback {
    private static final String TAG = S2iNewDecSuccessActivity.class.getSimpleName();

    private TabLayout mTabTl;
    private CustomViewPager mContentVp;

    /**
     * Parallel lists filled in initContent: entry i of the titles is the tab label of fragment i,
     * and the adapter reads both.
     */
    protected List<String> tabIndicators;
    protected List<Fragment> tabFragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_s2i_dec_new_result_success);
        initData();
        initView();
        initContent();
        initTab();
        showParam(true);
        showDebugWenli();
    }

    /**
     * 检查产品是否开启使用次数统计，开启时展示记录页
     */
    private boolean isShowRecords() {
        // Stays false unless the dto is present, its product is found by id and that product has
        // usage counting on; a null dto or an unknown id both give a single information page.
        boolean ret = false;
        if (mNanogridDecoderDto != null) {
            NanogridProduct productById = mPresenter.getProductById(mNanogridDecoderDto.getId());
            if ((null != productById) && productById.isOpenUsageCount()) {
                ret = true;
            }
        }
        return ret;
    }

    protected void initTab() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mContentVp.getLayoutParams();
        if (isShowRecords()) {
            mTabTl.setTabMode(TabLayout.MODE_FIXED);
            int color = Color.parseColor(GlobInfo.getThemeColor(S2iClientManager.ThisApplication));
            mTabTl.setTabTextColors(ContextCompat.getColor(this, R.color.gray_word), color);
            mTabTl.setSelectedTabIndicatorColor(color);
            // The indicator height is given in pixels.
            mTabTl.setSelectedTabIndicatorHeight(10);
            ViewCompat.setElevation(mTabTl, 1);
            // The tab resizing runs later, once the tab views exist.
            reflex(mTabTl);
        } else {
            // With only the information page the strip is hidden, but it is still linked to the
            // pager below.
            mTabTl.setVisibility(View.GONE);
        }
        mContentVp.setLayoutParams(params);
        // Builds one tab per adapter page, labelled by getPageTitle, which reads the titles set up
        // in initContent.
        mTabTl.setupWithViewPager(mContentVp);

        // setOnPageChangeListener holds a single listener, so any earlier listener set this way is
        // replaced.
        mContentVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // Passes the newly selected index to the custom pager's resetHeight so its size
                // can follow the page now shown.
                mContentVp.resetHeight(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
    }

    protected void initContent() {
        // One Bundle instance goes to every fragment, so all pages read the same dto under the key
        // "NanogridDecoderDto".
        Bundle bundle = new Bundle();
        bundle.putSerializable("NanogridDecoderDto", mNanogridDecoderDto);
        String[] indicates;
        if (isShowRecords()) {
            // Two titles, information then records, when usage counting is on; otherwise only
            // information.
            indicates = new String[]{S2iClientManager.ThisApplication.getString(R.string.history_information),
                    S2iClientManager.ThisApplication.getString(R.string.history_records)};
        } else {
            indicates = new String[]{S2iClientManager.ThisApplication.getString(R.string.history_information)};
        }
        // The detail button shows only when the product has a non-empty marketing URL; a missing
        // nanogrid or product hides it, and a null dto leaves its visibility as it was.
        if(mNanogridDecoderDto != null){
            if(mNanogridDecoderDto.getNanogrid() != null){
                if(mNanogridDecoderDto.getNanogrid().getNanogridProduct() != null){
                    if (TextUtils.isEmpty(mNanogridDecoderDto.getNanogrid().getNanogridProduct().getMarketingUrl())) {
                        btn_detail.setVisibility(View.GONE);
                    } else {
                        btn_detail.setVisibility(View.VISIBLE);
                    }
                } else { // 设置底部控制器的显示与隐藏
                    btn_detail.setVisibility(View.GONE);
                }
            } else { // 设置底部控制器的显示与隐藏
                btn_detail.setVisibility(View.GONE);
            }
        }
        tabIndicators = new ArrayList<>();
        tabFragments = new ArrayList<>();
        RLog.i(TAG, indicates.length + "");
        for (int i = 0; i < indicates.length; i++) {
            tabIndicators.add(indicates[i]);
            // Index 1 exists only in the two-page case, so the records fragment is always second
            // and index 0 is always the information fragment.
            if (i == 1) {
                Fragment fragment = S2iHistoryRecordsFragment.newInstance();
                tabFragments.add(fragment);
            } else {
                Fragment informationFragment = S2iHistoryInformationFragment.newInstance();
                tabFragments.add(informationFragment);
            }
            // Arguments are set right after creation, before the adapter hands the fragment to the
            // FragmentManager.
            tabFragments.get(i).setArguments(bundle);
        }
        setViewPage();
    }

    /**
     * Widens each tab view, because the indicator line's width follows the tab view's width.
     * Posting defers the work until the tabs have been created and attached.
     */
    public void reflex(final TabLayout tabLayout){
        //了解源码得知 线的宽度是根据 tabView的宽度来设置的
        tabLayout.post(() -> {
            try {
                //拿到tabLayout的mTabStrip属性
                LinearLayout mTabStrip = (LinearLayout) tabLayout.getChildAt(0);
                for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                    View tabView = mTabStrip.getChildAt(i);
                    //拿到tabView的mTextView属性
                    Field mTextViewField = null;
                    boolean hasMeet = false;
                    // getDeclaredFields covers only the tab view's own class, not its
                    // superclasses, so the name search looks there alone.
                    Field[] declaredFields = tabView.getClass().getDeclaredFields();
                    int count = declaredFields.length;
                    for (int j = 0; j < count; j++) {
                        String fieldName = declaredFields[j].getName();
                        if (fieldName.equals("textView") || fieldName.equals("mTextView")) {
                            mTextViewField = declaredFields[j];
                            hasMeet = true;
                            break;
                        }
                    }
                    if (!hasMeet) {
                        // Returning ends the whole posted task, so the first tab without a
                        // matching field is left unresized, and so is every tab after it.
                        return;
                    }
                    // Uses the text view field found by the search above.
                    mTextViewField.setAccessible(true);
                    tabView.setPadding(0, 0, 0, 0);
                    //每个tab占屏幕宽度的一半
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                    // Width and margins are in pixels: on a 1080-pixel-wide screen each tab is 540
                    // wide with 80 on either side.
                    params.width = GlobInfo.M_NSCREENWIDTH / 2;
                    params.leftMargin = 80;
                    params.rightMargin = 80;
                    tabView.setLayoutParams(params);
                    tabView.invalidate();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // A missing extra gives null, and an extra of another Serializable type makes this cast
        // throw ClassCastException.
        m_eViewState = (ResultViewState) getIntent().getSerializableExtra(STR_RESULTVIEWSTATE_KEY);
    }

    @Override
    protected void initView() {
        super.initView();

        // Color.parseColor throws IllegalArgumentException if the theme color string is not a
        // valid color.
        int color = Color.parseColor(GlobInfo.getThemeColor(S2iClientManager.ThisApplication));
        scrollView = findViewById(R.id.decode_result_view);
        btn_detail = findViewById(R.id.new_dec_result_btn_detail);
        btn_detail.setOnClickListener(this);
        mTabTl = findViewById(R.id.tl_history_tab);
        mContentVp = findViewById(R.id.vp_history__content);
        /* 系统消息框 */
        m_ctlSystemMessage = findViewById(R.id.ll_system);
        m_ctlSystemText = findViewById(R.id.tv_sys_info);
        // 指数中心的控件
        mZhiShu = findViewById(R.id.new_dec_tv_score);
        // The button background must be a GradientDrawable for this cast to succeed; its fill is
        // set to the theme color.
        GradientDrawable drawable = (GradientDrawable) btn_detail.getBackground();

        drawable.setColor(color);

        //标签图标着色
        int lineColor = Color.parseColor(GlobInfo.getThemeColor(S2iClientManager.ThisApplication));
        // Multiplying by 0 and adding lineColor turns every pixel's RGB into the theme color while
        // its alpha is kept, giving a flat tint.
        LightingColorFilter lightingColorFilter = new LightingColorFilter(0, lineColor);
        Drawable labelDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_label, null);
        if (labelDrawable != null) {
            labelDrawable.setColorFilter(lightingColorFilter);
        }
    }

    protected void setViewPage() {
        if (null != mContentVp) {
            mContentVp.setAdapter(new ContentPagerAdapter(getSupportFragmentManager()));
            // Page 0, the information page, is selected first. The height is logged before layout,
            // so during onCreate it reads 0.
            mContentVp.setCurrentItem(0);
            RLog.i(TAG, "viewPage height: " + mContentVp.getHeight());
        }
    }

    @Override
    public void onDetailOpen() {
        // Posting waits until the layout change from opening the details has been applied, then
        // scrolls to the bottom so they are in view.
        scrollView.post(() -> {
            scrollView.fullScroll(View.FOCUS_DOWN);
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Ids other than the back button are left to the base handler called above.
        if (v.getId() == R.id.navigation_btn_back) {
            finish();
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * @fun 启动返回按钮
     */
    @Override
    protected void enableBackBtn() {
        // Routes the back button to this activity's onClick, which finishes the activity on that
        // id.
        super.enableBackBtn();
        ImageButton btnBack = findViewById(R.id.navigation_btn_back);
        if (null != btnBack) {
            btnBack.setOnClickListener(this);
        }
    }

    /**
     * getItem and getCount read the two lists built in initContent, so the lists must exist before
     * setAdapter is called and must stay the same length.
     */
    protected class ContentPagerAdapter extends FragmentPagerAdapter {

        private ContentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return tabFragments.get(i);
        }

        @Override
        public int getCount() {
            return tabIndicators.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabIndicators.get(position);
        }
    }
}
