/*
 * Wraps the user-centre calls of the v2 API in one shared instance. Each call posts to the method
 * of the same name through V2Request, with the whole answer as the bean. Verification-code calls
 * go through common and report BaseDataV2 to GetDataCommonCallBack. VIP info, announcements, the
 * centre's config and recharge records each parse into their own bean and callback. Every failure
 * reaches the callback only as code and message.
 */
package com.eltator.gamesdk.data.source.business;

import com.eltator.gamesdk.data.source.V2Request;
import com.eltator.gamesdk.net.model.AnnouncementListBean;
import com.eltator.gamesdk.net.model.BaseDataV2;
import com.eltator.gamesdk.net.model.PayRecordBean;
import com.eltator.gamesdk.net.model.PersonalCenterConfig;
import com.eltator.gamesdk.net.model.VipInfoBean;

import java.util.HashMap;
import java.util.Map;

import static com.eltator.gamesdk.data.source.V2Request.params;

/**
 * User-centre API (v2): each method posts to V2_URL + its own name.
 */
public class BusinessRepository {

    /**
     * volatile lets the double-checked lock in provide hand a fully built instance to other
     * threads.
     */
    private static volatile BusinessRepository instance;

    public static BusinessRepository provide() {
        if (instance == null) {
            synchronized (BusinessRepository.class) {
                if (instance == null) {
                    instance = new BusinessRepository();
                }
            }
        }
        return instance;
    }

    /**
     * @param extraArgs more parameters (e.g. "phone"), may be null
     */
    public void sendVerifyCode(String username, String type, HashMap<String, String> extraArgs,
                               Contract.GetDataCommonCallBack cb) {
        // extraArgs are added after username and type, so a key already there (say "type") is
        // replaced in place, while new keys such as "phone" are appended.
        Map<String, String> params = params("username", username, "type", type);
        if (extraArgs != null) {
            params.putAll(extraArgs);
        }
        common("sendVerifyCode", params, cb);
    }

    /**
     * @param extraArgs more parameters (e.g. "phone"), may be null
     */
    public void checkVerifyCode(String code, String type, HashMap<String, String> extraArgs,
                                Contract.GetDataCommonCallBack cb) {
        // Same merge as sendVerifyCode: extra keys can replace code or type.
        Map<String, String> params = params("code", code, "type", type);
        if (extraArgs != null) {
            params.putAll(extraArgs);
        }
        common("checkVerifyCode", params, cb);
    }

    public void loadVipInfo(final Contract.GetVipInfoCallBack cb) {
        // Sends no parameters of its own, so only the session's sessionid and uid go out, and only
        // when a session exists.
        V2Request.post("loadVipInfo", params(), VipInfoBean.class, false, new V2Request.Result<VipInfoBean>() {
            @Override
            public void onSuccess(VipInfoBean bean) {
                cb.onVipInfoSuccess(bean);
            }

            @Override
            public void onFail(int code, String msg, String url, String params) {
                cb.onDataNotAvailable(code, msg);
            }
        });
    }

    public void loadAnnouncement(int page, int pageSize, final Contract.GetAnnouncementListCallback cb) {
        // Both numbers go out as decimal strings: page 2 and pageSize 20 are sent as "2" and "20".
        V2Request.post("loadAnnouncement", params("page", page + "", "pageSize", pageSize + ""),
                AnnouncementListBean.class, false, new V2Request.Result<AnnouncementListBean>() {
                    @Override
                    public void onSuccess(AnnouncementListBean bean) {
                        cb.onAnnouncementListLoad(bean);
                    }

                    @Override
                    public void onFail(int code, String msg, String url, String params) {
                        cb.onDataNotAvailable(code, msg);
                    }
                });
    }

    public void loadPersonalCenterConfig(final Contract.GetPersonalCenterConfigCallback cb) {
        // Like loadVipInfo, this call relies on the session fields alone.
        V2Request.post("loadPersonalCenterConfig", params(), PersonalCenterConfig.class, false,
                new V2Request.Result<PersonalCenterConfig>() {
                    @Override
                    public void onSuccess(PersonalCenterConfig bean) {
                        cb.onPersonalCenterConfigSuccess(bean);
                    }

                    @Override
                    public void onFail(int code, String msg, String url, String params) {
                        cb.onDataNotAvailable(code, msg);
                    }
                });
    }

    /**
     * @param startTime start of the period, unix seconds
     * @param endTime   end of the period, unix seconds
     */
    public void loadRechargeRecord(String username, String uid, String appId, String startTime, String endTime,
                                   final Contract.GetRechargeRecordCallBack cb) {
        // The explicit uid replaces the session uid V2Request would add; the time bounds pass
        // through as strings, unchanged.
        V2Request.post("loadRechargeRecord", params("username", username, "uid", uid, "appId", appId,
                "startTime", startTime, "endTime", endTime), PayRecordBean.class, false,
                new V2Request.Result<PayRecordBean>() {
                    @Override
                    public void onSuccess(PayRecordBean bean) {
                        cb.onRechargeRecordLoad(bean);
                    }

                    @Override
                    public void onFail(int code, String msg, String url, String params) {
                        cb.onDataNotAvailable(code, msg);
                    }
                });
    }

    /**
     * Every failure, whether a server code, a parse error (-2) or a transport error, reaches
     * onDataNotAvailable; success hands over the whole answer parsed as BaseDataV2.
     */
    private void common(String method, Map<String, String> params, final Contract.GetDataCommonCallBack cb) {
        V2Request.post(method, params, BaseDataV2.class, false, new V2Request.Result<BaseDataV2>() {
            @Override
            public void onSuccess(BaseDataV2 bean) {
                cb.onSuccess(bean);
            }

            @Override
            public void onFail(int code, String msg, String url, String params) {
                cb.onDataNotAvailable(code, msg);
            }
        });
    }
}
