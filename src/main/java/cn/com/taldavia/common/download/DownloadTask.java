/*
 * Tracks one download, from a key to a local file path, as a TaskItem and records its progress
 * through DownloadDao. The constructor builds an in-memory record with NONE status and zero sizes.
 * markDownloading inserts that record. updateProgress, markFailed and markSuccess then update it
 * by key, so they act on the row markDownloading created. isCompleted decides whether TaskRunner
 * skips this task.
 */
package cn.com.taldavia.common.download;

import android.content.Context;
import android.support.annotation.NonNull;

import java.io.File;

/**
 * 此过程请发生在worker线程
 */
public class DownloadTask implements TaskRunner.TaskItem {

    private String key;
    private String path;
    private Context context;
    private DownloadDao dao;
    private DownloadDao.DownloadInfo info;
    private boolean forceRedownload;

    public DownloadTask(@NonNull Context context, @NonNull String key, @NonNull String path, boolean forceReDownload) {
        this.key = key;
        this.path = path;
        this.context = context;
        dao = new DownloadDao(this.context);
        info = new DownloadDao.DownloadInfo();
        info.status = DownloadDao.DownloadStatus.NONE;
        info.downloadedSize = 0;
        info.totalSize = 0;
        info.key = key;
        info.path = path;
        this.forceRedownload = forceReDownload;
    }

    public void markDownloading() {
        info.status = DownloadDao.DownloadStatus.DOWNLOADING;
        dao.insert(info);
    }

    public void updateProgress(final long downloadSize, final long fileSize) {
        info.downloadedSize = downloadSize;
        info.totalSize = fileSize;
        dao.update(info);
    }

    public void markFailed() {
        info.status = DownloadDao.DownloadStatus.DOWNLOAD_FAILED;
        dao.update(info);
    }

    public void markSuccess(final long downloadSize, final long fileSize) {
        info.downloadedSize = downloadSize;
        info.totalSize = fileSize;
        info.status = DownloadDao.DownloadStatus.DOWNLOAD_SUCCESS;
        dao.update(info);
    }

    public String getKey() {
        return key;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean isCompleted() {
        // The stored row is queried first so that the forced path can delete it by its stored id;
        // info.id here is still 0.
        DownloadDao.DownloadInfo oldInfo = dao.queryByKey(key);
        if (forceRedownload) {
            if (oldInfo != null) {
                dao.delete(oldInfo);
            }
            // A forced redownload removes both the old row and any existing file, so the next
            // download starts from an empty file and a fresh row.
            File file = new File(info.path);
            if (file.exists()) {
                file.delete();
            }
            return false;
        }
        // Only SUCCESS rows count as done; FAILED, NONE or DOWNLOADING rows (a run that was killed
        // left its partial file) run again.
        if (oldInfo == null
                || oldInfo.status != DownloadDao.DownloadStatus.DOWNLOAD_SUCCESS) {
            return false;
        }
        File file = new File(info.path);
        // A success row whose file is gone is treated as stale. It is deleted, so the next
        // markDownloading insert starts clean.
        if (!file.exists()) {
            dao.delete(oldInfo);
            return false;
        }
        return true;
    }
}
