/*
 * Fills a grid with VIP rights entries, where each cell shows a title, a status line and an icon
 * loaded through Glide. The status line shows a fixed unlocked label when the entry's status is
 * the string "true", and the entry's own text otherwise. setData replaces the list and redraws at
 * once.
 */
package com.eltator.gamesdk.internal.usercenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.eltator.gamesdk.net.model.VipRightsBean;
import com.eltator.gamesdk.utils.TwUtils;

import java.util.List;

/**
 * VIP权益网格选项
 **/
public class VipRightsGridAdapter extends BaseAdapter {

    /**
     * This list must be non-null before the grid asks for its count, because getCount calls size()
     * on it.
     */
    private List<VipRightsBean.Data> mDataList;

    private Context mContext;


    public VipRightsGridAdapter(Context context, List<VipRightsBean.Data> dataList) {
        mContext = context;
        this.mDataList = dataList;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A cell is inflated once and its three child views are cached in the tag, so a recycled
        // convertView reuses them without new lookups.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(TwUtils.addRInfo(mContext, "layout", "eltator_grid_item_vip_rights"), viewGroup, false);
            viewHolder.imageViewIcon = convertView.findViewById(TwUtils.addRInfo(mContext, "id", "eltator_iv_icon"));
            viewHolder.textViewTitle = convertView.findViewById(TwUtils.addRInfo(mContext, "id", "eltator_tv_title"));
            viewHolder.textViewStatus = convertView.findViewById(TwUtils.addRInfo(mContext, "id", "eltator_tv_status"));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.textViewTitle.setText(mDataList.get(position).getTitle());
        // The test is exact and case-sensitive. A null, "TRUE" or "1" status falls to the else
        // branch and shows getText() instead.
        if("true".equals(mDataList.get(position).getStatus())){
            viewHolder.textViewStatus.setText("已解锁");
        }else{
            viewHolder.textViewStatus.setText(mDataList.get(position).getText());
        }
        // The icon is requested on every bind, so a recycled cell's image view is retargeted to
        // the current entry's icon.
        Glide.with(mContext).load(mDataList.get(position).getIcon()).into(viewHolder.imageViewIcon);
        return convertView;
    }

    /**
     * Unlike a bare field swap, this notifies at once, so the grid rebinds every visible cell
     * against the new list.
     */
    public void setData(List<VipRightsBean.Data> dataList) {
        this.mDataList = dataList;
        notifyDataSetChanged();
    }

    public List<VipRightsBean.Data> getData() {
        return mDataList;
    }

    public class ViewHolder {
        ImageView imageViewIcon;
        TextView textViewTitle;
        TextView textViewStatus;
    }
}
