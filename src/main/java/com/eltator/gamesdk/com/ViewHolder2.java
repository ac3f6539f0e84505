package com.eltator.gamesdk.com;

import android.view.View;

/**
 * Holds one item view of an ItemAdapter.
 */
public class ViewHolder2 {
    private final View mConvertView;

    ViewHolder2(View convertView) {
        mConvertView = convertView;
        convertView.setTag(this);
    }

    public View getConvertView() {
        return mConvertView;
    }
}
