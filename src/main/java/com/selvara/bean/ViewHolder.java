package com.selvara.bean;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 通用ViewHolder
 */
public class ViewHolder {
    /** 存储view */
    private final SparseArray<View> mViews;
    /** 每个item布局界面 */
    private final View mConvertView;
    /** 当前position */
    private int mPosition;
    /** 布局id */
    private final int mLayoutId;

    /**
     * 构造
     *
     * @param context
     *            上下文
     * @param parent
     *            父容器
     * @param layoutId
     *            布局id
     * @param position
     *            当前项的位置
     */
    public ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        this.mLayoutId = layoutId;
        mPosition = position;
        mViews = new SparseArray<>();
        // 加载布局
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // 设置tag，用于复用时取回当前ViewHolder
        mConvertView.setTag(this);
    }

    /**
     * 取得一个ViewHolder
     *
     * @param context  上下文
     * @param convertView  当前view
     * @param parent  整个布局对应的parent
     * @param layoutId  布局id
     * @param position  position
     * @return 对应的ViewHolder对象
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder(context, parent, layoutId, position);
        } else {
            // Reuse assumes convertView was built by this class, whose constructor sets the tag to
            // the holder. Any other view fails this cast or yields null. layoutId is ignored on
            // reuse.
            holder = (ViewHolder) convertView.getTag();
            // 重置当前position
            holder.mPosition = position;
        }
        return holder;
    }

    /**
     * 取得当前position
     * @return  当前position
     */
    public int getPosition() {
        return mPosition;
    }

    /**
     * 取得布局id
     * @return 布局id
     */
    public int getLayoutId() {
        return mLayoutId;
    }

    /**
     * 通过viewId获取控件，如果没有则加入views
     *
     * @param viewId
     *            viewId
     * @param <T>
     *
     * @return view
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        // Each id is looked up once and then served from mViews. A miss is stored as null, so it
        // is searched again on the next call.
        View view = mViews.get(viewId);
        if (view == null) {
            //从当前布局中取得对应控件
            view = mConvertView.findViewById(viewId);
            //添加到views
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    /**
     * 设置文本控件的值
     * @param viewId 要设定的控件id
     * @param text  要设置的文本
     * @return  当前ViewHolder
     */
    public ViewHolder setText(int viewId, String text) {
        // Throws ClassCastException if the id names a view that is not a TextView, and fails on
        // null if the id is not in this layout.
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    /**
     * 取得当前布局
     * @return 当前布局
     */
    public View getConvertView() {
        return mConvertView;
    }

    /**
     * 设置控件的监听事件
     * @param viewId 控件id
     * @param listener  监听事件对象
     * @return  当前ViewHolder
     */
    public ViewHolder setOnClickListener(int viewId, View.OnClickListener listener){
        View view = getView(viewId);
        view.setOnClickListener(listener);
        return this;
    }

    /**
     * 设置控件的监听事件
     * @param viewId 控件id
     * @param listener  监听事件对象
     * @return  当前ViewHolder
     */
    public ViewHolder setOnCreateContextMenuListener(int viewId, View.OnCreateContextMenuListener listener){
        View view = getView(viewId);
        view.setOnCreateContextMenuListener(listener);
        return this;
    }
}
