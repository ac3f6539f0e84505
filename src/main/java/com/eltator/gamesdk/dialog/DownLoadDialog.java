package com.eltator.gamesdk.dialog;

import com.eltator.gamesdk.proguard.DownloadUpdateDialog;

/**
 * In-app update progress dialog opened by VersionUpdateDialog. It is DownloadUpdateDialog under
 * the name and setter VersionUpdateDialog uses.
 */
public class DownLoadDialog extends DownloadUpdateDialog {

    /**
     * Same as setHintText, under the name VersionUpdateDialog calls.
     */
    public void setTextHint(String textHint) {
        setHintText(textHint);
    }
}
