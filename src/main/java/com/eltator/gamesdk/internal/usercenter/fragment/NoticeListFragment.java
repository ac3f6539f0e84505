/*
 * Lists notices in a ListView and marks one as read when the user opens it. onEventMainThread
 * passes each NoticeBean's list to commonAdapter, which colours every row by its read flag.
 * Tapping a row opens the notice URL in TwCommonWebActivity and reports notice_read to the server.
 * On success it posts RedPointShowEvent("0") and redraws the list. Registration with EventBus in
 * onCreateView is paired with unregistration in onDestroyView.
 */
package com.eltator.gamesdk.internal.usercenter.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.eltator.gamesdk.activity.TwCommonWebActivity;
import com.eltator.gamesdk.adapter.CommonAdapter;
import com.eltator.gamesdk.adapter.ViewHolder;
import com.eltator.gamesdk.eventbus.event.RedPointShowEvent;
import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.net.http.Callback;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.BaseData;
import com.eltator.gamesdk.net.model.NoticeBean;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.TwUtils;
import de.greenrobot.event.EventBus;

/**
 * 公告列表
 */

public class NoticeListFragment extends Fragment implements ViewTreeObserver.OnGlobalLayoutListener {


    private View mConvertView;
    private Context mContext;
    private ListView listView;
    private CommonAdapter<NoticeBean.DataBean> commonAdapter;

    private WebView mWebViewNotice;

    private String noticeUrl;

    /**
     * Values of a row's read flag, compared against getRead() in the adapter.
     */
    private final int READ = 1;
    private final int NOREAD = 0;

    private String urlHead;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //注册EventBus
        EventBus.getDefault().register(this);

        // The view is reused when the fragment's view is recreated, and is removed from any old
        // parent because a View can have only one parent.
        if (mConvertView == null) {
            mConvertView = inflater.inflate(TwUtils.addRInfo("layout", "eltator_fragment_notice_list"), null);
        }
        ViewGroup p = (ViewGroup) mConvertView.getParent();
        if (p != null) {
            p.removeView(mConvertView);
        }
        initView();
        mConvertView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        return mConvertView;
    }

    /**
     * 初始化view
     */
    private void initView() {

        listView = mConvertView.findViewById(TwUtils.addRInfo("id", "listView"));

        // The cache colour hint matches the white background, as ListView expects for an opaque
        // background, and the fading edges are turned off.
        if (listView != null) {
            listView.setBackgroundColor(0xffffffff);
            listView.setCacheColorHint(0xffffffff);
            listView.setVerticalFadingEdgeEnabled(false);
            listView.setHorizontalFadingEdgeEnabled(false);
        }

        commonAdapter = new CommonAdapter<NoticeBean.DataBean>(mContext, TwUtils.addRInfo("layout", "eltator_item_notice")) {
            @Override
            public void convert(ViewHolder holder, final NoticeBean.DataBean t, final int position, View convertView) {
                holder.setText(TwUtils.addRInfo("id", "eltator_tv_time"), t.getTdate());
                holder.setText(TwUtils.addRInfo("id", "eltator_tv_title"), t.getTitle());

                // Unread rows (0) turn orange and read rows (1) turn grey; any other flag value
                // sets no colour.
                if (t.getRead() == NOREAD) {
                    Log.i("GameSdk", "第" + position + "条消息未读");
                    holder.setTextColor(TwUtils.addRInfo("id", "eltator_tv_time"), 0xffff9a17);
                    holder.setTextColor(TwUtils.addRInfo("id", "eltator_tv_title"), 0xffff9a17);
                } else if (t.getRead() == READ) {
                    Log.i("GameSdk", "第" + position + "条消息已读");
                    holder.setTextColor(TwUtils.addRInfo("id", "eltator_tv_time"), 0xff616161);
                    holder.setTextColor(TwUtils.addRInfo("id", "eltator_tv_title"), 0xff616161);
                }


            }
        };

        listView.setAdapter(commonAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The row's item is taken from the adapter at the tapped position. The page opens
                // before the read report is sent, so it shows even if the report fails.
                final NoticeBean.DataBean dataBean = (NoticeBean.DataBean) parent.getAdapter().getItem(position);
                mContext.startActivity(new Intent(mContext, TwCommonWebActivity.class).putExtra("url", dataBean.getURL()));
                // Sends do=notice_read with the session user name and the notice id, so a session
                // object must exist.
                TwHttpUtils.getInstance().postDATAS_URL()
                        .addDo("notice_read")
                        .addParams("uname", TwBaseInfo.gSessionObj.getUname())
                        .addParams("notice_id", dataBean.getNotice_id())
                        .build().execute(new Callback<BaseData>(BaseData.class) {
                    @Override
                    protected void onError(int ret, String msg) {

                    }

                    @Override
                    protected void onNext(BaseData baseData) {
                        Log.i("GameSdk", "已读消息上报成功 : " + dataBean.getNotice_id());
                        //消除气泡消息
                        EventBus.getDefault().post(new RedPointShowEvent("0"));
                        if (commonAdapter != null) {
                            commonAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }


    /**
     * Called on the main thread by EventBus for each NoticeBean. A null event is ignored;
     * otherwise its data list replaces the rows.
     */
    public void onEventMainThread(NoticeBean t) {
        if (t != null) {
            commonAdapter.setDatas(t.getData());
        }
    }


    /**
     * 布局加载完成后上报
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void onGlobalLayout() {
        // Same one-time report as in the other tabs, with code "500", after which the listener
        // removes itself.
        if (isVisible()) {
            LogReportUtils.getDefault().onIntervalReport("500");
            if (mConvertView != null) {
                mConvertView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }
}
