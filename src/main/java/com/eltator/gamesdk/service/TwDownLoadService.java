package com.eltator.gamesdk.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.eltator.gamesdk.utils.LogUtil;
import com.eltator.gamesdk.versionupdates.DownloadManagerUtils;
import com.eltator.mobile.eventbus.DownLoadBean;

import de.greenrobot.event.EventBus;

/**
 * Runs the update download (extra "downloadTaskId" = the APK URL, "downloadTaskType" = the
 * update type) and posts its progress as DownLoadBean events until it ends.
 */
public class TwDownLoadService extends Service {

    private static final long PROGRESS_INTERVAL = 500;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mProgress = new Runnable() {
        @Override
        public void run() {
            DownLoadBean bean = DownloadManagerUtils.getInstance().query();
            if (bean == null) {
                stopSelf();
                return;
            }
            EventBus.getDefault().post(bean);
            if (bean.getStatus() == DownloadManager.STATUS_SUCCESSFUL || bean.getStatus() == DownloadManager.STATUS_FAILED) {
                stopSelf();
            } else {
                mHandler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String url = intent == null ? null : intent.getStringExtra("downloadTaskId");
        if (TextUtils.isEmpty(url)) {
            stopSelf();
            return START_NOT_STICKY;
        }
        LogUtil.i("download update type " + intent.getStringExtra("downloadTaskType") + ": " + url);
        mHandler.removeCallbacks(mProgress);
        DownloadManagerUtils.getInstance().download(this, url);
        mHandler.post(mProgress);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mProgress);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
