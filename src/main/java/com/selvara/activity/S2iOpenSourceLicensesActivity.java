/*
 * Lists open-source libraries read from a bundled JSON asset and opens the chosen entry's link in
 * S2iWebViewActivity. onCreate sets the title and back button, parses openResourceLicenses.json
 * with Gson into openSourcesLicenses, and attaches an adapter that reads that list. Item clicks
 * index the same list by position, so the click listener depends on it having been filled first.
 */
package com.selvara.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.S2i.s2i.R;
import com.google.gson.Gson;
import com.selvara.bean.OpenSourcesLicense;
import com.selvara.main.S2iClientManager;
import com.selvara.util.FileUtil;
import com.selvara.util.GlobInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class S2iOpenSourceLicensesActivity extends AbsBaseActivity implements View.OnClickListener {
    ListView openSourceLicenses;
    private TextView tv1;
    private TextView tv2;
    /**
     * Replaced as a whole by getlist(). After that it is either a fixed-size list from
     * Arrays.asList or a new empty ArrayList.
     */
    private List<OpenSourcesLicense> openSourcesLicenses = new ArrayList<OpenSourcesLicense>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s2i_open_source_licenses_view);
        init();
        showOpenSourcesLiscense();
        // The clicked position is used directly as an index into openSourcesLicenses, which
        // matches the adapter's rows.
        openSourceLicenses.setOnItemClickListener((parent, view, position, id) ->
                skipToWebView(openSourcesLicenses.get(position).getName(), openSourcesLicenses.get(position).getLink())
        );
    }

    /**
     * The web view screen receives the title, the URL and a "usetitle" flag set to "yes" as string
     * extras.
     */
    protected void skipToWebView(String webSiteTitle, String webSiteUrl) {
        Intent intent = new Intent(S2iOpenSourceLicensesActivity.this, S2iWebViewActivity.class);
        intent.putExtra("webSiteTitle", webSiteTitle);
        intent.putExtra("webSiteUrl", webSiteUrl);
        intent.putExtra("usetitle", "yes");
        startActivity(intent);
    }

    private void init() {
        enableBackBtn();
        openSourceLicenses = findViewById(R.id.openSourceLicenses);
        findViewById(R.id.navigation_btn_back);

        String title = getString(R.string.open_licenses);
        setCustomTitle(title);
    }

    private List<OpenSourcesLicense> getlist() {
        InputStream is = null;
        String str = "";
        try {
            is = this.getAssets().open("openResourceLicenses.json");
            str = FileUtil.inputStreamString(is);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If the asset cannot be read, str stays empty and an empty list is returned, so the
        // screen shows no rows. Malformed JSON is not caught and makes Gson throw.
        if (str.equals("")) {
            return new ArrayList<>();
        }
        Gson gson = new Gson();
        return Arrays.asList(gson.fromJson(str, OpenSourcesLicense[].class));
    }

    private void showOpenSourcesLiscense() {

        openSourcesLicenses = getlist();
        BaseAdapter adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return openSourcesLicenses.size();
            }

            // getItem returns null and getItemId returns 0; rows and clicks read
            // openSourcesLicenses directly instead.
            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LayoutInflater inflater = getLayoutInflater();
                if (convertView == null) {
                    // Recycled rows are reused. A throwaway LinearLayout is passed as the parent
                    // with attach set to false, so the item's root layout params are resolved
                    // without adding the row to that parent.
                    convertView = inflater.inflate(R.layout.open_sources_liscense_item, new LinearLayout(getBaseContext()), false);
                }
                // The theme colour is parsed again for each bound row, so a changed theme setting
                // shows up as rows are rebound.
                int themeColor = Color.parseColor(GlobInfo.getThemeColor(S2iClientManager.ThisApplication));
                // tv1 and tv2 are activity fields overwritten on every bind, so they only ever
                // refer to the most recently bound row.
                tv1 = convertView.findViewById(R.id.openLicensesName);
                tv1.setText(openSourcesLicenses.get(position).getName());
                tv1.setTextColor(Color.BLACK);
                tv2 = convertView.findViewById(R.id.openLicense);
                tv2.setText(openSourcesLicenses.get(position).getLicense());
                tv2.setTextColor(themeColor);
                return convertView;
            }
        };
        openSourceLicenses.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
    }


}
