/*
 * Base ListView adapter for lists with a single row layout. getView passes the recycled
 * convertView, parent, layout id and position to ViewHolder.get, has the subclass fill the
 * returned holder in convert, and returns the holder's view. Subclasses supply only convert.
 */
package com.selvara.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selvara.bean.ViewHolder;

import java.util.List;

/**
 * 通用 ListView 适配器：一种行布局，子类在 convert 中绑定数据
 *
 * @param <T> 行数据类型
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
    protected Context mContext;
    /** 数据，子类可直接增删后调用 notifyDataSetChanged */
    protected List<T> mDatas;
    /** 行布局id */
    protected final int mItemLayoutId;

    public CommonAdapter(Context context, List<T> datas, int itemLayoutId) {
        this.mContext = context;
        this.mDatas = datas;
        this.mItemLayoutId = itemLayoutId;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of throwing.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as its id, so ids shift when rows are inserted or removed above
        // it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mItemLayoutId, position);
        convert(holder, getItem(position), position);
        return holder.getConvertView();
    }

    /**
     * 绑定一行数据
     *
     * @param holder   行的 ViewHolder
     * @param item     该行数据
     * @param position 行位置
     */
    public abstract void convert(ViewHolder holder, T item, int position);
}
