/*
 * Backs a list view with items drawn from one layout. getView inflates the layout only when no
 * recycled row is given and wraps it in a ViewHolder, which tags itself onto the row; on reuse the
 * holder comes back from that tag. The holder and the item then go to the subclass's convert.
 */
package com.eltator.gamesdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over one item layout; subclasses fill each item in convert().
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected List<T> mDatas = new ArrayList<>();
    private final int mLayoutId;

    public CommonAdapter(Context context, int layoutId) {
        mContext = context;
        mLayoutId = layoutId;
    }

    /**
     * Replaces the items (null = none) and refreshes the list.
     */
    public void setDatas(List<T> datas) {
        // The caller's list is kept, not copied, so later changes to it show after the next
        // notifyDataSetChanged; null becomes an empty list, so getCount gives 0.
        mDatas = datas != null ? datas : new ArrayList<T>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(mLayoutId, parent, false);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        convert(holder, getItem(position), position, convertView);
        return convertView;
    }

    public abstract void convert(ViewHolder holder, T item, int position, View convertView);
}
