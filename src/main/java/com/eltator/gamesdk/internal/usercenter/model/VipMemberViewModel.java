/*
 * Asks the server for the VIP rights of the current session over an encrypted V2 POST and routes
 * the answer to VipMemberFragment's success or failure method. Every callback first checks
 * isActive, so answers arriving after the fragment is gone or destroyed are dropped.
 */
package com.eltator.gamesdk.internal.usercenter.model;

import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.internal.usercenter.fragment.VipMemberFragment;
import com.eltator.gamesdk.net.http.BaseCallback;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.VipRightsBean;
import com.eltator.gamesdk.net.service.BaseService;
import com.eltator.gamesdk.status.TwBaseInfo;

public class VipMemberViewModel extends AbsViewModel<VipMemberFragment> {

    public VipMemberViewModel(VipMemberFragment view) {
        super(view);
    }

    @Override
    protected boolean isActive() {
        // A null fragment reference or a destroyed fragment counts as inactive.
        return view.get() != null && !view.get().isDestroyed();
    }

    /**
     * Loads the VIP rights grid; an answer with errorCode 0 fills it, any other answer or a failed
     * request shows the error.
     */
    public void loadVipRights() {
        TwHttpUtils.PostBuilder builder = TwHttpUtils.getInstance().postV2()
                .url(BaseService.V2_URL + "loadVipRights")
                .setEncrypt(true);
        // With no session object the request goes out without sessionid and uid.
        if (TwBaseInfo.gSessionObj != null) {
            builder.addParams("sessionid", TwBaseInfo.gSessionObj.getSessionid())
                    .addParams("uid", TwBaseInfo.gSessionObj.getUid());
        }
        builder.build().execute(new BaseCallback<VipRightsBean>(VipRightsBean.class) {
            @Override
            protected void onNext(VipRightsBean result) {
                if (isActive()) {
                    // 0 is the only success value; any other code, together with the server's
                    // message, goes to requestFail.
                    if (result.getErrorCode() == 0) {
                        view.get().loadVipRightsSuccess(result);
                    } else {
                        view.get().requestFail(result.getErrorCode(), result.getErrorMessage());
                    }
                }
            }

            @Override
            protected void onError(int code, String msg, String url, String params) {
                if (isActive()) {
                    // Network or parsing failures reuse the same requestFail path with the
                    // callback's own code and message.
                    view.get().requestFail(code, msg);
                }
            }
        });
    }
}
