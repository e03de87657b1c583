/*
 * Stores and reads one user profile row in the personal table, plus lists of payment and
 * linked-account entries in the payments and third_account tables, through Room on a single
 * RoomDatabase. The constructor builds every statement object once, and each public method borrows
 * one of them inside its own transaction, so a write either fully commits or rolls back. The
 * profile is read as LiveData that re-runs its query whenever the personal table changes. The two
 * list reads run synchronously on the calling thread and return a new list each time.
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

import cn.com.norvarex.video.huoxbao.data.Payments;
import cn.com.norvarex.video.huoxbao.data.PersonalInfo;
import cn.com.norvarex.video.huoxbao.data.ThirdAccount;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Implements PersonalInfoDao by mapping entity getters and setters to SQL columns by position and
 * name. The column order in each INSERT string must match the bind indexes in the matching bind
 * method, or values land in the wrong columns.
 */
public class PersonalInfoDao_Impl implements PersonalInfoDao {
    /**
     * Shared by every adapter and statement below; all transactions, queries and invalidation
     * tracking go through it.
     */
    private final RoomDatabase __db;

    /**
     * Writes a whole PersonalInfo row with INSERT OR REPLACE, so a second insert that conflicts on
     * a unique or primary key replaces the old row instead of failing.
     */
    private final EntityInsertionAdapter __insertionAdapterOfPersonalInfo;

    private final EntityInsertionAdapter __insertionAdapterOfPayments;

    private final EntityInsertionAdapter __insertionAdapterOfThirdAccount;

    /**
     * Rewrites payments rows matched by their type column; the matching third_account adapter
     * follows the same pattern.
     */
    private final android.arch.persistence.room.EntityDeletionOrUpdateAdapter __updateAdapterOfPayments;

    private final android.arch.persistence.room.EntityDeletionOrUpdateAdapter __updateAdapterOfThirdAccount;

