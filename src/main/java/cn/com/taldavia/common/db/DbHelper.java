/*
 * Wraps one writable SQLite database obtained from a DatabaseHelper and offers transaction, query,
 * insert, update and delete calls that catch exceptions instead of throwing them. The constructor
 * opens the database at once. If that open fails, the field stays null: the transaction calls then
 * do nothing, rawQuery returns null, and insert, update and delete return -1.
 */
package cn.com.taldavia.common.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.taldavia.common.exception.DatabaseException;

public class DbHelper {
    private DatabaseHelper helper;
    private SQLiteDatabase database;

    public DbHelper(DatabaseHelper helper) {
        this.helper = helper;

        try {
            // An open failure is printed and swallowed, so the database stays null until a later
            // reopenDatabase succeeds.
            openDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 打开数据库
     *
     * @throws DatabaseException 打开异常
     */
    public SQLiteDatabase openDatabase() throws DatabaseException {
        try {
            // Each call replaces the held reference, and any failure from getWritableDatabase is
            // rethrown wrapped in a DatabaseException.
            database = helper.getWritableDatabase();
        } catch (Exception e) {
            throw new DatabaseException(e);
        }
        return database;
    }

    /**
     * 重新打开数据库
     *
     * @throws DatabaseException 打开异常
     */
    public void reopenDatabase() throws DatabaseException {
        try {
            // Any failure is discarded here, so a caller learns the outcome only through isOpen.
            openDatabase();
        } catch (Exception e) {
        }
    }

    /**
     * @return 数据库是否打开
     */
    public boolean isOpen() {
        // A database that was never opened (its first open failed) reads as closed.
        boolean isOpen = true;
        try {
            isOpen = database != null && database.isOpen();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isOpen;
    }

    /**
     * 开始事物
     */
    public void beginTransaction() {
        try {
            if(database != null) {
                database.beginTransaction();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 设置事物成功
     */
    public void setTransactionSuccessful() {
        try {
            if (database != null) {
                database.setTransactionSuccessful();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * 结束事物
     */
    public void endTransaction() {
        try {
            if(database != null) {
                database.endTransaction();
            }
        } catch (Exception e) {
        }
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            if(database != null) {
                cursor = database.rawQuery(sql, selectionArgs);
            }
        } catch (Exception e) {
        }
        // The result is null when no database is held or the query threw, so callers must check
        // for null before reading or closing the cursor.
        return cursor;
    }

    public long insert(String table, ContentValues values) {
        try {
            return database.insert(table, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    public int update(String table, ContentValues valuse, String whereClause, String[] whereArgs) {
        try {
            // The row count from update is dropped: 0 means the call completed, even if no row
            // matched, and -1 means it threw, including when no database is held.
            database.update(table, valuse, whereClause, whereArgs);
            return 0;
        } catch (Exception e) {
        }

        return -1;
    }

    public int delete(String table, String whereClause,
            String[] whereArgs) {
        try {
            // Returns the number of deleted rows, or -1 on any exception, including when no
            // database is held.
            return database.delete(table, whereClause, whereArgs);
        } catch (Exception e) {
        }
        return -1;
    }

}
