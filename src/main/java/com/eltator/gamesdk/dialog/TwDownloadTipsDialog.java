package com.eltator.gamesdk.dialog;

/**
 * Tip shown once the update page has been opened in the browser: the common one-button tip dialog
 * with the download hint as its content.
 */
public class TwDownloadTipsDialog extends ShowDefaultDialog {

    /**
     * Only the text and the one-button mode are set here. Layout and buttons come from
     * ShowDefaultDialog.
     */
    public TwDownloadTipsDialog() {
        setTitle("温馨提示");
        setContent("已为您打开浏览器下载新版本,下载完成后请安装并重新打开游戏");
        setShowOneBtn(true);
    }
}
