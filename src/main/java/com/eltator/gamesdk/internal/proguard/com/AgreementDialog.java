package com.eltator.gamesdk.internal.proguard.com;

import com.eltator.gamesdk.internal.permission.dialog.TwAgreementDialog;
import com.eltator.gamesdk.net.model.InitBeforeBean;

/**
 * The agreement dialog under the names internal.proguard.PermissionManager uses; the dialog itself
 * is TwAgreementDialog (the flow the SDK starts is internal.permission.PermissionDataManager).
 */
public class AgreementDialog extends TwAgreementDialog {

    /**
     * Only forwards to setInitBeforeBean; this class stores nothing itself.
     */
    public void setInitBean(InitBeforeBean initBean) {
        setInitBeforeBean(initBean);
    }

    public void setListener(AgreementListener listener) {
        setOnButtonClickListener(listener);
    }

    /**
     * Adds no methods, so any AgreementListener is a TwAgreementDialog.OnButtonClickListener.
     */
    public interface AgreementListener extends TwAgreementDialog.OnButtonClickListener {
    }
}
