/*
 * Reads and writes the `account` table through a Room database, mapping each row to an Account of
 * accountId, token and username. Each write runs in a transaction that is marked successful only
 * after its statement executes, so an exception rolls it back. The statements that clear the table
 * and set the token are compiled once in the constructor, then borrowed and returned on each call.
 * Both readers return only the first row, or null when the table is empty; the LiveData reader
 * reruns its query whenever the tracker reports a change to `account`.
 */
package cn.com.norvarex.video.huoxbao.database.dao;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;
import android.support.annotation.NonNull;

import cn.com.norvarex.video.huoxbao.data.Account;

import java.util.Set;

public class AccountDao_Impl implements AccountDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfAccount;

  private final android.arch.persistence.room.EntityDeletionOrUpdateAdapter __updateAdapterOfAccount;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  private final SharedSQLiteStatement __preparedStmtOfUpdateToken;

  public AccountDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // On a conflict the existing row is replaced rather than the insert failing.
    this.__insertionAdapterOfAccount = new EntityInsertionAdapter<Account>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `account`(`accountId`,`token`,`username`) VALUES (?,?,?)";
      }

      @Override
      public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, Account value) {
        // Bind indexes follow the column order in the query, so accountId is 1, token 2 and
        // username 3; null strings are written as SQL NULL through bindNull.
        stmt.bindLong(1, value.getAccountId());
        if (value.getToken() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getToken());
        }
        if (value.getUsername() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUsername());
        }
      }
    };
    this.__updateAdapterOfAccount = new android.arch.persistence.room.EntityDeletionOrUpdateAdapter<Account>(__db) {
      @Override
      public String createQuery() {
        // The update fails rather than replacing if the new values break a constraint.
        return "UPDATE OR ABORT `account` SET `accountId` = ?,`token` = ?,`username` = ? WHERE `accountId` = ?";
      }

      @Override
      public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, Account value) {
        stmt.bindLong(1, value.getAccountId());
        if (value.getToken() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getToken());
        }
        if (value.getUsername() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUsername());
        }
        // accountId is bound both as the new value and as the WHERE key, so the update targets the
        // row with the Account's own id and leaves that id unchanged.
        stmt.bindLong(4, value.getAccountId());
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Having no WHERE clause, this clears every row.
        final String _query = "DELETE FROM account";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateToken = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Having no WHERE clause, this sets the token on every row in the table.
        final String _query = "UPDATE account SET token = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(Account account) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfAccount.insert(account);
      // Without this call endTransaction rolls the insert back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(Account account) {
    __db.beginTransaction();
    try {
      __updateAdapterOfAccount.handle(account);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete() {
    // The compiled statement is acquired before the transaction and released in the finally block
    // only after endTransaction, so it is returned even when execution throws.
    final android.arch.persistence.db.SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public void updateToken(String token) {
    final android.arch.persistence.db.SupportSQLiteStatement _stmt = __preparedStmtOfUpdateToken.acquire();
    __db.beginTransaction();
    try {
      // The single parameter is bound again on every call, so a null token stores SQL NULL and
      // does not keep the previous value.
      if (token == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, token);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateToken.release(_stmt);
    }
  }

  @Override
  public Account query() {
    final String _sql = "SELECT * FROM account";
    // The query has no parameters, hence the argument count of 0; the statement is released
    // together with the cursor in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // getColumnIndexOrThrow throws if a column is missing, so a schema mismatch surfaces here
      // instead of as a wrong read.
      final int _cursorIndexOfAccountId = _cursor.getColumnIndexOrThrow("accountId");
      final int _cursorIndexOfToken = _cursor.getColumnIndexOrThrow("token");
      final int _cursorIndexOfUsername = _cursor.getColumnIndexOrThrow("username");
      final Account _result;
      // Only the first row is mapped; an empty table yields null, e.g. right after delete().
      if(_cursor.moveToFirst()) {
        final int _tmpAccountId;
        _tmpAccountId = _cursor.getInt(_cursorIndexOfAccountId);
        final String _tmpToken;
        _tmpToken = _cursor.getString(_cursorIndexOfToken);
        final String _tmpUsername;
        _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
        _result = new Account(_tmpAccountId,_tmpToken,_tmpUsername);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<Account> query4LiveData() {
    final String _sql = "SELECT * FROM account";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new android.arch.lifecycle.ComputableLiveData<Account>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected Account compute() {
        // The observer is created on the first compute only, so later recomputes do not register
        // duplicates.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("account") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              // invalidate makes the LiveData call compute again and publish the new row.
              invalidate();
            }
          };
          // Registered weakly, so the tracker does not keep the observer alive by itself.
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfAccountId = _cursor.getColumnIndexOrThrow("accountId");
          final int _cursorIndexOfToken = _cursor.getColumnIndexOrThrow("token");
          final int _cursorIndexOfUsername = _cursor.getColumnIndexOrThrow("username");
          final Account _result;
          if(_cursor.moveToFirst()) {
            final int _tmpAccountId;
            _tmpAccountId = _cursor.getInt(_cursorIndexOfAccountId);
            final String _tmpToken;
            _tmpToken = _cursor.getString(_cursorIndexOfToken);
            final String _tmpUsername;
            _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
            _result = new Account(_tmpAccountId,_tmpToken,_tmpUsername);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Only the cursor is closed here; the statement stays open for the next compute.
          _cursor.close();
        }
      }
  
      // Every compute reuses _statement, so its release() call waits until finalization instead of
      // following each query.
      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }
}
