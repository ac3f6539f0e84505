/*
 * Shows a non-cancelable progress dialog for an update download. After registering on the EventBus
 * in initView, it receives DownLoadBean events on the main thread. Each event updates the progress
 * bar, the percent text and a downloaded/total megabytes label. Once an event reports success or
 * 100 percent, the progress views are hidden and the confirm button appears; pressing it starts
 * the APK install through DownloadManagerUtils. setHintText must be called before the view is
 * built for the hint to show.
 */
package com.eltator.gamesdk.proguard;

import android.app.DownloadManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltator.gamesdk.base.dialog.BaseDialogFragment;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.versionupdates.DownloadManagerUtils;
import com.eltator.gamesdk.widget.TwLoadingProgress;
import com.eltator.mobile.eventbus.DownLoadBean;
import de.greenrobot.event.EventBus;

public class DownloadUpdateDialog extends BaseDialogFragment implements View.OnClickListener{
    private TwLoadingProgress progressBar;
    private TextView percentView;
    private TextView sizeView;
    private TextView confirmButton;
    private LinearLayout progressLayout;
    private TextView hintView;
    private String hintText;

    @Override
    public String getLayoutId() {
        return "eltator_dialog_download_update";
    }

    @Override
    public void initView(View view) {
        EventBus.getDefault().register(this);
        progressLayout = view.findViewById(TwUtils.addRInfo("id", "eltator_ll_progress"));
        progressBar = view.findViewById(TwUtils.addRInfo("id", "eltator_progress"));
        confirmButton = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_confirm"));
        hintView = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_hint"));
        percentView = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_percent"));
        sizeView = view.findViewById(TwUtils.addRInfo("id", "eltator_zise"));
        hintView.setText(hintText);
        confirmButton.setOnClickListener(this);
        setCancelable(false);

    }

    public void onEventMainThread(DownLoadBean event) {
        // Events that arrive before initView has found the views are ignored.
        if (progressBar != null && event != null) {
            progressBar.setProgress(event.getUpdateProgress());
            percentView.setText(event.getUpdateProgress() + "%");

            // The downloaded size is truncated to hundredths of a megabyte. For example, 5,767,168
            // bytes becomes 576,716,800, then 563,200, then 550 after the integer divisions, and
            // 5.5 after dividing by 100f. The total is truncated to whole megabytes, so the
            // downloaded value is capped at it: 10.5 against a total of 10 is shown as 10.
            float downloadedMb = event.getDownloadBytes() * 100L /1024/1024 / 100f;
            int totalMb = (int) (event.getTotalBytes() /1024/1024);
            String size = (downloadedMb > totalMb ? totalMb:downloadedMb)+ "M" + "/" + totalMb + "M";
            sizeView.setText(size);
            if (event.getStatus() == DownloadManager.STATUS_SUCCESSFUL || event.getUpdateProgress() == 100) {
                progressBar.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
                confirmButton.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void setHintText(String hintText) {
        this.hintText = hintText;
    }

    @Override
    public void onClick(View v) {
        if (v == confirmButton) {
            DownloadManagerUtils.getInstance().installApk();
        }
    }
}
