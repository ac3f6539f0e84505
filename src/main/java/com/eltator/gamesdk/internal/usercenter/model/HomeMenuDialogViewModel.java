/*
 * Loads the personal center configuration for the user center dialog. It shows the loading
 * indicator, requests the config from BusinessRepository, and forwards the config or the error to
 * the dialog.
 */
package com.eltator.gamesdk.internal.usercenter.model;

import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.data.source.business.BusinessRepository;
import com.eltator.gamesdk.data.source.business.Contract;
import com.eltator.gamesdk.internal.usercenter.dialog.TwHomeMenuDialogFragment;
import com.eltator.gamesdk.net.model.PersonalCenterConfig;

/**
 * Description：用户中心弹窗 的ViewModel
 */
public class HomeMenuDialogViewModel extends AbsViewModel<TwHomeMenuDialogFragment> {


    public HomeMenuDialogViewModel(TwHomeMenuDialogFragment view) {
        super(view);
    }

    @Override
    protected boolean isActive() {
        // Checks visibility rather than destruction. If the dialog is hidden when a callback
        // arrives, the callback does nothing at all, so this class does not switch off the loading
        // indicator it switched on.
        return view.get() != null && view.get().isVisible();
    }

    /**
     * 获取个人中心配置信息
     */
    public void loadPersonalCenterConfig() {
        view.get().setLoadingIndicator(true);
        BusinessRepository.provide().loadPersonalCenterConfig(new Contract.GetPersonalCenterConfigCallback() {
            @Override
            public void onPersonalCenterConfigSuccess(PersonalCenterConfig config) {
                if (isActive()) {
                    view.get().setLoadingIndicator(false);
                    view.get().loadPersonalCenterConfigSuccess(config);
                }
            }

            @Override
            public void onDataNotAvailable(int errorCode, String message) {
                if (isActive()) {
                    view.get().setLoadingIndicator(false);
                    view.get().requestFail(errorCode, message);
                }
            }
        });
    }
}
