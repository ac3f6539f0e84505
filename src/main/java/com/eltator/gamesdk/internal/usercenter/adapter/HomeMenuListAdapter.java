/*
 * Backs a list-style menu with config entries, where each row shows the entry's label and an icon
 * loaded through Glide. One row can be marked selected: it gets a highlight colour and no divider,
 * and the row just before it also loses its divider. The selection is kept in mSelectPosition and
 * changed through setSelectPosition, which triggers the redraw. setData swaps the list without
 * notifying, so the new rows appear only after a later notifyDataSetChanged, such as the one
 * setSelectPosition makes.
 */
package com.eltator.gamesdk.internal.usercenter.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.eltator.gamesdk.net.model.PersonalCenterConfig;
import com.eltator.gamesdk.utils.TwUtils;

import java.util.List;

/**
 * 游戏菜单栏选项
 **/
public class HomeMenuListAdapter extends BaseAdapter {

    private List<PersonalCenterConfig.Data.UiConfig> mList;

    private Context mContext;

    /**
     * -1 means no row is selected. No position equals -1, and the "row before" check compares
     * against -2, so every row then shows its divider.
     */
    private int mSelectPosition = -1;

    public HomeMenuListAdapter(Context context, List<PersonalCenterConfig.Data.UiConfig> list) {
        mList = list;
        mContext = context;
    }

    @Override
    public int getCount() {
        // The list must be non-null here, because size() on a null list throws a
        // NullPointerException.
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids are not stable across setData calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A row view is inflated once and its child views are cached in the tag. A recycled
        // convertView skips the inflation and the findViewById lookups.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // The ids come from TwUtils.addRInfo by name. Passing the parent with attachToRoot
            // false applies its layout params without adding the view.
            convertView = LayoutInflater.from(mContext).inflate(TwUtils.addRInfo(mContext, "layout", "eltator_list_item_home_menu"), viewGroup, false);
            viewHolder.imageViewIcon = convertView.findViewById(TwUtils.addRInfo(mContext, "id", "eltator_iv_icon"));
            viewHolder.textViewLabel = convertView.findViewById(TwUtils.addRInfo(mContext, "id", "eltator_tv_label"));
            viewHolder.root = convertView.findViewById(TwUtils.addRInfo(mContext, "id", "eltator_rl_root"));
            viewHolder.viewDivider = convertView.findViewById(TwUtils.addRInfo(mContext, "id", "eltator_view_divider"));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.textViewLabel.setText(mList.get(position).getLabel());
        // This is a plain substring test anywhere in the icon string, and a null icon would throw.
        // Matches load as animated GIFs with DiskCacheStrategy.SOURCE, which caches the original
        // data. All other icons use Glide's defaults.
        if (mList.get(position).getIcon().contains("gif")) {
            Glide.with(mContext)
                    .load(mList.get(position).getIcon())
                    .asGif()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(viewHolder.imageViewIcon);
        } else {
            Glide.with(mContext)
                    .load(mList.get(position).getIcon())
                    .into(viewHolder.imageViewIcon);
        }

        // Every branch sets both the background and the divider, because a recycled row still
        // carries the last row's state. For example, with mSelectPosition 3, row 3 is highlighted
        // with no divider, row 2 is transparent with no divider, and all other rows are
        // transparent with a visible divider.
        if (mSelectPosition == position) {
            viewHolder.root.setBackgroundColor(Color.parseColor("#F4F4F4"));
            viewHolder.viewDivider.setVisibility(View.INVISIBLE);
        } else {
            if (position == mSelectPosition - 1) {
                viewHolder.root.setBackgroundColor(Color.parseColor("#00000000"));
                viewHolder.viewDivider.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.root.setBackgroundColor(Color.parseColor("#00000000"));
                viewHolder.viewDivider.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    public void setData(List<PersonalCenterConfig.Data.UiConfig> list) {
        mList = list;
    }

    public int getSelectPosition() {
        return mSelectPosition;
    }

    public List<PersonalCenterConfig.Data.UiConfig> getData() {
        return mList;
    }


    /**
     * A redraw happens only when the position actually changes, so repeated calls with the same
     * position cost nothing.
     */
    public void setSelectPosition(int position) {
        if (mSelectPosition != position) {
            mSelectPosition = position;
            notifyDataSetChanged();
        }
    }

    public class ViewHolder {
        ImageView imageViewIcon;
        TextView textViewLabel;
        View root;
        View viewDivider;
    }
}
