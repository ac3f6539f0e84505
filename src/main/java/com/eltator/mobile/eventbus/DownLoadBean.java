package com.eltator.mobile.eventbus;

/**
 * Progress of the update download, posted on the EventBus by TwDownLoadService.
 * status is one of android.app.DownloadManager.STATUS_*.
 */
public class DownLoadBean {

    private final long downloadBytes;
    private final long totalBytes;
    private final int status;

    public DownLoadBean(long downloadBytes, long totalBytes, int status) {
        this.downloadBytes = downloadBytes;
        this.totalBytes = totalBytes;
        this.status = status;
    }

    /** 0..100; 0 while the size is not yet known. */
    public int getUpdateProgress() {
        // The total is -1 or 0 until DownloadManager knows the size.
        if (totalBytes <= 0) {
            return 0;
        }
        // Multiplies before dividing so integer division keeps precision: 512 of 2048 bytes gives
        // 25. Long arithmetic keeps the product from overflowing on large files.
        return (int) (downloadBytes * 100 / totalBytes);
    }

    public long getDownloadBytes() {
        return downloadBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public int getStatus() {
        return status;
    }
}
