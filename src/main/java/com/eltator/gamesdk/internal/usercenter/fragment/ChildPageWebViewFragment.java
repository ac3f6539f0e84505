/*
 * Hosts a WebView page inside the user center. The page comes either from the "url" argument, with
 * an app id and session id appended, or from the "html_content" argument wrapped in a minimal HTML
 * page. onCreateView binds the title bar views; onViewCreated then applies the title arguments and
 * builds a fresh WebView into the frame, and reset tears that WebView down and repeats both steps.
 * Page scripts call back through JavascriptInterfaces to open links elsewhere, and file-upload
 * requests wait in uploadFile or uploadFiles until onActivityResult answers them. Back presses
 * walk the page history before popping the fragment back stack.
 */
package com.eltator.gamesdk.internal.usercenter.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltator.gamesdk.activity.TwCommonWebActivity;
import com.eltator.gamesdk.base.AbsFragmentController;
import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.LogUtil;
import com.eltator.gamesdk.utils.TwUtils;

public class ChildPageWebViewFragment extends AbsFragmentController implements View.OnClickListener {
    public static final String TAG = "ChildPageWebViewFragment";
    /**
     * Argument keys read from getArguments(). When ARG_URL is empty the page falls back to
     * ARG_HTML_CONTENT, and ARG_HIDE_TITLEBAR defaults to false.
     */
    public static final String ARG_TITLE = "title";
    public static final String ARG_URL = "url";
    public static final String ARG_HTML_CONTENT = "html_content";
    public static final String ARG_HIDE_TITLEBAR = "hide_titleBar";
    private RelativeLayout mRelativeLayoutTitleBar;
    private TextView mTextViewTitle;
    private ImageView mImageViewBack;
    private FrameLayout mFrameLayoutWebView;
    private ProgressBar mWebViewProgress;
    /**
     * Created in code by initWebView rather than inflated, so reset and onDestroy can remove and
     * destroy it apart from the layout. It is null after teardown.
     */
    private WebView mWebView;
    /**
     * Pending single-file upload callback from the openFileChooser paths. It is cleared to null
     * once onActivityResult has passed it a value.
     */
    private ValueCallback<Uri> uploadFile;
    /**
     * Pending multi-file callback from onShowFileChooser, answered and cleared the same way.
     */
    private ValueCallback<Uri[]> uploadFiles;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Layout and view ids are resolved by name through TwUtils.addRInfo instead of R
        // constants.
        View view = inflater.inflate(TwUtils.addRInfo(getActivity(), "layout", "eltator_fragment_child_page_webview"), container, false);
        mRelativeLayoutTitleBar = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_rl_title_bar"));
        mTextViewTitle = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_title"));
        mImageViewBack = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_iv_back"));
        mFrameLayoutWebView = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_fl_webview"));
        mWebViewProgress = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_webview_progress"));
        mImageViewBack.setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView and initWebView both call getArguments() without a null check, so the fragment
        // must be created with an arguments Bundle.
        initView();
        initWebView();
    }


    @Override
    protected AbsViewModel provide() {
        return null;
    }


    /**
     * Rebuilds the page from scratch: it stops and destroys the current WebView, then reruns
     * initView and initWebView, which reload from the same arguments. Nothing happens when
     * mWebView is already null, as after onDestroy; any exception is printed and swallowed.
     */
    public void reset() {
        try {
            if (mWebView != null) {
                mWebView.stopLoading();
                mWebView.removeAllViewsInLayout();
                mWebView.removeAllViews();
                // WebView.destroy expects the view to be detached from the view system first, so
                // the frame is emptied before destroy is called.
                mFrameLayoutWebView.removeAllViews();
                mWebView.destroy();
                mWebView = null;
                initView();
                initWebView();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        // The title bar is only ever hidden here, never shown, so otherwise it keeps the
        // visibility the layout gives it.
        boolean hideTitleBar = getArguments().getBoolean(ARG_HIDE_TITLEBAR, false);
        if (hideTitleBar) {
            mRelativeLayoutTitleBar.setVisibility(View.GONE);
        }
        String title = getArguments().getString(ARG_TITLE, "");
        mTextViewTitle.setText(title);


    }

    private void initWebView() {
        // A new WebView is created on every call. Any earlier child of the frame is removed before
        // the new one is added, so the frame holds exactly one.
        mWebView = new WebView(getActivity());
        mWebView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (mFrameLayoutWebView != null) {
            mFrameLayoutWebView.removeAllViews();
            mFrameLayoutWebView.addView(mWebView);
        }
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setUseWideViewPort(true);
        // TEXT_AUTOSIZING exists only from API 19, so older devices fall back to SINGLE_COLUMN.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        }
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setBlockNetworkImage(false);
        // Mixed-content mode exists from API 21; with NEVER_ALLOW, an https page will not load
        // http subresources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // Page scripts reach these methods as window.centerTwSDK.openExternalBrowser(url) and
        // window.centerTwSDK.openInnerBrowser(url).
        mWebView.addJavascriptInterface(new JavascriptInterfaces(getActivity()), "centerTwSDK");
        String url = getArguments().getString(ARG_URL, "");
        // An empty or missing url selects HTML mode, which loads the content with a null base URL.
        // joinUrlForPageHost then leaves links opened by scripts unchanged, because the page url
        // is empty.
        if (TextUtils.isEmpty(url)) {
            String htmlContent = getArguments().getString(ARG_HTML_CONTENT, "");
            mWebView.loadDataWithBaseURL(null, addHtmlHead(htmlContent), "text/html", "utf-8", null);
        } else {
            // Remote mode: appid and sessionid are appended before loading; see joinUrl.
            url = joinUrl(url);
            mWebView.loadUrl(url);
        }
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The progress bar is shown at each page start and hidden at each finish.
                mWebViewProgress.setVisibility(View.VISIBLE);
                LogUtil.e("eltator", "开始加载链接 url = " + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mWebViewProgress.setVisibility(View.GONE);
                LogUtil.e("eltator", "加载链接完成  url = " + url);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress arrives as 0 to 100. At 100 the bar is hidden; at other values only its
                // level changes.
                if (newProgress == 100) {
                    mWebViewProgress.setVisibility(View.GONE);
                }
                mWebViewProgress.setProgress(newProgress);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Alerts and confirms are only logged; the super call leaves their display to the
                // default handling.
                LogUtil.i("www", "onJsAlert" + url + "---" + message + "---" + result.toString());
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                LogUtil.i("www", "onJsConfirm" + url + "---" + message + "---" + result.toString());
                return super.onJsConfirm(view, url, message, result);
            }

            // None of the four file-chooser methods carries @Override. The openFileChooser
            // overloads are matched by signature on older WebView versions, while
            // onShowFileChooser serves API 21 and later. Each one stores its callback and opens
            // the same chooser.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                LogUtil.i("test", "openFileChooser 1");
                uploadFile = uploadMsg;
                openFileChooseProcess();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsgs) {
                LogUtil.i("test", "openFileChooser 2");
                uploadFile = uploadMsgs;
                openFileChooseProcess();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                uploadFile = uploadMsg;
                openFileChooseProcess();
            }

            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                uploadFiles = filePathCallback;
                openFileChooseProcess();
                // Returning true takes ownership of filePathCallback, so onActivityResult must
                // call onReceiveValue on it, passing null on cancel.
                return true;
            }
        });
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads are not handled in the WebView; the URL is handed to whatever app
                // resolves ACTION_VIEW for it.
                Uri uri = Uri.parse(url);
                LogUtil.i("DownloadListener uri : " + uri);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        }

        mWebView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                boolean result = false;
                // Reacts once per press: only the first ACTION_DOWN of the back key counts, and
                // repeats and ACTION_UP are ignored. Returning true consumes the event, so the
                // host activity does not also handle back.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN) {

                    if (mWebView != null && mWebView.canGoBack()) {
                        mWebView.goBack();
                    } else {
                        // No page history is left, so the fragment itself is popped.
                        getFragmentManager().popBackStack();
                    }
                    result = true;
                }
                return result;
            }
        });

    }


    private String addHtmlHead(String body) {
        // Inserts the body as it is. The viewport meta fits the page to device width and turns off
        // user zoom, and the img rule scales images down to at most the screen width while keeping
        // their aspect ratio.
        String head = "<head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto;}</style></head>";
        return "<html>" + head + "<body>" + body + "</body></html>";
    }

    /**
     * Appends appid from TwBaseInfo.gAppId and sessionid from the current session, keeping any
     * fragment after '#' last. With appid A and session S: "h/p" gives "h/p?appid=A&sessionid=S";
     * "h/p?x=1" gives "h/p?x=1&appid=A&sessionid=S"; "h/p?x=1#top" gives
     * "h/p?x=1&appid=A&sessionid=S#top"; and "h/p#top" gives "h/p?appid=A&sessionid=S#top".
     */
    private String joinUrl(String url) {
        int questionIndex = url.indexOf("?");
        int hashIndex = url.indexOf("#");
        if (url.contains("#")) {
            // A query before the fragment is extended with '&' just before the '#'. Otherwise (no
            // '?', or a '?' only inside the fragment) a new '?' query is opened before the '#',
            // and the fragment text is kept as it was.
            if (questionIndex != -1 && (questionIndex < hashIndex)) {
                url = url.substring(0, hashIndex) + "&appid=" + TwBaseInfo.gAppId + "&sessionid=" + TwBaseInfo.gSessionObj.getSessionid() + "#" + url.substring(hashIndex + 1);
            } else {
                url = url.substring(0, hashIndex) + "?appid=" + TwBaseInfo.gAppId + "&sessionid=" + TwBaseInfo.gSessionObj.getSessionid() + "#" + url.substring(hashIndex + 1);
            }

        } else if (questionIndex == -1) {
            url = url + "?appid=" + TwBaseInfo.gAppId + "&sessionid=" + TwBaseInfo.gSessionObj.getSessionid();
        } else {
            // There is no '#' on this path, so hashIndex is -1, and a '?' anywhere means the URL
            // already has a query.
            int lastQuestionIndex = url.lastIndexOf("?");
            if (lastQuestionIndex != -1 && (lastQuestionIndex > hashIndex)) {
                url = url + "&appid=" + TwBaseInfo.gAppId + "&sessionid=" + TwBaseInfo.gSessionObj.getSessionid();
            } else {
                url = url + "?appid=" + TwBaseInfo.gAppId + "&sessionid=" + TwBaseInfo.gSessionObj.getSessionid();
            }
        }
        return url;
    }

    private String joinUrlForPageHost(String url) {
        Bundle arguments = getArguments();
        String pageUrl = arguments == null ? null : arguments.getString(ARG_URL, "");
        if (TextUtils.isEmpty(pageUrl) || TextUtils.isEmpty(url)) {
            return url;
        }
        String pageHost = Uri.parse(pageUrl).getHost();
        String host = Uri.parse(url).getHost();
        if (pageHost != null && host != null && pageHost.equalsIgnoreCase(host)) {
            return joinUrl(url);
        }
        return url;
    }

    private void openFileChooseProcess() {
        // Offers any openable file of any MIME type through a system chooser. Request code 0 is
        // what onActivityResult matches.
        Intent fileIntent = new Intent(Intent.ACTION_GET_CONTENT);
        fileIntent.addCategory(Intent.CATEGORY_OPENABLE);
        fileIntent.setType("*/*"); //设置类型
        startActivityForResult(Intent.createChooser(fileIntent, "选择操作"), 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK and RESULT_CANCELED are handled. On OK with request 0, the Uri from
        // data.getData(), or null when no data came back, goes to each pending callback; the
        // multi-file one receives it as a one-element array.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    Uri result;
                    if (uploadFile != null) {
                        result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
                        uploadFile.onReceiveValue(result);
                        uploadFile = null;
                    }
                    if (uploadFiles != null) {
                        result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
                        uploadFiles.onReceiveValue(new Uri[]{result});
                        uploadFiles = null;
                    }
                    break;
                default:
                    break;
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // On cancel, each pending callback receives null, so the page's upload request
            // completes and a later chooser can open.
            if (uploadFile != null) {
                uploadFile.onReceiveValue(null);
                uploadFile = null;
            }
            if (uploadFiles != null) {
                uploadFiles.onReceiveValue(null);
                uploadFiles = null;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The title bar back button follows the same history-first rule as the back key in
        // initWebView.
        if (v == mImageViewBack) {
            if (mWebView != null && mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                getFragmentManager().popBackStack();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Same teardown order as reset, but nothing is rebuilt. Setting mWebView to null makes
            // a later reset do nothing; exceptions are printed and swallowed.
            mWebView.stopLoading();
            mWebView.removeAllViewsInLayout();
            mWebView.removeAllViews();
            mFrameLayoutWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class JavascriptInterfaces {


        public JavascriptInterfaces(Context context) {
        }

        /**
         * 打开外部浏览器链接
         */
        @JavascriptInterface
        public void openExternalBrowser(String url) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            LogUtil.e("eltator", "openExternalBrowser = " + url);
            // Session parameters are added only to same-host links, and the result is then sent to
            // an external app through ACTION_VIEW.
            url = joinUrlForPageHost(url);
            LogUtil.e("eltator", "打开外部浏览器 = " + url);
            Uri contentUrl = Uri.parse(url);
            intent.setData(contentUrl);
            startActivity(intent);
        }

        @JavascriptInterface
        public void openInnerBrowser(String url) {
            LogUtil.e("eltator", "openInnerBrowser = " + url);
            // Same host rule as openExternalBrowser, but the link opens in TwCommonWebActivity
            // under the "url" extra.
            url = joinUrlForPageHost(url);
            LogUtil.e("eltator", "打开内部webview = " + url);
            Intent intent = new Intent(getActivity(), TwCommonWebActivity.class);
            intent.putExtra("url", url);
            getActivity().startActivity(intent);
        }
    }


}
