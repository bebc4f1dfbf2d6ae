/*
 * Shows a decoded business card as a list of rows. super.onCreate runs the success screen's steps,
 * which reach this class's overrides; of these, initContent, initTab and showDebugWenli do nothing
 * here. The card layout then replaces the view, and initView and initData run again to bind the
 * list. The card text is a comma-separated string turned into titled rows, with the name row moved
 * to the top. Rows with a phone or email icon open the dialer or a mail app when their button is
 * tapped.
 */
package com.selvara.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.S2i.s2i.R;
import com.github.promeg.pinyinhelper.Pinyin;
import com.selvara.adapterData.NameCardData;
import com.selvara.util.DensityUtil;
import com.selvara.util.GlobInfo;
import com.selvara.util.ToastUtil;
import com.selvara.view.decoration.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class S2iNewNameCardActivity extends S2iNewDecSuccessActivity {
    private RecyclerView recyclerView;
    private List<NameCardData> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_s2i_name_card);
        // On the first pass, inside super.onCreate, initData runs before initView. These repeat
        // calls bind the list to the card layout and attach the adapter.
        initView();
        initData();
    }

    @Override
    protected void initView() {
        // This initView does not call super.initView, so the success screen's own view lookups are
        // skipped; only the title, back button and list are set up.
        setCustomTitle(getString(R.string.s2i_security_card));
        enableBackBtn();
        // Color.parseColor throws IllegalArgumentException for an invalid title text color string.
        setBackButtonColor(Color.parseColor(GlobInfo.getTitleTextColor(this)));
        recyclerView = findViewById(R.id.rv_card_list);

        if (null != recyclerView) {
            recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
            // Rows are separated by a divider inset by 20dp, converted to pixels, and one is also
            // drawn below the last row.
            HorizontalDividerItemDecoration decoration = new HorizontalDividerItemDecoration.Builder(this)
                    .margin(DensityUtil.dip2px(this, 20))
                    .showLastDivider()
                    .colorResId(R.color.line_divider)
                    .build();
            recyclerView.addItemDecoration(decoration);
        }
    }

    @Override
    protected void initData() {
        // The base part (which saves the capture to history) runs on the first pass only; onCreate
        // calls initData again just to fill the card list.
        if (list == null) {
            super.initData();
        }

        list = new ArrayList<NameCardData>();

        // Unlike the base class, this line does not check mNanogridDecoderDto for null before
        // using it.
        if (mNanogridDecoderDto.getNanogrid() != null) {
            String originalData = mNanogridDecoderDto.getNanogrid().getData();
            if (!TextUtils.isEmpty(originalData)) {
                // String.split drops trailing empty strings, so "A,B,C,D," has four fields and
                // takes the four-field layout.
                String[] messageArray = originalData.split(",");
                for (int i = 0; i < messageArray.length; i++) {
                    NameCardData data = new NameCardData();
                    switch (i) {
                        case 0: // 公司
                            data.setTitle(getString(R.string.s2i_company));
                            data.setDetail(messageArray[i]);
                            break;
                        case 1: // 姓名，放到列表首位
                            data.setHeadImageUrl(mPicUrl);
                            data.setName(messageArray[i]);
                            if (!TextUtils.isEmpty(data.getName())) {
                                // The name is converted to pinyin joined with no separator and
                                // stored as its English name.
                                data.setEnglishName(Pinyin.toPinyin(data.getName(), ""));
                            }

                            list.add(data);

                            // Swaps the name into slot 0 and the company into slot 1, so
                            // "CompanyA,NameB,PhoneC,MailD" ends as name, company, phone, email.
                            NameCardData headData = list.get(i - 1);
                            list.set(i - 1, data);
                            list.set(i, headData);
                            break;
                        case 2: // 部门，共4项时是电话
                            if (messageArray.length == 4) {
                                data.setTitle(getString(R.string.s2i_tel));
                                data.setDetail(messageArray[i]);
                                data.setButtonImage(R.drawable.icon_card_phone);
                            } else {
                                data.setTitle(getString(R.string.s2i_department));
                                data.setDetail(messageArray[i]);
                            }
                            break;
                        case 3: // 职位，共4项时是邮箱
                            if (messageArray.length == 4) {
                                data.setTitle(getString(R.string.s2i_email));
                                data.setDetail(messageArray[i]);
                                data.setButtonImage(R.drawable.icon_card_email);
                            } else {
                                data.setTitle(getString(R.string.s2i_position));
                                data.setDetail(messageArray[i]);
                            }
                            break;
                        case 4: // 电话
                            data.setTitle(getString(R.string.s2i_tel));
                            data.setDetail(messageArray[i]);
                            data.setButtonImage(R.drawable.icon_card_phone);
                            break;
                        case 5: // 邮箱
                            data.setTitle(getString(R.string.s2i_email));
                            data.setDetail(messageArray[i]);
                            data.setButtonImage(R.drawable.icon_card_email);
                            break;
                        default:
                            break;
                    }
                    // After the swap the list already holds an entry at index i, so the name row
                    // is not added twice; every other field is appended at position i.
                    if (list.size() > i) {
                        continue;
                    }

                    list.add(data);
                }
            }
        }
        S2iNameCardAdapter adapter = new S2iNameCardAdapter(this, list);
        // The icon set while parsing picks the action: phone rows open the dialer with the number
        // filled in, email rows open a mail composer, and other rows do nothing.
        adapter.setOnButtonClickListener((view, position) -> {
            NameCardData data = list.get(position);
            if (data.getButtonImage() == R.drawable.icon_card_phone) {
                try {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + data.getDetail()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No dialer app is installed; there is nothing to open.
                }
            } else if (data.getButtonImage() == R.drawable.icon_card_email) {
                try {
                    Intent intentEmail = new Intent(Intent.ACTION_SENDTO);
                    intentEmail.setData(Uri.parse("mailto:" + data.getDetail()));
                    startActivity(intentEmail);
                } catch (ActivityNotFoundException e) {
                    // Without a mail app, the user sees a toast instead.
                    ToastUtil.showToast(R.string.no_mail);
                }
            }
        });
        // On the first pass initView has not run yet, so recyclerView is null and that list is
        // built but not shown.
        if (recyclerView != null) {
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    protected void initContent() {
        // 基类onCreate会调用，此页面不需要
    }

    @Override
    protected void initTab() {
        // 基类onCreate会调用，此页面不需要
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    protected void showParam(boolean needQRCode) {
        // Replaces the base version with only the initPicUrl call, passing the needQRCode flag
        // through.
        initPicUrl(needQRCode);
    }

    @Override
    protected void showDebugWenli() {
        // 基类onCreate会调用，此页面不需要
    }

}
