package com.eltator.gamesdk.activity;

import android.text.TextUtils;

import com.eltator.gamesdk.statistics.util.ToastUtils;

/**
 * The web pay page. Extras: "bg" = "wei" (WeChat) or "alipay", "pay_url" = the cashier page.
 * The pay apps are opened through their links; on return PayDialog asks the server for the result.
 */
public class TwWebReActivity extends TwCommonWebActivity {

    @Override
    protected void loadPage() {
        // Any other value, or no extra at all, shows the Alipay title.
        mTitleView.setText("wei".equals(getIntent().getStringExtra("bg")) ? "微信支付" : "支付宝支付");
        String payUrl = getIntent().getStringExtra("pay_url");
        if (TextUtils.isEmpty(payUrl)) {
            ToastUtils.toastShow(this, "支付链接为空");
            finish();
            return;
        }
        mWebView.loadUrl(payUrl);
    }

    @Override
    public void finish() {
        // Every exit, even the empty-link one, reports RESULT_OK, so the caller always goes on to
        // ask the server.
        setResult(RESULT_OK);
        super.finish();
    }
}
