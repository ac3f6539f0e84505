/*
 * Shows the service and privacy agreement pages in a WebView, switched by a radio group, with a
 * back button that pops the fragment back stack. onCreateView inflates the layout once and keeps
 * it in mView. onViewCreated then builds a fresh WebView inside the frame container, reads the
 * cached init JSON through SPUtils to find both agreement URLs, and loads the service page. The
 * radio listener reloads the shared mWebView with whichever URL field matches the checked button,
 * and onDestroy tears the WebView down and empties the container.
 */
package com.eltator.gamesdk.internal.usercenter.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.eltator.gamesdk.base.AbsFragmentController;
import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.net.model.InitBeforeBean;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;

import java.util.List;

public class AgreementFragment extends AbsFragmentController implements View.OnClickListener {
    /**
     * Cached root view, so later onCreateView calls return the same hierarchy and the same child
     * views.
     */
    private View mView;

    private FrameLayout mFrameLayout;
    private WebView mWebView;
    private ImageView mImageViewBack;
    private RadioGroup mRadioGroupAgreement;


    /**
     * Both URLs stay null until initWebView finds a matching keyword entry, and each gets an
     * isTop=0 query parameter appended.
     */
    private String mServerAgreementUrl;
    private String mPrivacyAgreementUrl;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,  @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflation, view lookup and the back-button listener happen only on the first call;
        // resource ids are resolved by name through TwUtils.addRInfo.
        if (this.mView == null) {

            this.mView = inflater.inflate(TwUtils.addRInfo(this.getActivity(), "layout", "eltator_fragment_agreement"), container, false);
            this.mImageViewBack = mView.findViewById(TwUtils.addRInfo(this.getActivity(), "id", "eltator_iv_back"));
            this.mRadioGroupAgreement =mView.findViewById(TwUtils.addRInfo(this.getActivity(), "id", "eltator_rg_agreement"));
            this.mFrameLayout = this.mView.findViewById(TwUtils.addRInfo(this.getActivity(), "id", "eltator_fl_webview"));

            if (mImageViewBack != null) {
                mImageViewBack.setOnClickListener(this);
            }

        }
        // This sits outside the cache guard, so the listener is set again on every call and
        // replaces the previous one.
        if (mRadioGroupAgreement != null) {
            mRadioGroupAgreement.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // The checked id is compared with ids resolved by name when the event fires;
                    // an id matching neither button leaves the page unchanged.
                    if (checkedId == TwUtils.addRInfo(getActivity(), "id", "eltator_rb_server_agreement")) {
                        mWebView.loadUrl(mServerAgreementUrl);
                    } else if (checkedId == TwUtils.addRInfo(getActivity(), "id", "eltator_rb_privacy_agreement")) {
                        mWebView.loadUrl(mPrivacyAgreementUrl);
                    }
                }
            });
        }
        return this.mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so mFrameLayout is already looked up and can receive the new
        // WebView.
        initWebView();
    }

    private void initWebView() {
        this.mWebView = new WebView(getActivity());
        this.mWebView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (mFrameLayout != null) {
            // Clearing the container first drops any WebView added by an earlier onViewCreated, so
            // one WebView stays attached.
            mFrameLayout.removeAllViews();
            mFrameLayout.addView(mWebView);
        }
        mWebView.getSettings().setJavaScriptEnabled(true);// 启用支持javascript
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        // Wide viewport together with overview mode fits the page width to the screen.
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        // A default WebViewClient keeps link navigation inside this WebView instead of handing it
        // to an external browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient());
        this.mWebView.getSettings().setBlockNetworkImage(false);
        //获取服务协议地址和隐私协议地址
        try {
            // The default empty string makes the isEmpty check skip parsing when nothing is
            // cached.
            String strInitBeforeBean = (String) SPUtils.get(getActivity(), "initbeforebean数据", "");
            if (!TextUtils.isEmpty(strInitBeforeBean)) {
                InitBeforeBean initBeforeBean = JsonUtils.fromJson(strInitBeforeBean, InitBeforeBean.class);
                // Without a user-once-detail block, both URL fields stay null.
                if (initBeforeBean.getData().getUserOnceDetail() != null) {
                    List<InitBeforeBean.DataDTO.UserOnceDetailDTO.Keyword> list =
                            initBeforeBean.getData().getUserOnceDetail().getKeyword();
                    // Every keyword is scanned; a later match overwrites an earlier one, and a
                    // name containing both "服务" and "隐私" sets both fields.
                    for (int i = 0; i < list.size(); i++) {

                        if (list.get(i).getName().contains("服务")) {
                            mServerAgreementUrl = list.get(i).getUrl();
                            // The separator depends on an existing query: "terms" becomes
                            // "terms?isTop=0", while "terms?lang=1" becomes
                            // "terms?lang=1&isTop=0".
                            if (mServerAgreementUrl.contains("?")) {
                                mServerAgreementUrl = mServerAgreementUrl + "&isTop=0";
                            } else {
                                mServerAgreementUrl = mServerAgreementUrl + "?isTop=0";
                            }
                        }
                        if (list.get(i).getName().contains("隐私")) {
                            mPrivacyAgreementUrl = list.get(i).getUrl();
                            if (mPrivacyAgreementUrl.contains("?")) {
                                mPrivacyAgreementUrl = mPrivacyAgreementUrl + "&isTop=0";
                            } else {
                                mPrivacyAgreementUrl = mPrivacyAgreementUrl + "?isTop=0";
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A parse or lookup failure is printed; whatever URLs were set before it are kept, and
            // the service URL is still loaded below.
            e.printStackTrace();
        }

        // The service agreement is the first page shown.
        mWebView.loadUrl(mServerAgreementUrl);

    }


    @Override
    protected AbsViewModel provide() {
        // This fragment has no view model.
        return null;
    }

    @Override
    public void onClick(View v) {
        if (v == mImageViewBack) {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown runs in order: stop loading, drop the WebView's children, detach it from the
        // container, destroy it, then clear the field. A failure in any step is printed and skips
        // the rest.
        try {
            mWebView.stopLoading();
            mWebView.removeAllViewsInLayout();
            mWebView.removeAllViews();
            mFrameLayout.removeAllViews();
            this.mWebView.destroy();
            mWebView = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
