/*
 * Shows one notice page in a WebView and opens the links it follows in a separate web activity.
 * onCreateView inflates or reuses the layout, sets up the WebView and registers with EventBus.
 * onEventMainThread then takes the first URL of a NoticeBean, stores it as noticeUrl and loads it,
 * prefixing urlHead when the URL lacks session parameters. NewWebViewClient compares each
 * navigation with noticeUrl to decide whether it stays in place. onDestroyView unregisters from
 * EventBus, pairing with the registration in onCreateView.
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.eltator.gamesdk.activity.TwCommonWebActivity;
import com.eltator.gamesdk.internal.MD5;
import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.net.model.NoticeBean;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.TwUtils;
import de.greenrobot.event.EventBus;

/**
 * 新消息
 */

public class NewMessageFragment extends Fragment implements ViewTreeObserver.OnGlobalLayoutListener {


    private View mConvertView;

    private WebView mWebViewNotice;

    private Context mContext;

    private String noticeUrl;

    /**
     * Built once when the fragment is constructed, so the session id, user id, time in seconds and
     * MD5 sign stay fixed from then on. It is empty if no session object exists at that moment,
     * and the target link goes after the trailing url=.
     */
    private final String urlHead = TwBaseInfo.gSessionObj==null?"":"https://www.sdk.example/api/hdlogin/sdk_android.php?" +
            "phpsessid=" + TwBaseInfo.gSessionObj.getSessionid() +
            "&userid=" + TwBaseInfo.gSessionObj.getUid() +
            "&time=" + (System.currentTimeMillis()) / 1000 +
            "&sign=" + MD5.getMD5String(TwBaseInfo.gSessionObj.getSessionid() +
            (System.currentTimeMillis()) / 1000 +
            TwBaseInfo.gSessionObj.getUid() +
            "YOUR_SIGN_KEY") +
            "&url=";

    /**
     * onAttach(Context) exists only from API 23, and older platforms call only onAttach(Activity),
     * so both overloads store mContext.
     */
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

        // The inflated view is kept across view recreation. A View may have only one parent, so it
        // is detached from the old one before it is returned.
        if (mConvertView == null) {
            mConvertView = inflater.inflate(TwUtils.addRInfo("layout", "eltator_fragment_notice_newmessage"), null);
        }
        ViewGroup p = (ViewGroup) mConvertView.getParent();
        if (p != null) {
            p.removeView(mConvertView);
        }
        initView(mConvertView);
        mConvertView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        return mConvertView;
    }

    /**
     * 初始化view
     */
    private void initView(View v) {

        mWebViewNotice = v.findViewById(TwUtils.addRInfo("id", "eltator_wv_notice"));

        WebSettings webSettings = mWebViewNotice.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);

        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        mWebViewNotice.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        mWebViewNotice.setWebViewClient(new NewWebViewClient());

        mWebViewNotice.getSettings().setBuiltInZoomControls(false);
        mWebViewNotice.getSettings().setUseWideViewPort(true);
        mWebViewNotice.setInitialScale(70);
    }

    /**
     * Returns true for every URL, so the WebView never navigates by itself. URLs containing
     * noticeUrl reload here, others open in TwCommonWebActivity, and with no activity or no
     * session uid the click is dropped.
     */
    class NewWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.contains(noticeUrl)) {
                view.loadUrl(url);
            } else {
                if (getActivity() != null && TwBaseInfo.gSessionObj != null && TwBaseInfo.gSessionObj.getUid() != null) {
                    // A URL that already has both phpsessid= and time= is passed on unchanged; any
                    // other URL gets urlHead in front.
                    if (!(url.contains("phpsessid=") && url.contains("time="))) {
                        url = urlHead + url;
                    }else {
                        Log.e("GameSdk","in params url");
                    }
                    startActivity(new Intent(mContext, TwCommonWebActivity.class).putExtra("url", url));
                }
            }
            return true;
        }
    }

    /**
     * 布局加载完成后上报
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void onGlobalLayout() {
        // Reports once, on the first layout pass while visible, then removes itself.
        // removeOnGlobalLayoutListener needs API 16.
        if (isVisible()) {
            LogReportUtils.getDefault().onIntervalReport("480");
            if (mConvertView != null) {
                mConvertView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
    }

    /**
     * EventBus calls this on the main thread for each NoticeBean, so touching the WebView here is
     * allowed. Only the first entry is used, and a null or empty list leaves the page as it is.
     */
    public void onEventMainThread(NoticeBean t) {
        if (t != null && t.getData() != null && t.getData().size() > 0) {
            noticeUrl = t.getData().get(0).getURL();
            String url = t.getData().get(0).getURL();
            if (TwBaseInfo.gSessionObj != null && TwBaseInfo.gSessionObj.getUid() != null) {
                if (!(url.contains("phpsessid=") && url.contains("time="))) {
                    url = urlHead + url;
                }else {
                    Log.i("GameSdk","all params url");
                }
                mWebViewNotice.loadUrl(url);
            }else {
                mWebViewNotice.loadUrl(url);
            }
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }
}
