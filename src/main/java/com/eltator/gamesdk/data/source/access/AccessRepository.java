/*
 * Wraps the account and login calls of the v2 API in one shared instance. Each public method
 * builds its named parameters with V2Request.params and posts to the method of the same name. It
 * always asks for the whole answer as the bean (parseData false), and the result goes to the
 * matching Contract callback. Both login calls go through login, whose failure keeps the request's
 * URL and parameters. Calls that only need success or failure go through common with BaseDataV2,
 * and the rest wire their own Result to their callback.
 */
package com.eltator.gamesdk.data.source.access;

import com.eltator.gamesdk.data.source.V2Request;
import com.eltator.gamesdk.net.model.AccountFilterBean;
import com.eltator.gamesdk.net.model.BaseDataV2;
import com.eltator.gamesdk.net.model.CheckAccountHasPhoneBean;
import com.eltator.gamesdk.net.model.FastRegisterBean;
import com.eltator.gamesdk.net.model.FcmBean;
import com.eltator.gamesdk.net.model.LoginInfoBean;
import com.eltator.gamesdk.net.model.RegisterBean;

import java.util.Map;

import static com.eltator.gamesdk.data.source.V2Request.params;

/**
 * Account and login API (v2): each method posts to V2_URL + its own name.
 */
public class AccessRepository {

    /**
     * volatile lets the double-checked lock in provide hand a fully built instance to other
     * threads.
     */
    private static volatile AccessRepository instance;

    public static AccessRepository provide() {
        if (instance == null) {
            synchronized (AccessRepository.class) {
                if (instance == null) {
                    instance = new AccessRepository();
                }
            }
        }
        return instance;
    }

    public void loginByAccount(String uname, String pwd, Contract.LoginCallback cb) {
        login("loginByAccount", params("uname", uname, "pwd", pwd), cb);
    }

    public void loginByOnceLogin(String processId, String token, String authcode, Contract.LoginCallback cb) {
        login("loginByOnceLogin", params("processId", processId, "token", token, "authcode", authcode), cb);
    }

    public void filterAccountList(String userList, final Contract.OnAccountFilterCallback cb) {
        // The user list goes out as one string parameter; its format is up to the caller.
        V2Request.post("filterAccountList", params("userList", userList), AccountFilterBean.class, false,
                new V2Request.Result<AccountFilterBean>() {
                    @Override
                    public void onSuccess(AccountFilterBean bean) {
                        cb.onFilterSuccess(bean);
                    }

                    @Override
                    public void onFail(int code, String msg, String url, String params) {
                        // Only code and message reach the callback; the URL and parameters that
                        // V2Request offers are dropped here, unlike in login.
                        cb.onDataNotAvailable(code, msg);
                    }
                });
    }

    public void checkAccountHasPhone(String account, final Contract.OnCheckAccountHasPhone cb) {
        V2Request.post("checkAccountHasPhone", params("account", account), CheckAccountHasPhoneBean.class, false,
                new V2Request.Result<CheckAccountHasPhoneBean>() {
                    @Override
                    public void onSuccess(CheckAccountHasPhoneBean bean) {
                        cb.onCheckResult(bean);
                    }

                    @Override
                    public void onFail(int code, String msg, String url, String params) {
                        cb.onDataNotAvailable(code, msg);
                    }
                });
    }

    public void loadRandomAccount(final Contract.GetAccessCallback cb) {
        // Sends no parameters of its own; only the session's sessionid and uid go out, and only
        // when a session exists.
        V2Request.post("loadRandomAccount", params(), FastRegisterBean.class, false,
                new V2Request.Result<FastRegisterBean>() {
                    @Override
                    public void onSuccess(FastRegisterBean bean) {
                        cb.onRandomAccessLoaded(bean);
                    }

                    @Override
                    public void onFail(int code, String msg, String url, String params) {
                        cb.onDataNotAvailable(code, msg);
                    }
                });
    }

    public void register(String uname, String pwd, final Contract.RegisterCallback cb) {
        // Uses its own Result instead of common so that the callback receives a RegisterBean.
        V2Request.post("register", params("uname", uname, "pwd", pwd), RegisterBean.class, false,
                new V2Request.Result<RegisterBean>() {
                    @Override
                    public void onSuccess(RegisterBean bean) {
                        cb.onRegistered(bean);
                    }

                    @Override
                    public void onFail(int code, String msg, String url, String params) {
                        cb.onDataNotAvailable(code, msg);
                    }
                });
    }

