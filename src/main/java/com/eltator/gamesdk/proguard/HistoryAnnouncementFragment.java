/*
 * Inflates a layout holding a list of history announcements and attaches a row adapter to it. The
 * root view is created once and reused whenever the fragment's view is recreated.
 */
package com.eltator.gamesdk.proguard;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.eltator.gamesdk.adapter.CommonAdapter;
import com.eltator.gamesdk.adapter.ViewHolder;
import com.eltator.gamesdk.utils.TwUtils;

public class HistoryAnnouncementFragment extends Fragment {

    private View rootView;
    private Context context;
    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = inflater.inflate(TwUtils.addRInfo("layout", "eltator_fragment_history_announce"), null);
        }
        // A view can have only one parent, so the cached root is detached from any earlier
        // container before it is returned; adding it again while attached would throw.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        initListView();
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        // The context is kept from onAttach, which runs before onCreateView, so initListView has
        // it when it builds the adapter.
        super.onAttach(activity);
        context = activity;
    }

    private void initListView() {
        listView = rootView.findViewById(TwUtils.addRInfo("id", "eltator_lv_history_announcement"));
        CommonAdapter<String> adapter = new CommonAdapter<String>(context, TwUtils.addRInfo("layout", "eltator_item_history_announcement")) {
            @Override
            public void convert(ViewHolder helper, String item, int position, View convertView) {

            }
        };

        listView.setAdapter(adapter);
    }
}
