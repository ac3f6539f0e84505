/*
 * Fetches the announcement list for the announcement fragment with a single request. The loading
 * indicator shows while the request runs, and the list or the error goes to the fragment once it
 * returns, provided the fragment is still present and not destroyed.
 */
package com.eltator.gamesdk.internal.usercenter.model;

import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.data.source.business.BusinessRepository;
import com.eltator.gamesdk.data.source.business.Contract;
import com.eltator.gamesdk.internal.usercenter.fragment.AnnouncementFragment;
import com.eltator.gamesdk.net.model.AnnouncementListBean;

public class AnnouncementViewModel extends AbsViewModel<AnnouncementFragment> {
    public AnnouncementViewModel(AnnouncementFragment view) {
        super(view);
    }

    @Override
    protected boolean isActive() {
        return view.get() != null && !view.get().isDestroyed();
    }

    public void loadAnnouncementList() {
        view.get().setLoadingIndicator(true);
        // The arguments 1 and 50 are fixed literals, so every call sends the same request and the
        // fragment cannot change them through this class.
        BusinessRepository.provide().loadAnnouncement(1, 50, new Contract.GetAnnouncementListCallback() {
            @Override
            public void onAnnouncementListLoad(AnnouncementListBean announcementListBean) {
                if (isActive()) {
                    view.get().setLoadingIndicator(false);
                    view.get().loadDataSuccess(announcementListBean);
                }
            }

            @Override
            public void onDataNotAvailable(int code, String msg) {
                if (isActive()) {
                    view.get().setLoadingIndicator(false);
                    view.get().onRequestFail(code, msg);
                }
            }
        });

    }
}
