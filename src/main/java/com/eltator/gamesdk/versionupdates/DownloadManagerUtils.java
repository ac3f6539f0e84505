/*
 * Keeps one lazily created instance that remembers the application context and the id of the last
 * enqueued DownloadManager request. download must run first: query and installApk do nothing until
 * both are set, and each reads the state of that single id from the system service. query turns
 * the matching cursor row into a DownLoadBean, and installApk opens the finished file with an
 * ACTION_VIEW intent of the APK mime type.
 */
package com.eltator.gamesdk.versionupdates;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.eltator.gamesdk.utils.LogUtil;
import com.eltator.mobile.eventbus.DownLoadBean;

/**
 * The update download through Android's DownloadManager: one download at a time, its progress,
 * and the install of the finished APK.
 */
public class DownloadManagerUtils {

    private static DownloadManagerUtils instance;

    private Context mContext;
    /**
     * -1 means nothing has been enqueued yet; a new download replaces the id, so the earlier
     * request is no longer tracked here though DownloadManager keeps it.
     */
    private long mDownloadId = -1;

    public static DownloadManagerUtils getInstance() {
        if (instance == null) {
            instance = new DownloadManagerUtils();
        }
        return instance;
    }

    /**
     * Starts downloading url into the app's download folder.
     */
    public void download(Context context, String url) {
        // The application context is kept instead of the caller's, so the singleton does not hold
        // an activity.
        mContext = context.getApplicationContext();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Every download targets the same file name, update.apk, in the app's external files
        // Downloads folder.
        request.setDestinationInExternalFilesDir(mContext, Environment.DIRECTORY_DOWNLOADS, "update.apk");
        mDownloadId = getManager().enqueue(request);
    }

    /**
     * The current state of the download, or null when there is none.
     */
    public DownLoadBean query() {
        if (mContext == null || mDownloadId == -1) {
            return null;
        }
        // Filtering by the stored id gives at most one row; a download removed from the system
        // gives an empty cursor and so null.
        Cursor cursor = getManager().query(new DownloadManager.Query().setFilterById(mDownloadId));
        if (cursor == null) {
            return null;
        }
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            // DownloadManager reports the total size as -1 until it is known, which DownLoadBean
            // turns into progress 0; getLong gives 0 for a missing column.
            return new DownLoadBean(getLong(cursor, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR),
                    getLong(cursor, DownloadManager.COLUMN_TOTAL_SIZE_BYTES),
                    cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)));
        } finally {
            // finally closes the cursor on every return path, including the empty one.
            cursor.close();
        }
    }

    private static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0 : cursor.getLong(index);
    }

    /**
     * Opens the system installer on the downloaded APK.
     */
    public void installApk() {
        if (mContext == null || mDownloadId == -1) {
            return;
        }
        // getUriForDownloadedFile is null until the download has succeeded, which also keeps a
        // partial file from being opened.
        Uri uri = getManager().getUriForDownloadedFile(mDownloadId);
        if (uri == null) {
            LogUtil.e("installApk: download not finished");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is required because the start comes from the application context, and the read
        // grant lets the receiving app open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mContext.startActivity(intent);
    }

    private DownloadManager getManager() {
        return (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
    }
}
