/*
 * Groups the callback interfaces AccessRepository reports through, one per kind of answer; each
 * has a success method that takes the parsed bean and a failure method.
 */
package com.eltator.gamesdk.data.source.access;

import com.eltator.gamesdk.net.model.AccountFilterBean;
import com.eltator.gamesdk.net.model.BaseDataV2;
import com.eltator.gamesdk.net.model.CheckAccountHasPhoneBean;
import com.eltator.gamesdk.net.model.FastRegisterBean;
import com.eltator.gamesdk.net.model.FcmBean;
import com.eltator.gamesdk.net.model.LoginInfoBean;
import com.eltator.gamesdk.net.model.RegisterBean;

/**
 * Callbacks of AccessRepository (account and login API). Called on the main thread.
 */
public interface Contract {

    interface LoginCallback {
        void onLoginSuccess(LoginInfoBean results);

        /**
         * The only failure that also gets the request's URL and parameters, which login passes on
         * from V2Request.
         */
        void onLoginFail(int code, String msg, String url, String params);
    }

    interface OnAccountFilterCallback {
        void onFilterSuccess(AccountFilterBean infos);

        /**
         * code is the server's errorCode, or -2 when the answer lacks it or cannot be parsed, or
         * the transport error code; msg is the matching message.
         */
        void onDataNotAvailable(int code, String msg);
    }

    interface OnCheckAccountHasPhone {
        void onCheckResult(CheckAccountHasPhoneBean bean);

        void onDataNotAvailable(int code, String msg);
    }

    interface GetAccessCallback {
        void onRandomAccessLoaded(FastRegisterBean infos);

        void onDataNotAvailable(int code, String msg);
    }

    interface RegisterCallback {
        void onRegistered(RegisterBean regResult);

        void onDataNotAvailable(int code, String msg);
    }

    interface OnCommonCallback {
        /**
         * Shared by the reset, upgrade, delete and password calls, whose answers are read only as
         * BaseDataV2.
         */
        void onRequestSuccess(BaseDataV2 result);

        void onDataNotAvailable(int code, String msg);
    }

    interface OnFcmCallback {
        void onFcmSuccess(FcmBean fcmBean);

        void onDataNotAvailable(int code, String msg);
    }

    interface OnBindPhoneCallback {
        void onBindPhoneSuccess(BaseDataV2 baseData);

        void onDataNotAvailable(int code, String msg);
    }
}
