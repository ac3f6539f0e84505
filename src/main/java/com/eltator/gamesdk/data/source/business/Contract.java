/*
 * Five callback interfaces for user-centre requests, one per kind of answer. Each pairs a success
 * method, which receives the parsed result object, with onDataNotAvailable, which receives an
 * error code and message. A caller implements the interface that matches its request; success
 * reaches the first method and failure the second.
 */
package com.eltator.gamesdk.data.source.business;

import com.eltator.gamesdk.net.model.AnnouncementListBean;
import com.eltator.gamesdk.net.model.BaseDataV2;
import com.eltator.gamesdk.net.model.PayRecordBean;
import com.eltator.gamesdk.net.model.PersonalCenterConfig;
import com.eltator.gamesdk.net.model.VipInfoBean;

/**
 * Callbacks of BusinessRepository (user-centre API). Called on the main thread.
 */
public interface Contract {

    /**
     * Used where the answer is the BaseDataV2 itself rather than a dedicated bean.
     */
    interface GetDataCommonCallBack {
        void onSuccess(BaseDataV2 result);

        void onDataNotAvailable(int code, String msg);
    }

    interface GetVipInfoCallBack {
        void onVipInfoSuccess(VipInfoBean vipInfo);

        void onDataNotAvailable(int code, String msg);
    }

    interface GetAnnouncementListCallback {
        void onAnnouncementListLoad(AnnouncementListBean bean);

        void onDataNotAvailable(int code, String msg);
    }

    interface GetPersonalCenterConfigCallback {
        void onPersonalCenterConfigSuccess(PersonalCenterConfig config);

        void onDataNotAvailable(int code, String msg);
    }

    interface GetRechargeRecordCallBack {
        void onRechargeRecordLoad(PayRecordBean bean);

        void onDataNotAvailable(int code, String msg);
    }
}
