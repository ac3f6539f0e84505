package com.eltator.gamesdk.dialog;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltator.gamesdk.base.dialog.BaseDialogFragment;
import com.eltator.gamesdk.manager.ChannelControlManager;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.TwUtils;

/**
 * Shows a URL in an embedded WebView under the given title.
 */
public class TwCommomWebViewDialog extends BaseDialogFragment implements View.OnClickListener {
    private WebView eltator_dialog_webview;
    private TextView eltator_tv_top_title;
    private ImageView eltator_iv_close_dia;

    private String url;
    private String title;

    /**
     * Used by the system when it recreates the fragment; url and title come back with its
     * arguments.
     */
    public TwCommomWebViewDialog() {
    }

    public TwCommomWebViewDialog(String url, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", title);
        setArguments(bundle);
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_commom_webview";
    }

    @Override
    public void initView(View view) {
        eltator_dialog_webview = view.findViewById(TwUtils.addRInfo("id", "eltator_dialog_webview"));
        eltator_tv_top_title = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_top_title"));
        url = getArguments().getString("url");
        title = getArguments().getString("title");
        // Loads as soon as the view is built, before the close button is wired.
        eltator_dialog_webview.loadUrl(url);
        eltator_tv_top_title.setText(title);
        // Only the title is restyled here, and only when the channel is neither "1" nor "68" and
        // the build is not isEltator.
        if (!(TwBaseInfo.gChannelId.equals("1") || TwBaseInfo.gChannelId.equals("68"))
                && !ChannelControlManager.isEltator()) {
            eltator_tv_top_title.setBackground(null);

            eltator_tv_top_title.setBackgroundColor(0xFF3389EC);
        }
        eltator_iv_close_dia = view.findViewById(TwUtils.addRInfo("id", "eltator_iv_close_dia"));
        eltator_iv_close_dia.setOnClickListener(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroys the WebView so its page stops, then drops the reference so the fragment no
        // longer holds it after destruction.
        if (eltator_dialog_webview != null) {
            eltator_dialog_webview.destroy();
        }
        eltator_dialog_webview = null;
    }

    @Override
    public void onClick(View v) {
        if (eltator_iv_close_dia == v) {
            dismiss();
        }
    }

}
