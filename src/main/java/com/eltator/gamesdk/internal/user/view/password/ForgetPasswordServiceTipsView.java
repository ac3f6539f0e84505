/*
 * Inflates a tip layout with one service button and, at construction, reads the cached init JSON
 * stored under "INITLOGINDATA" in shared preferences to pick out an online customer-service URL. A
 * tap on the button either shows a toast saying no link is configured or opens TwCommonWebActivity
 * with that URL as its "url" extra. The URL is read only once, so a view built before the init
 * data is saved keeps an empty link.
 */
package com.eltator.gamesdk.internal.user.view.password;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.eltator.gamesdk.activity.TwCommonWebActivity;
import com.eltator.gamesdk.net.model.InitBean;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.gamesdk.utils.LogUtil;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;

public class ForgetPasswordServiceTipsView extends FrameLayout implements View.OnClickListener {


    private Button mButtonService;
    private String mServiceUrl;
    public ForgetPasswordServiceTipsView(@NonNull Context context) {
        super(context);
        initView(context);
    }


    private void initView(Context context) {

        // Layout and view ids are looked up at runtime by type and name through TwUtils.addRInfo,
        // not through generated R constants.
        inflate(context, TwUtils.addRInfo(context, "layout", "eltator_view_forget_password_sevice_tip"), this);

        mButtonService = findViewById(TwUtils.addRInfo(context, "id", "eltator_btn_service"));
        mButtonService.setOnClickListener(this);

        //获取在线客服链接
        try {
            // The empty-string default makes a missing entry fail in parsing or yield no bean, and
            // either way mServiceUrl stays null.
            String initJson = (String) SPUtils.get(context, "INITLOGINDATA", "");
            LogUtil.e("init json = "+initJson);
            InitBean initBean = JsonUtils.fromJson(initJson, InitBean.class);
            if (initBean != null) {
                mServiceUrl = initBean.getData().getCustomer().getOnkf();
            }

        } catch (Exception e) {
            // Any exception from parsing or the getData/getCustomer chain is only printed, so the
            // view still works and treats the link as unconfigured.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {


        if (v == mButtonService) {

            // Both null and "" land here.
            if (TextUtils.isEmpty(mServiceUrl)) {
                ToastUtils.toastShow(getContext(), "没配置客服链接");
            } else {
                Intent  service = new Intent(getContext(), TwCommonWebActivity.class);
                service.putExtra("url", mServiceUrl);
                getContext().startActivity(service);
            }

        }
    }
}
