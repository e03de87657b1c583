package cn.com.taldavia.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.com.taldavia.common.exception.DatabaseException;
import cn.com.taldavia.common.log.Logger;

/**
 * The library's cache database; its tables are the ones in CacheTables. Table and column names
 * come from CacheTables; values are always bound as parameters.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "taldavia_cache.db";
    private static final int DB_VERSION = 1;

    private static volatile DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (DatabaseHelper.class) {
                if (instance == null) {
                    instance = new DatabaseHelper(context.getApplicationContext() != null
                            ? context.getApplicationContext() : context);
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String sql : CacheTables.createSqls) {
            db.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    /**
     * Rows of table whose column equals args[0]. Null when the query fails; the caller closes the
     * cursor.
     */
    public Cursor query(String table, String column, String[] args) {
        try {
            return getReadableDatabase().query(table, null, column + " = ?", args, null, null, null);
        } catch (Exception e) {
            Logger.error(DatabaseHelper.class.getName(), e);
            return null;
        }
    }

    /**
     * Inserts values[i] into columns[i] for every i from fromIndex on (index 0 is usually the
     * autoincrement id).
     */
    public long insert(String table, String[] columns, String[] values, int fromIndex)
            throws DatabaseException {
        try {
            return getWritableDatabase().insertOrThrow(table, null, toContentValues(columns, values, fromIndex));
        } catch (Exception e) {
            throw new DatabaseException(e);
        }
    }

    /**
     * Sets columns[i] = values[i] (i from fromIndex on) in the rows whose whereColumn equals
     * whereValue; returns the number of rows changed.
     */
    public int update(String table, String[] columns, String[] values, String whereColumn, String whereValue,
                      int fromIndex) throws DatabaseException {
        try {
            return getWritableDatabase().update(table, toContentValues(columns, values, fromIndex),
                    whereColumn + " = ?", new String[]{whereValue});
        } catch (Exception e) {
            throw new DatabaseException(e);
        }
    }

    /**
     * Deletes the rows whose column equals value; returns the number deleted.
     */
    public int delete(String table, String column, String value) throws DatabaseException {
        try {
            return getWritableDatabase().delete(table, column + " = ?", new String[]{value});
        } catch (Exception e) {
            throw new DatabaseException(e);
        }
    }

    private static ContentValues toContentValues(String[] columns, String[] values, int fromIndex) {
        ContentValues contentValues = new ContentValues();
        for (int i = Math.max(fromIndex, 0); i < columns.length && i < values.length; i++) {
            contentValues.put(columns[i], values[i]);
        }
        return contentValues;
    }
}