    /**
     * Each SharedSQLiteStatement field holds one fixed SQL string that is compiled on demand and
     * reused across calls via acquire and release.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdatePhone;

    private final SharedSQLiteStatement __preparedStmtOfUpdateNickname;

    private final SharedSQLiteStatement __preparedStmtOfUpdateCash;

    private final SharedSQLiteStatement __preparedStmtOfUpdateCoin;

    private final SharedSQLiteStatement __preparedStmtOfDelete;

    private final SharedSQLiteStatement __preparedStmtOfDeletePayments;

    private final SharedSQLiteStatement __preparedStmtOfDeleteAllPayments;

    private final SharedSQLiteStatement __preparedStmtOfDeleteThirdAccount;

    public PersonalInfoDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfPersonalInfo = new EntityInsertionAdapter<PersonalInfo>(__db) {
            @Override
            public String createQuery() {
                // The eleven placeholders map to the bind indexes below: id is index 1 and
                // collectedCount is index 11. The entity's headImgUrl value goes into the avatar
                // column.
                return "INSERT OR REPLACE INTO `personal`(`id`,`avatar`,`phone`,`nickname`,`mail`,`gender`,`coin`,`cash`,`friendCount`,`treeHeight`,`collectedCount`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, PersonalInfo value) {
                // id is bound as a long and never null; every other column is a String that is
                // bound as SQL NULL when the getter returns null, because bindString does not take
                // null.
                stmt.bindLong(1, value.getId());
                if (value.getHeadImgUrl() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getHeadImgUrl());
                }
                if (value.getPhone() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getPhone());
                }
                if (value.getNickname() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getNickname());
                }
                if (value.getMail() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getMail());
                }
                if (value.getGender() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getGender());
                }
                // coin, cash, friendCount, treeHeight and collectedCount are stored as text, not
                // numbers, so any arithmetic on them happens outside this class.
                if (value.getCoin() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getCoin());
                }
                if (value.getCash() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getCash());
                }
                if (value.getFriendCount() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getFriendCount());
                }
                if (value.getTreeHeight() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getTreeHeight());
                }
                if (value.getCollectedCount() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getCollectedCount());
                }
            }
        };
        this.__insertionAdapterOfPayments = new EntityInsertionAdapter<Payments>(__db) {
            @Override
            public String createQuery() {
                // Both payments columns are bound as strings or NULL; with OR REPLACE, an incoming
                // entry that collides on a key replaces the stored one.
                return "INSERT OR REPLACE INTO `payments`(`type`,`account`) VALUES (?,?)";
            }

            @Override
            public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, Payments value) {
                if (value.getType() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getType());
                }
                if (value.getAccount() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getAccount());
                }
            }
        };
        this.__insertionAdapterOfThirdAccount = new EntityInsertionAdapter<ThirdAccount>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `third_account`(`type`,`account`) VALUES (?,?)";
            }

            @Override
            public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, ThirdAccount value) {
                if (value.getType() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getType());
                }
                if (value.getAccount() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getAccount());
                }
            }
        };
        this.__updateAdapterOfPayments = new android.arch.persistence.room.EntityDeletionOrUpdateAdapter<Payments>(__db) {
            @Override
            public String createQuery() {
                // type is bound twice, as the new value and as the WHERE key, so an update changes
                // only account. For example, Payments("x","new") binds "x","new","x" and runs SET
                // type='x', account='new' WHERE type='x'.
                return "UPDATE OR ABORT `payments` SET `type` = ?,`account` = ? WHERE `type` = ?";
            }

            @Override
            public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, Payments value) {
                if (value.getType() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getType());
                }
                if (value.getAccount() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getAccount());
                }
                // A null type binds NULL here, and type = NULL is never true in SQL, so such an
                // entity updates no row.
                if (value.getType() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getType());
                }
            }
        };
        this.__updateAdapterOfThirdAccount = new android.arch.persistence.room.EntityDeletionOrUpdateAdapter<ThirdAccount>(__db) {
            @Override
            public String createQuery() {
                // Same scheme as the payments update: the row is found by type and only account
                // effectively changes, and a type with no stored row is a silent no-op.
                return "UPDATE OR ABORT `third_account` SET `type` = ?,`account` = ? WHERE `type` = ?";
            }

            @Override
            public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, ThirdAccount value) {
                if (value.getType() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getType());
                }
                if (value.getAccount() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getAccount());
                }
                if (value.getType() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getType());
                }
            }
        };
        this.__preparedStmtOfUpdatePhone = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // There is no WHERE clause, so this sets phone on every row of personal. The
                // nickname, cash and coin statements below behave the same way.
                final String _query = "UPDATE personal SET phone = ?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateNickname = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE personal SET nickname = ?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateCash = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE personal SET cash = ?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateCoin = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE personal SET coin = ?";
                return _query;
            }
        };
        this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Removes all profile rows; a later query() then emits null.
                final String _query = "DELETE FROM personal";
                return _query;
            }
        };
        this.__preparedStmtOfDeletePayments = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Deletes only the payment rows whose type equals the bound value;
                // deleteAllPayments uses the unfiltered form below.
                final String _query = "DELETE FROM payments WHERE type = ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteAllPayments = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM payments";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteThirdAccount = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Clears the whole third_account table; no statement in this class deletes a
                // single linked account.
                final String _query = "DELETE FROM third_account";
                return _query;
            }
        };
    }

    @Override
    public void insertPersonalInfo(PersonalInfo personalInfo) {
        // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the write
        // back.
        __db.beginTransaction();
        try {
            __insertionAdapterOfPersonalInfo.insert(personalInfo);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertPayments(List<Payments> payments) {
        __db.beginTransaction();
        try {
            // The whole list is inserted in one transaction, so a failure part-way through leaves
            // none of the rows written.
            __insertionAdapterOfPayments.insert(payments);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertThirdAccount(List<ThirdAccount> thirdAccount) {
        __db.beginTransaction();
        try {
            __insertionAdapterOfThirdAccount.insert(thirdAccount);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void updatePayments(List<Payments> payments) {
        __db.beginTransaction();
        try {
            // handleMultiple runs the update statement once per list element. Elements with no
            // matching type change nothing and raise no error.
            __updateAdapterOfPayments.handleMultiple(payments);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void updateThirdAccount(List<ThirdAccount> thirdAccount) {
        __db.beginTransaction();
        try {
            // All elements share one transaction, so an abort raised by UPDATE OR ABORT for any
            // element rolls back the earlier ones too.
            __updateAdapterOfThirdAccount.handleMultiple(thirdAccount);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void updatePhone(String phone) {
        // The statement is acquired before the transaction begins and released in finally after it
        // ends. Releasing lets the next caller reuse the same compiled statement, and skipping the
        // release would leave it marked as in use.
        final android.arch.persistence.db.SupportSQLiteStatement _stmt = __preparedStmtOfUpdatePhone.acquire();
        __db.beginTransaction();
        try {
            // A null phone is stored as SQL NULL rather than passed to bindString.
            if (phone == null) {
                _stmt.bindNull(1);
            } else {
                _stmt.bindString(1, phone);
            }
            // executeUpdateDelete returns the affected row count, which this method discards;
            // callers cannot tell whether any profile row existed.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdatePhone.release(_stmt);
        }
    }

    @Override
    public void updateNickname(String nickname) {
        final android.arch.persistence.db.SupportSQLiteStatement _stmt = __preparedStmtOfUpdateNickname.acquire();
        __db.beginTransaction();
        try {
            // Null handling and the no-WHERE scope are the same as in updatePhone: every personal
            // row gets this nickname.
            if (nickname == null) {
                _stmt.bindNull(1);
            } else {
                _stmt.bindString(1, nickname);
            }
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateNickname.release(_stmt);
        }
    }

    @Override
    public void updateCash(String cash) {
        final android.arch.persistence.db.SupportSQLiteStatement _stmt = __preparedStmtOfUpdateCash.acquire();
        __db.beginTransaction();
        try {
            // cash is written as the given string unchanged; no parsing or validation happens
            // here.
            if (cash == null) {
                _stmt.bindNull(1);
            } else {
                _stmt.bindString(1, cash);
            }
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateCash.release(_stmt);
        }
    }

    @Override
    public void updateCoin(String coin) {
        final android.arch.persistence.db.SupportSQLiteStatement _stmt = __preparedStmtOfUpdateCoin.acquire();
        __db.beginTransaction();
        try {
            // coin follows the same bind, execute and release sequence as the other single-column
            // updates.
            if (coin == null) {
                _stmt.bindNull(1);
            } else {
                _stmt.bindString(1, coin);
            }
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateCoin.release(_stmt);
        }
    }

    @Override
    public void delete() {
        final android.arch.persistence.db.SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
        __db.beginTransaction();
        try {
            // Nothing is bound because the DELETE has no placeholders; an empty table simply
            // yields zero affected rows.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDelete.release(_stmt);
        }
    }

    @Override
    public void deletePayments(String type) {
        final android.arch.persistence.db.SupportSQLiteStatement _stmt = __preparedStmtOfDeletePayments.acquire();
        __db.beginTransaction();
        try {
            // A null type deletes nothing, since the WHERE comparison with NULL never matches.
            if (type == null) {
                _stmt.bindNull(1);
            } else {
                _stmt.bindString(1, type);
            }
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeletePayments.release(_stmt);
        }
    }

    @Override
    public void deleteAllPayments() {
        final android.arch.persistence.db.SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllPayments.acquire();
        __db.beginTransaction();
        try {
            // Empties payments in one statement; run inside a transaction like the filtered delete
            // above.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAllPayments.release(_stmt);
        }
    }

    @Override
    public void deleteThirdAccount() {
        final android.arch.persistence.db.SupportSQLiteStatement _stmt = __preparedStmtOfDeleteThirdAccount.acquire();
        __db.beginTransaction();
        try {
            // Removes every linked-account row, so a following queryThirdAccount returns an empty
            // list.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteThirdAccount.release(_stmt);
        }
    }

    @Override
    public LiveData<PersonalInfo> query() {
        // The query object is acquired once here and reused by every recompute of the LiveData, so
        // it is released in finalize rather than after one read.
        final String _sql = "SELECT * FROM personal";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return new android.arch.lifecycle.ComputableLiveData<PersonalInfo>() {
            private InvalidationTracker.Observer _observer;

            @Override
            protected PersonalInfo compute() {
                // The observer is created lazily on the first compute, so no tracking starts until
                // the LiveData is active. It is kept in a field because addWeakObserver holds it
                // only weakly, and without this reference it could be collected and updates would
                // stop.
                if (_observer == null) {
                    _observer = new InvalidationTracker.Observer("personal") {
                        @Override
                        public void onInvalidated(@NonNull Set<String> tables) {
                            // Any write to personal marks the LiveData stale, and
                            // ComputableLiveData then runs compute again and posts the new row to
                            // observers.
                            invalidate();
                        }
                    };
                    __db.getInvalidationTracker().addWeakObserver(_observer);
                }
                final Cursor _cursor = __db.query(_statement);
                try {
                    // getColumnIndexOrThrow throws IllegalArgumentException if the table lacks a
                    // column, so these lookups also check that the schema matches the entity.
                    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                    final int _cursorIndexOfHeadImgUrl = _cursor.getColumnIndexOrThrow("avatar");
                    final int _cursorIndexOfPhone = _cursor.getColumnIndexOrThrow("phone");
                    final int _cursorIndexOfNickname = _cursor.getColumnIndexOrThrow("nickname");
                    final int _cursorIndexOfMail = _cursor.getColumnIndexOrThrow("mail");
                    final int _cursorIndexOfGender = _cursor.getColumnIndexOrThrow("gender");
                    final int _cursorIndexOfCoin = _cursor.getColumnIndexOrThrow("coin");
                    final int _cursorIndexOfCash = _cursor.getColumnIndexOrThrow("cash");
                    final int _cursorIndexOfFriendCount = _cursor.getColumnIndexOrThrow("friendCount");
                    final int _cursorIndexOfTreeHeight = _cursor.getColumnIndexOrThrow("treeHeight");
                    final int _cursorIndexOfCollectedCount = _cursor.getColumnIndexOrThrow("collectedCount");
                    final PersonalInfo _result;
                    // Only the first row is read. If the table holds several rows the rest are
                    // ignored, and if it is empty the LiveData emits null.
                    if(_cursor.moveToFirst()) {
                        _result = new PersonalInfo();
                        _result.setId(_cursor.getInt(_cursorIndexOfId));
                        _result.setHeadImgUrl(_cursor.getString(_cursorIndexOfHeadImgUrl));
                        _result.setPhone(_cursor.getString(_cursorIndexOfPhone));
                        _result.setNickname(_cursor.getString(_cursorIndexOfNickname));
                        _result.setMail(_cursor.getString(_cursorIndexOfMail));
                        _result.setGender(_cursor.getString(_cursorIndexOfGender));
                        _result.setCoin(_cursor.getString(_cursorIndexOfCoin));
                        _result.setCash(_cursor.getString(_cursorIndexOfCash));
                        _result.setFriendCount(_cursor.getString(_cursorIndexOfFriendCount));
                        _result.setTreeHeight(_cursor.getString(_cursorIndexOfTreeHeight));
                        _result.setCollectedCount(_cursor.getString(_cursorIndexOfCollectedCount));
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    // Closing in finally frees the cursor even if a getter or setter throws.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // This runs when the ComputableLiveData is garbage-collected, returning the shared
                // query object for reuse.
                _statement.release();
            }
        }.getLiveData();
    }

    @Override
    public List<Payments> queryPayments() {
        final String _sql = "SELECT * FROM payments";
        // The query has zero bind arguments and is released in finally after the cursor is closed,
        // because this read is one-shot.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfAccount = _cursor.getColumnIndexOrThrow("account");
            // Presizing to getCount avoids regrowing the list; an empty table gives an empty list,
            // never null.
            final List<Payments> _result = new ArrayList<Payments>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final Payments _item;
                final String _tmpType;
                _tmpType = _cursor.getString(_cursorIndexOfType);
                final String _tmpAccount;
                _tmpAccount = _cursor.getString(_cursorIndexOfAccount);
                // Payments is built through its two-argument constructor, not setters, so the
                // order type then account must match that constructor.
                _item = new Payments(_tmpType,_tmpAccount);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<ThirdAccount> queryThirdAccount() {
        final String _sql = "SELECT * FROM third_account";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfAccount = _cursor.getColumnIndexOrThrow("account");
            // Same one-shot pattern as queryPayments: it blocks the calling thread and returns a
            // fresh list with one entry per row.
            final List<ThirdAccount> _result = new ArrayList<ThirdAccount>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final ThirdAccount _item;
                final String _tmpType;
                _tmpType = _cursor.getString(_cursorIndexOfType);
                final String _tmpAccount;
                _tmpAccount = _cursor.getString(_cursorIndexOfAccount);
                // Null column values are passed through as null Strings to the ThirdAccount
                // constructor.
                _item = new ThirdAccount(_tmpType,_tmpAccount);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            // The query object is released only after the cursor closes, in that order, so it is
            // not reused while a cursor still reads from it.
            _statement.release();
        }
    }
}
