/*
 * Lets the user pick the web service address from a list, add custom addresses through a dialog,
 * and delete custom ones. Each time the screen is created, the list is rebuilt from three fixed
 * entries plus the stored custom addresses. An anonymous CommonAdapter binds rows from
 * serverUrlBeanList. Choosing a row stores it as WEB_URL; choosing a row or pressing back then
 * saves the custom entries and calls doClientInitRequest. The onSuccess and onFailure overrides
 * close the screen, retry, or open login, and isChangeServerUrl carries state from a retry in
 * onFailure to the next onSuccess.
 */
package com.selvara.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.S2i.s2i.R;
import com.selvara.adapter.CommonAdapter;
import com.selvara.bean.ServerUrlBean;
import com.selvara.bean.ViewHolder;
import com.selvara.main.S2iClientManager;
import com.selvara.util.Constants;
import com.selvara.util.GlobInfo;
import com.selvara.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class S2iSettingServerUrlActivity extends AbsBaseActivity implements View.OnClickListener {

    /**
     * Rows of the list, handed to the adapter. Indexes 0 to 2 are the fixed live, test and dev
     * entries, and every later row has the new_title title. The add dialog appends to this list
     * and saveServerUrlList reads from it.
     */
    private List<ServerUrlBean> serverUrlBeanList;
    //是否动态切换地址
    private boolean isChangeServerUrl=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_s2i_setting_server_url);
        init();
    }


    /**
     * Called once from onCreate. It resets the retry flag, sets up the back and add buttons in the
     * title bar, then builds the rows and binds them to the list view.
     */
    private void init() {
        // Cleared here so the success toast shows, unless a later 401 retry in onFailure sets the
        // flag again.
        isChangeServerUrl=false;

        enableBackBtn();
        setCustomTitle(getResources().getString(R.string.server_url));
        ImageButton btnBack = findViewById(R.id.navigation_btn_back);
        btnBack.setOnClickListener(this);

        ImageView btnAdd = findViewById(R.id.nacigation_img_refrush);
        btnAdd.setVisibility(View.VISIBLE);
        btnAdd.setOnClickListener(this);
        btnAdd.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.title_add));
        try {
            Drawable btnCopyBg = btnAdd.getBackground();
            int resultColor = Color.parseColor(GlobInfo.getTitleTextColor(S2iClientManager.ThisApplication));
            // A multiplier of 0xFF000000 zeroes the red, green and blue channels and keeps alpha,
            // then resultColor is added, so each visible pixel of the add icon takes the title
            // text colour. If the colour string is bad, parseColor throws, and the icon keeps the
            // drawable set just above.
            ColorFilter c = new LightingColorFilter(0xFF000000,resultColor);
            btnCopyBg.setColorFilter(c);
            btnAdd.setBackground(btnCopyBg);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //自适应大小
        btnAdd.setAdjustViewBounds(true);
        ViewGroup.LayoutParams layoutParams = btnAdd.getLayoutParams();
        // Fixed at 60 by 60 in pixels, not dp, so the size on screen depends on display density.
        layoutParams.width = 60;
        layoutParams.height = 60;
        btnAdd.setLayoutParams(layoutParams);


        ListView urlListView = findViewById(R.id.urlistView);
        serverUrlBeanList = getServerUrlBeanList();
        ToastUtil.showToast(String.valueOf(serverUrlBeanList.size()));
        CommonAdapter<ServerUrlBean> beanCommonAdapter = new CommonAdapter<ServerUrlBean>(this, serverUrlBeanList, R.layout.s2i_server_url_item) {
            @Override
            public void convert(ViewHolder holder, final ServerUrlBean item, final int position) {
                holder.setText(R.id.itemTitle, item.Title);
                holder.setText(R.id.itemText, item.Text);
                // Only rows titled new_title show a delete button, so the three fixed rows offer
                // no delete in the list; the delete handler below also checks titles.
                if (item.Title.equals(getResources().getString(R.string.new_title))) {
                    holder.getView(R.id.itemDelete).setVisibility(View.VISIBLE);
                } else {
                    holder.getView(R.id.itemDelete).setVisibility(View.GONE);
                }
                // The row whose address equals the saved WEB_URL is highlighted. Every other row
                // is set back to transparent, which matters because list views are reused and
                // would otherwise keep an old highlight.
                if (item.Text.equals(GlobInfo.getConfigValue("WEB_URL", ""))) {
                    int localColor = Color.parseColor(GlobInfo.getFrameLocalGreen(S2iClientManager.ThisApplication));
                    View itemId=holder.getView(R.id.itemId);
                    itemId.setBackgroundColor(localColor);
                } else {
                    holder.getView(R.id.itemId).setBackgroundColor(Color.TRANSPARENT);
                }
                holder.setOnClickListener(R.id.itemLinearLayout, v -> {
                    String selectUrl = serverUrlBeanList.get(position).Text.trim();
                    if (TextUtils.isEmpty(selectUrl)) {
                        ToastUtil.showToast(getString(R.string.input_correct_url));
                    } else {
                        if (!selectUrl.contains("http://") && !selectUrl.contains("https://")) {
                            ToastUtil.showToast(getString(R.string.input_correct_url));
                        } else {
                            GlobInfo.setConfigValue("WEB_URL", selectUrl);
                            S2iClientManager.getInstance().setWebServiceUrl(selectUrl);
                            returnPreviousPage();
                        }
                    }

                });
                holder.setOnClickListener(R.id.itemDelete, v -> {
                    // Rows titled live, test or dev are refused with a toast. Any other row is
                    // removed from the adapter's mDatas and the list is redrawn. The removal is
                    // only written to storage when returnPreviousPage runs.
                    String selectText = serverUrlBeanList.get(position).Title;
                    if (selectText.equals(getResources().getString(R.string.live_title)) ||
                            selectText.equals(getResources().getString(R.string.test_title)) ||
                            selectText.equals(getResources().getString(R.string.dev_title))) {
                        ToastUtil.showToast("系统信息不可删除");
                    } else {
                        mDatas.remove(position);
                        notifyDataSetChanged();
                    }

                });

            }
        };
        urlListView.setAdapter(beanCommonAdapter);
    }

    @Override
    public void onClick(View view) {
        // Back does not just finish: it also saves the custom entries and starts client init, and
        // the screen closes from the callbacks.
        if (view.getId() == R.id.navigation_btn_back) {
            returnPreviousPage();
        }else if(view.getId() == R.id.nacigation_img_refrush){
            //弹出Dialog修改url
            View layout = LayoutInflater.from(this).inflate(R.layout.dialog_modify_url, new LinearLayout(this), false);
            final AlertDialog dialog = new AlertDialog.Builder(this, R.style.dialog_uvc).create();
            // AlertDialog lets the soft keyboard open only when its view can take text input, so
            // an EditText is set before show(). setContentView after show() then replaces the
            // content with the inflated layout.
            EditText editText = new EditText(this);
            dialog.setView(editText);
            dialog.show();
            dialog.setContentView(layout);
            dialog.setCanceledOnTouchOutside(false);

            EditText newUrlEt = layout.findViewById(R.id.modify_et_url);
            // Pre-filled with the current service URL, so the user can edit it rather than type a
            // new one.
            newUrlEt.setText(S2iClientManager.getWebServiceUrl());

            Button btnOk = layout.findViewById(R.id.modify_tip_btn_ok);
            Button btnCancel = layout.findViewById(R.id.modify_tip_btn_cancel);
            btnCancel.setOnClickListener(v -> dialog.dismiss());

            btnOk.setOnClickListener(v -> {
                String res = newUrlEt.getText().toString().trim();
                if (TextUtils.isEmpty(res)) {
                    ToastUtil.showToast(getString(R.string.input_correct_url));
                } else {
                    if (!res.contains("http://") && !res.contains("https://")) {
                        ToastUtil.showToast(getString(R.string.input_correct_url));
                    } else {
                        ServerUrlBean thisBean = new ServerUrlBean();
                        thisBean.Title = getResources().getString(R.string.new_title);
                        thisBean.Text = res;
                        serverUrlBeanList.add(thisBean);
                        ((CommonAdapter<?>) ((ListView) findViewById(R.id.urlistView)).getAdapter()).notifyDataSetChanged();
                        dialog.dismiss();
                        ToastUtil.showToast("保存成功");
                    }
                }

            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Saves the custom entries before starting client init. This method does not finish the
     * activity itself; onSuccess and onFailure below handle that.
     */
    private void returnPreviousPage() {
        saveServerUrlList(serverUrlBeanList);
        doClientInitRequest();
    }

    /**
     * The live row shows the stored service URL, but falls back to live_url when none is stored or
     * the stored one equals test_url, so the test address is not listed twice. Stored custom
     * addresses follow, each trimmed. A null or empty store adds nothing, leaving only the three
     * fixed rows.
     */
    private List<ServerUrlBean> getServerUrlBeanList() {
        List<ServerUrlBean> targetList = new ArrayList<>();
        ServerUrlBean serverUrlBean1 = new ServerUrlBean();
        serverUrlBean1.Title = getResources().getString(R.string.live_title);
        String url = GlobInfo.getWebServiceUrl(this);
        if (TextUtils.isEmpty(url) || getResources().getString(R.string.test_url).equals(url)) {
            url = getResources().getString(R.string.live_url);
        }
        serverUrlBean1.Text = url;
        targetList.add(serverUrlBean1);

        ServerUrlBean serverUrlBean2 = new ServerUrlBean();
        serverUrlBean2.Title = getResources().getString(R.string.test_title);
        serverUrlBean2.Text = getResources().getString(R.string.test_url);
        targetList.add(serverUrlBean2);

        ServerUrlBean serverUrlBean3 = new ServerUrlBean();
        serverUrlBean3.Title = getResources().getString(R.string.dev_title);
        serverUrlBean3.Text = getResources().getString(R.string.dev_url);
        targetList.add(serverUrlBean3);

        List<String> serverUrlList = GlobInfo.getServerUrlList();
        if (serverUrlList != null && serverUrlList.size() > 0) {
            for (int index = 0; index < serverUrlList.size(); index++) {
                ServerUrlBean serverUrlBean = new ServerUrlBean();
                serverUrlBean.Title = getResources().getString(R.string.new_title);
                serverUrlBean.Text = serverUrlList.get(index).trim();
                targetList.add(serverUrlBean);
            }
        }
        return targetList;
    }

    /**
     * Keeps only rows whose title equals the trimmed new_title text and writes their trimmed
     * addresses. The fixed rows are not stored, since they are rebuilt from resources each time. A
     * list with no custom rows writes an empty list, so deleting every custom row is kept; a null
     * or empty input writes nothing.
     */
    private void saveServerUrlList(List<ServerUrlBean> serverUrlBeanList) {
        if (serverUrlBeanList != null && serverUrlBeanList.size() > 0) {
            List<String> targetList = new ArrayList<>();
            for (int index = 0; index < serverUrlBeanList.size(); index++) {
                if (serverUrlBeanList.get(index).Title.equals(getResources().getString(R.string.new_title).trim())) {
                    targetList.add(serverUrlBeanList.get(index).Text.trim());
                }
            }
            GlobInfo.saveServerUrlList(targetList);
        }
    }

    @Override
    public void onSuccess(Object object) {
        super.onSuccess(object);
        if(!isChangeServerUrl){
            ToastUtil.showToast("更新成功");
        }
        finish();
    }


    @Override
    public void onFailure(int typeId, String msg) {
        if(GlobInfo.getConfigValue(GlobInfo.USER_AUTO_LOGIN,false) && typeId == 401){
            GlobInfo.setConfigValue(GlobInfo.USER_AUTO_LOGIN, false);
            GlobInfo.setConfigValue(GlobInfo.USER_TOKEN, "");
            GlobInfo.setConfigValue(GlobInfo.USER_ROlE, 0);
            if(Constants.isForceLogin()){
                Intent intent = new Intent(this, S2iLoginActivity.class);
                if(!S2iClientManager.SDK) {
                    intent.putExtra("firstLogin", true);
                    intent.putExtra("fromServerUrl", true);
                }
                startActivity(intent);
            }else{
                doClientInitRequest();
                //切换地址后重新初始化，不再弹出更新成功的提示
                isChangeServerUrl=true;
            }
        }else{
            changeUrlFinish();
        }
    }

    private void changeUrlFinish() {
        finish();
    }
}