    public void resetSendCode(String account, Contract.OnCommonCallback cb) {
        common("resetSendCode", params("account", account), cb);
    }

    public void resetVerifyCode(String code, String sessionId, Contract.OnCommonCallback cb) {
        // The key "sessionId" differs in case from the session's "sessionid", so with a logged-in
        // session both are sent.
        common("resetVerifyCode", params("code", code, "sessionId", sessionId), cb);
    }

    public void resetPassword(String sessionId, String newPassword, Contract.OnCommonCallback cb) {
        common("resetPassword", params("sessionId", sessionId, "newPassword", newPassword), cb);
    }

    public void accountFcm(String idCard, String realName, final Contract.OnFcmCallback cb) {
        // The ID-card number and real name are sent as given; the answer is parsed into FcmBean.
        V2Request.post("accountFcm", params("idCard", idCard, "realName", realName), FcmBean.class, false,
                new V2Request.Result<FcmBean>() {
                    @Override
                    public void onSuccess(FcmBean bean) {
                        cb.onFcmSuccess(bean);
                    }

                    @Override
                    public void onFail(int code, String msg, String url, String params) {
                        cb.onDataNotAvailable(code, msg);
                    }
                });
    }

    public void accountUpgrade(String username, String uid, String newAccount, String newPassword,
                               Contract.OnCommonCallback cb) {
        // An explicit "uid" here replaces the session uid V2Request would add, so the given uid is
        // the one sent.
        common("accountUpgrade", params("username", username, "uid", uid,
                "newAccount", newAccount, "newPassword", newPassword), cb);
    }

    public void bingPhone(String username, String phone, final Contract.OnBindPhoneCallback cb) {
        // Same shape as common, but it reports through OnBindPhoneCallback's own success method.
        V2Request.post("bingPhone", params("username", username, "phone", phone), BaseDataV2.class, false,
                new V2Request.Result<BaseDataV2>() {
                    @Override
                    public void onSuccess(BaseDataV2 bean) {
                        cb.onBindPhoneSuccess(bean);
                    }

                    @Override
                    public void onFail(int code, String msg, String url, String params) {
                        cb.onDataNotAvailable(code, msg);
                    }
                });
    }

    public void deleteAccount(String uid, String sessionId, String idCard, String realName,
                              Contract.OnCommonCallback cb) {
        // The caller's uid is sent instead of the session's; "sessionId" is a different key from
        // the session's "sessionid", so both may go out.
        common("deleteAccount", params("uid", uid, "sessionId", sessionId,
                "idCard", idCard, "realName", realName), cb);
    }

    public void modifyPassword(String username, String oldPwd, String newPwd, Contract.OnCommonCallback cb) {
        common("modifyPassword", params("username", username, "oldPwd", oldPwd, "newPwd", newPwd), cb);
    }

    /**
     * Shared by both login methods: success gives the whole answer parsed as LoginInfoBean, and
     * failure passes code, message, URL and parameters on to onLoginFail.
     */
    private void login(String method, Map<String, String> params, final Contract.LoginCallback cb) {
        V2Request.post(method, params, LoginInfoBean.class, false, new V2Request.Result<LoginInfoBean>() {
            @Override
            public void onSuccess(LoginInfoBean bean) {
                cb.onLoginSuccess(bean);
            }

            @Override
            public void onFail(int code, String msg, String url, String params) {
                cb.onLoginFail(code, msg, url, params);
            }
        });
    }

    /**
     * Shared by the calls whose answer needs no fields beyond BaseDataV2. Every failure, whether a
     * server code, a parse error or a transport error, arrives as onDataNotAvailable.
     */
    private void common(String method, Map<String, String> params, final Contract.OnCommonCallback cb) {
        V2Request.post(method, params, BaseDataV2.class, false, new V2Request.Result<BaseDataV2>() {
            @Override
            public void onSuccess(BaseDataV2 bean) {
                cb.onRequestSuccess(bean);
            }

            @Override
            public void onFail(int code, String msg, String url, String params) {
                cb.onDataNotAvailable(code, msg);
            }
        });
    }
}
