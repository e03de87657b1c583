/*
 * Stores one download record per key in a cache database table through DatabaseHelper, and
 * converts between cursor rows and DownloadInfo. queryByKey reads a row by reading cursor
 * positions 0 to 5 as id, key, total size, downloaded size, status code and path. toValues writes
 * values in that same order for insert and update. Write errors are caught and logged, so callers
 * get no signal that a write failed.
 */
package cn.com.taldavia.common.download;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import cn.com.taldavia.common.db.CacheTables;
import cn.com.taldavia.common.db.DatabaseHelper;
import cn.com.taldavia.common.exception.DatabaseException;
import cn.com.taldavia.common.log.Logger;

public class DownloadDao {

    private Context context;

    public DownloadDao(Context context) {
        this.context = context;
    }

    /**
     * 查询
     */
    public DownloadInfo queryByKey(String key) {
        // Selects rows where the second column equals key; update matches info.key against that
        // same column, so it acts as the lookup key.
        Cursor cursor = getDatabase().query(CacheTables.dbNames[1], CacheTables.DownloadTable.columns[1],
                new String[]{key});
        DownloadInfo info = null;
        try {
            // Only the first matching row is read; with no match, info stays null and null is
            // returned.
            if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
                info = new DownloadInfo();
                info.id = cursor.getInt(0);
                String downloadedSize = cursor.getString(3);
                // Sizes are stored as strings, and an empty or null value reads as 0. A
                // non-numeric value throws; the exception is logged below and the partly filled
                // info created above is still returned.
                info.downloadedSize = TextUtils.isEmpty(downloadedSize) ? 0 : Long.valueOf(downloadedSize);
                String totalSize = cursor.getString(2);
                info.totalSize = TextUtils.isEmpty(totalSize) ? 0 : Long.valueOf(totalSize);
                info.path = cursor.getString(5);
                info.key = cursor.getString(1);
                String status = cursor.getString(4);
                // The empty check is needed because getStatusByType takes a non-null code. Unknown
                // codes also map to NONE there.
                info.status = !TextUtils.isEmpty(status) ? DownloadStatus.getStatusByType(status)
                        : DownloadStatus.NONE;
            }
        } catch (Exception e) {
            Logger.error("queryDownInfo:" + e.getMessage());
        } finally {
            // The finally block closes the cursor on both the normal and the exception path.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return info;
    }

    /**
     * 更新
     */
    public void update(DownloadInfo info) {
        try {
            getDatabase().update(CacheTables.dbNames[1], CacheTables.DownloadTable.columns, toValues(info),
                    CacheTables.DownloadTable.columns[1], info.key, 1);
        } catch (DatabaseException e) {
            Logger.error(getClass().getName(), e);
        }
    }

    public void insert(DownloadInfo info) {
        try {
            getDatabase().insert(CacheTables.dbNames[1], CacheTables.DownloadTable.columns, toValues(info), 1);
        } catch (DatabaseException e) {
            Logger.error(getClass().getName(), e);
        }
    }

    public void delete(DownloadInfo info) {
        try {
            // Deletes by the first (id) column, so info.id must come from a queried row. A freshly
            // built DownloadInfo has id 0.
            getDatabase().delete(CacheTables.dbNames[1], CacheTables.DownloadTable.columns[0],
                    String.valueOf(info.id));
        } catch (DatabaseException e) {
            Logger.error(getClass().getName(), e);
        }
    }

    /**
     * The order must match the cursor indexes read in queryByKey. status must be non-null, or
     * getType throws.
     */
    private String[] toValues(DownloadInfo info) {
        return new String[]{String.valueOf(info.id), info.key, String.valueOf(info.totalSize)
                , String.valueOf(info.downloadedSize), info.status.getType(),
                info.path};
    }

    private DatabaseHelper getDatabase() {
        return DatabaseHelper.getInstance(context);
    }

    /**
     * Mutable holder for one row, filled either from a cursor or by DownloadTask. Its fields are
     * package-private and are set directly.
     */
    public static class DownloadInfo {
        int id;
        String key;
        /**
         * 文件总大小
         */
        long totalSize;

        /**
         * 当前大小
         */
        long downloadedSize;
        DownloadStatus status;
        String path;
    }

    /**
     * Each status is persisted as a one-character string code, which queryByKey maps back through
     * getStatusByType.
     */
    enum DownloadStatus {
        DOWNLOAD_FAILED("1"),
        DOWNLOAD_SUCCESS("2"),
        DOWNLOADING("3"),
        NONE("0");
        String type = "0";

        DownloadStatus(String type) {
            this.type = type;
        }

        /**
         * Maps a stored code back to its constant. For example, "2" gives DOWNLOAD_SUCCESS, and an
         * unknown code such as "7" gives NONE.
         */
        public static DownloadStatus getStatusByType(@NonNull final String type) {
            switch (type) {
                case "1":
                    return DOWNLOAD_FAILED;
                case "2":
                    return DOWNLOAD_SUCCESS;
                case "3":
                    return DOWNLOADING;
                default:
                    return NONE;
            }
        }

        public String getType() {
            return type;
        }
    }
}
