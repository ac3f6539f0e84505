/*
 * Lists announcements in a ListView and opens a tapped one in a ChildPageWebViewFragment.
 * onCreateView inflates the view and builds the adapter once, then asks AnnouncementViewModel to
 * load the list on every call. Results come back through loadDataSuccess, which fills the adapter
 * and toggles the empty-state text, or through onRequestFail, which shows a toast with the error
 * code and message. provide creates the view model bound to this fragment.
 */
package com.eltator.gamesdk.internal.usercenter.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltator.gamesdk.adapter.CommonAdapter;
import com.eltator.gamesdk.adapter.ViewHolder;
import com.eltator.gamesdk.base.AbsFragmentController;
import com.eltator.gamesdk.internal.usercenter.model.AnnouncementViewModel;
import com.eltator.gamesdk.net.model.AnnouncementListBean;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.TwUtils;

public class AnnouncementFragment extends AbsFragmentController<AnnouncementViewModel> {

    public static final String TAG = "AnnouncementFragment";

    /**
     * Cached root view; the list, empty-state text and adapter are created once with it.
     */
    private View mView;

    private ListView mListViewAnnouncement;
    private CommonAdapter<AnnouncementListBean.Data> mAnnouncementAdapter;
    private TextView mTextViewNoDataTips;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,  @Nullable ViewGroup container, Bundle savedInstanceState) {
        if (this.mView == null) {
            this.mView = inflater.inflate(TwUtils.addRInfo(this.getActivity(), "layout", "eltator_fragment_announcement"), container, false);
            this.mListViewAnnouncement = this.mView.findViewById(TwUtils.addRInfo(this.getActivity(), "id", "eltator_list_view_announcement"));
            mTextViewNoDataTips = this.mView.findViewById(TwUtils.addRInfo(this.getActivity(), "id", "eltator_tv_nodata_tips"));
            this.initListAdapter();
        }
        // Outside the cache guard, so the list is requested again each time the view is created,
        // for example on returning from a detail page.
        viewModel.loadAnnouncementList();
        return this.mView;
    }

    private void initListAdapter() {
        // Each row shows the item's title and push time.
        mAnnouncementAdapter = new CommonAdapter<AnnouncementListBean.Data>(getActivity(), TwUtils.addRInfo(this.getActivity(), "layout", "eltator_list_item_announcement")) {
            @Override
            public void convert(ViewHolder holder, AnnouncementListBean.Data dataBean, int position, View convertView) {
                holder.setText(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_title"), dataBean.getTitle());
                holder.setText(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_date"), dataBean.getPushTime());
            }
        };
        mListViewAnnouncement.setDivider(new ColorDrawable(Color.parseColor("#E0E0E0")));
        // The one-dp divider is converted to pixels; at a density of 3.0 this gives 3 px.
        mListViewAnnouncement.setDividerHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, this.getResources().getDisplayMetrics()));
        mListViewAnnouncement.setAdapter(mAnnouncementAdapter);
        mListViewAnnouncement.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //跳转到详情页
                AnnouncementListBean.Data dataBean = mAnnouncementAdapter.getItem(position);
                // The parent of this fragment's view is the container, and its id lets the detail
                // page replace this fragment in the same place.
                ViewGroup group = (ViewGroup) getView().getParent();
                ChildPageWebViewFragment childPageWebViewFragment = new ChildPageWebViewFragment();
                Bundle bundle = new Bundle();
                bundle.putString("title", "公告详情");
                // An empty or null URL sends the inline content as HTML; otherwise only the URL is
                // passed.
                if(TextUtils.isEmpty(dataBean.getUrl())){
                    bundle.putString("html_content", dataBean.getContent());
                }else {
                    bundle.putString("url", dataBean.getUrl());
                }
                childPageWebViewFragment.setArguments(bundle);
                // The back-stack entry lets back return to this list. Committing allowing state
                // loss still runs the commit after the activity has saved its state, but the
                // change may be lost on restore.
                getFragmentManager().beginTransaction().replace(group.getId(), childPageWebViewFragment).addToBackStack("ChildPageWebViewFragment").commitAllowingStateLoss();
            }
        });
    }

    public void loadDataSuccess(AnnouncementListBean bean) {
        // The adapter receives the list as returned in the bean.
        mAnnouncementAdapter.setDatas(bean.getData());
        // Zero items show the no-data tips, and any items hide them.
        if (bean.getData().size() > 0) {
            mTextViewNoDataTips.setVisibility(View.GONE);
        } else {
            mTextViewNoDataTips.setVisibility(View.VISIBLE);
        }
    }

    public void onRequestFail(int code, String message) {
        // Code 500 with message "x" shows as "错误码：500  x", with two spaces before the message.
        ToastUtils.toastShow(getActivity(), "错误码：" + code + "  " + message);
    }

    @Override
    protected AnnouncementViewModel provide() {
        return new AnnouncementViewModel(this);
    }
}
