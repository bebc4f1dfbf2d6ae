/*
 * Adapts a list of history records to list rows. Each row shows a thumbnail decoded from the
 * record's path, its date as title, and a pass or fail badge chosen by the record's result code.
 * Checkbox states live in m_objFlag, keyed by position and all false at construction, so a tick
 * survives view recycling. The thumbnail array is also indexed by position. Both are sized from
 * the list at construction, so positions past that size have no slot.
 */
package com.selvara.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.S2i.s2i.R;
import com.selvara.database.dao.S2iShowHistoryDto;
import com.selvara.main.S2iClientManager;
import com.selvara.util.GlobInfo;
import com.selvara.util.RLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryNewAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater m_objInflater;
    private List<S2iShowHistoryDto> m_objList = null;
    private Bitmap m_objSmallPic[] = null;
    private Map<Integer, Boolean> m_objFlag = null;


    public HistoryNewAdapter(Context context, List<S2iShowHistoryDto> obj_List) {
            super();
        try {
            m_objInflater = LayoutInflater.from(context);
            m_objFlag = new HashMap<>();
            m_objList = obj_List;
            // A null list throws here, after m_objList is assigned. The exception is printed, the
            // thumbnail array and context stay unset, and init does not run.
            m_objSmallPic = new Bitmap[obj_List.size()];
            mContext = context;
            init();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    void init() {
        for (int i = 0; i < m_objList.size(); i++) {
            m_objFlag.put(i, false);
        }
    }

    public List<S2iShowHistoryDto> getHistoryList() {
        return m_objList;
    }

    public int getCount() {
        return m_objList.size();
    }

    /**
     * Always null and 0; rows are read through getHistory(position) instead.
     */
    public Object getItem(int arg0) {
        return null;
    }

    public long getItemId(int arg0) {
        return 0;
    }

    public S2iShowHistoryDto getHistory(int position) {
        return (m_objList.get(position));
    }

    public View getView(int pos, View convertView, ViewGroup parent) {

        ViewHodlerHistory objHolder;
        View view = null;

        if (convertView == null) {
            objHolder = new ViewHodlerHistory();
            // With a non-null root, inflate attaches the layout to that new LinearLayout and
            // returns it. The row view is therefore that wrapper, and the findViewById calls
            // search inside it.
            view = m_objInflater.inflate(R.layout.s2i_vlist, new LinearLayout(mContext));
            objHolder.m_ctlImg = view.findViewById(R.id.img);
            objHolder.m_ctlTitle = view.findViewById(R.id.title);
            objHolder.m_ctlInfo = view.findViewById(R.id.info);
            objHolder.m_ctlSignMg = view.findViewById(R.id.iv_sign);
            objHolder.m_ctlCheckBox = view.findViewById(R.id.cb_deletehistory);
            objHolder.epicGroupTextView = view.findViewById(R.id.tv_history_epic_group);
            view.setTag(objHolder);
        } else {
            objHolder = (ViewHodlerHistory) convertView.getTag();
            view = convertView;
        }
        // 新获取缩略图
        m_objSmallPic[pos] = GlobInfo.getImageThumbnail(m_objList.get(pos).getPath(), 100, 100);
        // The thumbnail is decoded again on every bind at 100×100. When it is null, the row
        // shows the layout's default image.
        if (m_objSmallPic[pos] != null){
            objHolder.m_ctlImg.setImageBitmap(m_objSmallPic[pos]);
        } else {
            objHolder.m_ctlImg.setImageResource(R.drawable.seg_verified);
        }

        // Result code 2 gets the pass style, with the theme color and the getEpicGroup text. Any
        // other code gets the failure style and hides that view, so a recycled row never keeps the
        // previous row's group.
        if(m_objList.get(pos).getResultCode() == 2) {
            objHolder.m_ctlInfo.setText(m_objList.get(pos).getBrandOwnerName());//品牌方信息
            objHolder.m_ctlSignMg.setBackgroundResource(R.drawable.shape_dialog_color);
            // The background set just above must be a GradientDrawable for this cast to work;
            // setColor then recolors the badge.
            GradientDrawable gd = (GradientDrawable) objHolder.m_ctlSignMg.getBackground();
            gd.setColor(Color.parseColor(GlobInfo.getThemeColor(S2iClientManager.ThisApplication)));
            objHolder.m_ctlSignMg.setText(mContext.getString(R.string.icon_history_pass));
            objHolder.epicGroupTextView.setText(m_objList.get(pos).getEpicGroup());
            objHolder.epicGroupTextView.setVisibility(View.VISIBLE);
        }
        else {
            objHolder.m_ctlSignMg.setBackgroundResource(R.drawable.shape_dialog_color);
            GradientDrawable gd = (GradientDrawable) objHolder.m_ctlSignMg.getBackground();
            gd.setColor(mContext.getResources().getColor(R.color.historyErrorBg));
            objHolder.m_ctlSignMg.setText(mContext.getString(R.string.icon_history_fail));
            objHolder.m_ctlInfo.setText("验证失败");
            objHolder.epicGroupTextView.setVisibility(View.GONE);
        }
        objHolder.m_ctlTitle.setText(m_objList.get(pos).getDate());
        // The new listener is installed before setChecked, so that call writes back only this
        // position's stored value. Example: a row recycled from position 3 (ticked) to position 10
        // (unticked) gets a listener for 10. setChecked(false) fires it, and m_objFlag keeps true
        // for 3.
        objHolder.m_ctlCheckBox.setOnCheckedChangeListener(null);
        objHolder.m_ctlCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                RLog.i("HISTORY", "CHECKBOX....add");

                m_objFlag.put(pos, true);
            } else {
                RLog.i("HISTORY", "CHECKBOX....REMOVE");
                m_objFlag.put(pos, false);
            }

        });

        objHolder.m_ctlCheckBox.setChecked(m_objFlag.get(pos));

        return view;
    }


    public static class ViewHodlerHistory {

        ImageView m_ctlImg;
        CheckBox m_ctlCheckBox;
        TextView m_ctlInfo;
        TextView m_ctlTitle;
        TextView m_ctlSignMg;
        TextView epicGroupTextView;
    }

}
