/*
 * Stores and reads back one CopyData record in the copy_write_data table of a Room database,
 * spreading its nine nested text objects over 26 columns and rebuilding them on read. The
 * constructor builds three statement adapters that share the one database: an insert-or-replace, a
 * delete by id, and an update by id. Each adapter fills numbered placeholders from a CopyData in a
 * fixed column order. insert, delete and update each run one adapter call inside its own
 * transaction. query returns LiveData that reruns its SELECT whenever the table changes and gives
 * only the first row, or null.
 */
package cn.com.norvarex.video.huoxbao.database.dao;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;
import android.support.annotation.NonNull;

import cn.com.norvarex.video.huoxbao.data.Coin;
import cn.com.norvarex.video.huoxbao.data.CopyData;
import cn.com.norvarex.video.huoxbao.data.Exchange;
import cn.com.norvarex.video.huoxbao.data.Invite;
import cn.com.norvarex.video.huoxbao.data.Luckymoney;
import cn.com.norvarex.video.huoxbao.data.Share;
import cn.com.norvarex.video.huoxbao.data.ShareInvite;
import cn.com.norvarex.video.huoxbao.data.ShareTask;
import cn.com.norvarex.video.huoxbao.data.Shoutudetail;
import cn.com.norvarex.video.huoxbao.data.Task;
import cn.com.norvarex.video.huoxbao.data.Times;
import cn.com.norvarex.video.huoxbao.data.User;
import cn.com.norvarex.video.huoxbao.data.Watch;

import java.util.Set;

/**
 * Every SQL string, bind index and cursor column name below depends on the same 26-column layout
 * of copy_write_data. Adding or moving a CopyData field means changing the insert SQL, both bind
 * methods, the update SQL and the cursor reads together.
 */
public class CopyWritingDao_Impl implements CopyWritingDao {
  /**
   * The database shared by all three adapters and by query. It supplies transactions, cursors and
   * the invalidation tracker that keeps the returned LiveData current.
   */
  private final RoomDatabase __db;
  
  /**
   * Writes a whole CopyData as one row. INSERT OR REPLACE makes SQLite delete any existing row
   * that clashes on a unique key, such as the same id, and then insert the new one, so insert also
   * works as an upsert.
   */
  private final EntityInsertionAdapter __insertionAdapterOfCopyData;
  
  /**
   * Deletes the row whose id matches the given object's id. No other field of the object is read.
   */
  private final android.arch.persistence.room.EntityDeletionOrUpdateAdapter __deletionAdapterOfCopyData;
  
  /**
   * Overwrites every column of the row whose id matches the given object, using the same slot
   * layout as the insert adapter plus one extra slot for the WHERE clause.
   */
  private final android.arch.persistence.room.EntityDeletionOrUpdateAdapter __updateAdapterOfCopyData;
  
  /**
   * All three adapters are built once here and kept for the DAO's lifetime. The DAO methods only
   * hand objects to them and never write SQL of their own.
   */
  public CopyWritingDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCopyData = new EntityInsertionAdapter<CopyData>(__db) {
      @Override
      public String createQuery() {
        // Placeholder n takes column n in the order listed, so bind below must use slots 1 to 26
        // in exactly this order. For example, slot 16 is invite_url and is filled from
        // Shoutudetail, not from Invite.
        return "INSERT OR REPLACE INTO `copy_write_data`(`id`,`invite_desc`,`invite_title`,`luck_money_up`,`luck_money_down`,`watch_desc`,`watch_title`,`coin_up`,`coin_down`,`times_up`,`task_coin`,`task_desc`,`task_title`,`rate`,`exchange_desc`,`invite_url`,`share_title`,`share_desc`,`share_img`,`user_url`,`share_task_title`,`share_task_image`,`share_task_desc`,`share_invite_title`,`share_invite_image`,`share_invite_desc`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, CopyData value) {
        // The id is boxed and may be null. Binding NULL in that case avoids calling bindLong with
        // a null value, which would throw a NullPointerException during unboxing.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        // A null Invite binds NULL to all four of its slots (2–5), including the two slots of its
        // nested Luckymoney. Every slot is bound on every path, so no placeholder keeps a value
        // from an earlier binding.
        final Invite _tmpInvite;
        _tmpInvite = value.getInvite();
        if (_tmpInvite != null) {
          if (_tmpInvite.getDescript() == null) {
            stmt.bindNull(2);
          } else {
            stmt.bindString(2, _tmpInvite.getDescript());
          }
          if (_tmpInvite.getTitle() == null) {
            stmt.bindNull(3);
          } else {
            stmt.bindString(3, _tmpInvite.getTitle());
          }
          // Luckymoney sits inside Invite, so its slots 4 and 5 are reached only when Invite is
          // non-null. When Luckymoney itself is null, both slots become NULL.
          final Luckymoney _tmpLuckymoney;
          _tmpLuckymoney = _tmpInvite.getLuckymoney();
          if (_tmpLuckymoney != null) {
            if (_tmpLuckymoney.getUp() == null) {
              stmt.bindNull(4);
            } else {
              stmt.bindString(4, _tmpLuckymoney.getUp());
            }
            if (_tmpLuckymoney.getDown() == null) {
              stmt.bindNull(5);
            } else {
              stmt.bindString(5, _tmpLuckymoney.getDown());
            }
          } else {
            stmt.bindNull(4);
            stmt.bindNull(5);
          }
        } else {
          // Invite is absent, so slots 2–5 are cleared together. The read side later treats a row
          // with all four of these columns NULL as a null Invite.
          stmt.bindNull(2);
          stmt.bindNull(3);
          stmt.bindNull(4);
          stmt.bindNull(5);
        }
        // Watch covers slots 6–10: its own description and title, then Coin in slots 8–9 and Times
        // in slot 10. Each nested object is null-checked separately.
        final Watch _tmpWatch;
        _tmpWatch = value.getWatch();
        if (_tmpWatch != null) {
          if (_tmpWatch.getDescript() == null) {
            stmt.bindNull(6);
          } else {
            stmt.bindString(6, _tmpWatch.getDescript());
          }
          if (_tmpWatch.getTitle() == null) {
            stmt.bindNull(7);
          } else {
            stmt.bindString(7, _tmpWatch.getTitle());
          }
          final Coin _tmpCoin;
          _tmpCoin = _tmpWatch.getCoin();
          if (_tmpCoin != null) {
            if (_tmpCoin.getUp() == null) {
              stmt.bindNull(8);
            } else {
              stmt.bindString(8, _tmpCoin.getUp());
            }
            if (_tmpCoin.getDown() == null) {
              stmt.bindNull(9);
            } else {
              stmt.bindString(9, _tmpCoin.getDown());
            }
          } else {
            stmt.bindNull(8);
            stmt.bindNull(9);
          }
          // Times contributes only its up value, to times_up. Slot 10 is NULL whenever either
          // Times or Watch is null.
          final Times _tmpTimes;
          _tmpTimes = _tmpWatch.getTimes();
          if (_tmpTimes != null) {
            if (_tmpTimes.getUp() == null) {
              stmt.bindNull(10);
            } else {
              stmt.bindString(10, _tmpTimes.getUp());
            }
          } else {
            stmt.bindNull(10);
          }
        } else {
          // Watch is null, so all five of its slots are cleared, including those of Coin and
          // Times.
          stmt.bindNull(6);
          stmt.bindNull(7);
          stmt.bindNull(8);
          stmt.bindNull(9);
          stmt.bindNull(10);
        }
        // Task takes slots 11–13 in the order coin, description, title. Its coin is a String,
        // unlike the nested Coin object in Watch.
        final Task _tmpTask;
        _tmpTask = value.getTask();
        if (_tmpTask != null) {
          if (_tmpTask.getCoin() == null) {
            stmt.bindNull(11);
          } else {
            stmt.bindString(11, _tmpTask.getCoin());
          }
          if (_tmpTask.getDescript() == null) {
            stmt.bindNull(12);
          } else {
            stmt.bindString(12, _tmpTask.getDescript());
          }
          if (_tmpTask.getTitle() == null) {
            stmt.bindNull(13);
          } else {
            stmt.bindString(13, _tmpTask.getTitle());
          }
        } else {
          stmt.bindNull(11);
          stmt.bindNull(12);
          stmt.bindNull(13);
        }
        // Exchange takes slots 14–15. The rate is bound as text, so no number parsing or rounding
        // happens here.
        final Exchange _tmpExchange;
        _tmpExchange = value.getExchange();
        if (_tmpExchange != null) {
          if (_tmpExchange.getRate() == null) {
            stmt.bindNull(14);
          } else {
            stmt.bindString(14, _tmpExchange.getRate());
          }
          if (_tmpExchange.getDescript() == null) {
            stmt.bindNull(15);
          } else {
            stmt.bindString(15, _tmpExchange.getDescript());
          }
        } else {
          stmt.bindNull(14);
          stmt.bindNull(15);
        }
        // Shoutudetail's url is stored in the invite_url column (slot 16). The query reads that
        // same column back into a Shoutudetail.
        final Shoutudetail _tmpShoutudetail;
        _tmpShoutudetail = value.getShoutudetail();
        if (_tmpShoutudetail != null) {
          if (_tmpShoutudetail.getUrl() == null) {
            stmt.bindNull(16);
          } else {
            stmt.bindString(16, _tmpShoutudetail.getUrl());
          }
        } else {
          stmt.bindNull(16);
        }
        // Share takes slots 17–19. Its getDescription result goes to share_desc and getImg goes to
        // share_img.
        final Share _tmpShare;
        _tmpShare = value.getShare();
        if (_tmpShare != null) {
          if (_tmpShare.getTitle() == null) {
            stmt.bindNull(17);
          } else {
            stmt.bindString(17, _tmpShare.getTitle());
          }
          if (_tmpShare.getDescription() == null) {
            stmt.bindNull(18);
          } else {
            stmt.bindString(18, _tmpShare.getDescription());
          }
          if (_tmpShare.getImg() == null) {
            stmt.bindNull(19);
          } else {
            stmt.bindString(19, _tmpShare.getImg());
          }
        } else {
          stmt.bindNull(17);
          stmt.bindNull(18);
          stmt.bindNull(19);
        }
        // User contributes only its url, to user_url (slot 20).
        final User _tmpUser;
        _tmpUser = value.getUser();
        if (_tmpUser != null) {
          if (_tmpUser.getUrl() == null) {
            stmt.bindNull(20);
          } else {
            stmt.bindString(20, _tmpUser.getUrl());
          }
        } else {
          stmt.bindNull(20);
        }
        // ShareTask takes slots 21–23 in the order title, image, desc.
        final ShareTask _tmpShareTask;
        _tmpShareTask = value.getShareTask();
        if (_tmpShareTask != null) {
          if (_tmpShareTask.getTitle() == null) {
            stmt.bindNull(21);
          } else {
            stmt.bindString(21, _tmpShareTask.getTitle());
          }
          if (_tmpShareTask.getImage() == null) {
            stmt.bindNull(22);
          } else {
            stmt.bindString(22, _tmpShareTask.getImage());
          }
          if (_tmpShareTask.getDesc() == null) {
            stmt.bindNull(23);
          } else {
            stmt.bindString(23, _tmpShareTask.getDesc());
          }
        } else {
          stmt.bindNull(21);
          stmt.bindNull(22);
          stmt.bindNull(23);
        }
        // ShareInvite takes slots 24–26, the last of the 26 insert placeholders, in the order
        // title, image, desc.
        final ShareInvite _tmpShareInvite;
        _tmpShareInvite = value.getShareInvite();
        if (_tmpShareInvite != null) {
          if (_tmpShareInvite.getTitle() == null) {
            stmt.bindNull(24);
          } else {
            stmt.bindString(24, _tmpShareInvite.getTitle());
          }
          if (_tmpShareInvite.getImage() == null) {
            stmt.bindNull(25);
          } else {
            stmt.bindString(25, _tmpShareInvite.getImage());
          }
          if (_tmpShareInvite.getDesc() == null) {
            stmt.bindNull(26);
          } else {
            stmt.bindString(26, _tmpShareInvite.getDesc());
          }
        } else {
          stmt.bindNull(24);
          stmt.bindNull(25);
          stmt.bindNull(26);
        }
      }
    };
    this.__deletionAdapterOfCopyData = new android.arch.persistence.room.EntityDeletionOrUpdateAdapter<CopyData>(__db) {
      @Override
      public String createQuery() {
        // If the object's id is null, the clause becomes `id = NULL`, which SQL never evaluates as
        // true. Deleting such an object therefore removes no row and raises no error.
        return "DELETE FROM `copy_write_data` WHERE `id` = ?";
      }

      @Override
      public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, CopyData value) {
        // Only placeholder 1 exists, so only the id is bound. The other fields of the object play
        // no part in the delete.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
      }
    };
    this.__updateAdapterOfCopyData = new android.arch.persistence.room.EntityDeletionOrUpdateAdapter<CopyData>(__db) {
      @Override
      public String createQuery() {
        // There are 27 placeholders: 26 in SET, laid out like the insert, and one for WHERE. OR
        // ABORT means a constraint violation stops this statement and undoes its changes rather
        // than replacing rows. An id that matches no row updates nothing.
        return "UPDATE OR ABORT `copy_write_data` SET `id` = ?,`invite_desc` = ?,`invite_title` = ?,`luck_money_up` = ?,`luck_money_down` = ?,`watch_desc` = ?,`watch_title` = ?,`coin_up` = ?,`coin_down` = ?,`times_up` = ?,`task_coin` = ?,`task_desc` = ?,`task_title` = ?,`rate` = ?,`exchange_desc` = ?,`invite_url` = ?,`share_title` = ?,`share_desc` = ?,`share_img` = ?,`user_url` = ?,`share_task_title` = ?,`share_task_image` = ?,`share_task_desc` = ?,`share_invite_title` = ?,`share_invite_image` = ?,`share_invite_desc` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, CopyData value) {
        // Slots 1–26 are bound exactly as in the insert adapter and must stay identical to it.
        // Only slot 27 is extra.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        final Invite _tmpInvite;
        _tmpInvite = value.getInvite();
        if (_tmpInvite != null) {
          if (_tmpInvite.getDescript() == null) {
            stmt.bindNull(2);
          } else {
            stmt.bindString(2, _tmpInvite.getDescript());
          }
          if (_tmpInvite.getTitle() == null) {
            stmt.bindNull(3);
          } else {
            stmt.bindString(3, _tmpInvite.getTitle());
          }
          final Luckymoney _tmpLuckymoney;
          _tmpLuckymoney = _tmpInvite.getLuckymoney();
          if (_tmpLuckymoney != null) {
            if (_tmpLuckymoney.getUp() == null) {
              stmt.bindNull(4);
            } else {
              stmt.bindString(4, _tmpLuckymoney.getUp());
            }
            if (_tmpLuckymoney.getDown() == null) {
              stmt.bindNull(5);
            } else {
              stmt.bindString(5, _tmpLuckymoney.getDown());
            }
          } else {
            stmt.bindNull(4);
            stmt.bindNull(5);
          }
        } else {
          stmt.bindNull(2);
          stmt.bindNull(3);
          stmt.bindNull(4);
          stmt.bindNull(5);
        }
        final Watch _tmpWatch;
        _tmpWatch = value.getWatch();
        if (_tmpWatch != null) {
          if (_tmpWatch.getDescript() == null) {
            stmt.bindNull(6);
          } else {
            stmt.bindString(6, _tmpWatch.getDescript());
          }
          if (_tmpWatch.getTitle() == null) {
            stmt.bindNull(7);
          } else {
            stmt.bindString(7, _tmpWatch.getTitle());
          }
          final Coin _tmpCoin;
          _tmpCoin = _tmpWatch.getCoin();
          if (_tmpCoin != null) {
            if (_tmpCoin.getUp() == null) {
              stmt.bindNull(8);
            } else {
              stmt.bindString(8, _tmpCoin.getUp());
            }
            if (_tmpCoin.getDown() == null) {
              stmt.bindNull(9);
            } else {
              stmt.bindString(9, _tmpCoin.getDown());
            }
          } else {
            stmt.bindNull(8);
            stmt.bindNull(9);
          }
          final Times _tmpTimes;
          _tmpTimes = _tmpWatch.getTimes();
          if (_tmpTimes != null) {
            if (_tmpTimes.getUp() == null) {
              stmt.bindNull(10);
            } else {
              stmt.bindString(10, _tmpTimes.getUp());
            }
          } else {
            stmt.bindNull(10);
          }
        } else {
          stmt.bindNull(6);
          stmt.bindNull(7);
          stmt.bindNull(8);
          stmt.bindNull(9);
          stmt.bindNull(10);
        }
        final Task _tmpTask;
        _tmpTask = value.getTask();
        if (_tmpTask != null) {
          if (_tmpTask.getCoin() == null) {
            stmt.bindNull(11);
          } else {
            stmt.bindString(11, _tmpTask.getCoin());
          }
          if (_tmpTask.getDescript() == null) {
            stmt.bindNull(12);
          } else {
            stmt.bindString(12, _tmpTask.getDescript());
          }
          if (_tmpTask.getTitle() == null) {
            stmt.bindNull(13);
          } else {
            stmt.bindString(13, _tmpTask.getTitle());
          }
        } else {
          stmt.bindNull(11);
          stmt.bindNull(12);
          stmt.bindNull(13);
        }
        final Exchange _tmpExchange;
        _tmpExchange = value.getExchange();
        if (_tmpExchange != null) {
          if (_tmpExchange.getRate() == null) {
            stmt.bindNull(14);
          } else {
            stmt.bindString(14, _tmpExchange.getRate());
          }
          if (_tmpExchange.getDescript() == null) {
            stmt.bindNull(15);
          } else {
            stmt.bindString(15, _tmpExchange.getDescript());
          }
        } else {
          stmt.bindNull(14);
          stmt.bindNull(15);
        }
        final Shoutudetail _tmpShoutudetail;
        _tmpShoutudetail = value.getShoutudetail();
        if (_tmpShoutudetail != null) {
          if (_tmpShoutudetail.getUrl() == null) {
            stmt.bindNull(16);
          } else {
            stmt.bindString(16, _tmpShoutudetail.getUrl());
          }
        } else {
          stmt.bindNull(16);
        }
        final Share _tmpShare;
        _tmpShare = value.getShare();
        if (_tmpShare != null) {
          if (_tmpShare.getTitle() == null) {
            stmt.bindNull(17);
          } else {
            stmt.bindString(17, _tmpShare.getTitle());
          }
          if (_tmpShare.getDescription() == null) {
            stmt.bindNull(18);
          } else {
            stmt.bindString(18, _tmpShare.getDescription());
          }
          if (_tmpShare.getImg() == null) {
            stmt.bindNull(19);
          } else {
            stmt.bindString(19, _tmpShare.getImg());
          }
        } else {
          stmt.bindNull(17);
          stmt.bindNull(18);
          stmt.bindNull(19);
        }
        final User _tmpUser;
        _tmpUser = value.getUser();
        if (_tmpUser != null) {
          if (_tmpUser.getUrl() == null) {
            stmt.bindNull(20);
          } else {
            stmt.bindString(20, _tmpUser.getUrl());
          }
        } else {
          stmt.bindNull(20);
        }
        final ShareTask _tmpShareTask;
        _tmpShareTask = value.getShareTask();
        if (_tmpShareTask != null) {
          if (_tmpShareTask.getTitle() == null) {
            stmt.bindNull(21);
          } else {
            stmt.bindString(21, _tmpShareTask.getTitle());
          }
          if (_tmpShareTask.getImage() == null) {
            stmt.bindNull(22);
          } else {
            stmt.bindString(22, _tmpShareTask.getImage());
          }
          if (_tmpShareTask.getDesc() == null) {
            stmt.bindNull(23);
          } else {
            stmt.bindString(23, _tmpShareTask.getDesc());
          }
        } else {
          stmt.bindNull(21);
          stmt.bindNull(22);
          stmt.bindNull(23);
        }
        final ShareInvite _tmpShareInvite;
        _tmpShareInvite = value.getShareInvite();
        if (_tmpShareInvite != null) {
          if (_tmpShareInvite.getTitle() == null) {
            stmt.bindNull(24);
          } else {
            stmt.bindString(24, _tmpShareInvite.getTitle());
          }
          if (_tmpShareInvite.getImage() == null) {
            stmt.bindNull(25);
          } else {
            stmt.bindString(25, _tmpShareInvite.getImage());
          }
          if (_tmpShareInvite.getDesc() == null) {
            stmt.bindNull(26);
          } else {
            stmt.bindString(26, _tmpShareInvite.getDesc());
          }
        } else {
          stmt.bindNull(24);
          stmt.bindNull(25);
          stmt.bindNull(26);
        }
        // Slot 27 is the WHERE id. The id is bound twice, once as the new value in SET and once to
        // find the row, so the update never moves a row to a different id. A null id matches no
        // row.
        if (value.getId() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindLong(27, value.getId());
        }
      }
    };
  }

  /**
   * The insert runs inside its own transaction. If the adapter throws, setTransactionSuccessful is
   * skipped and endTransaction in the finally block rolls the insert back. If the call happens
   * inside an outer transaction, it joins that one.
   */
  @Override
  public void insert(CopyData user) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfCopyData.insert(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Uses the same begin, mark successful, end pattern as insert. handle runs the delete statement
   * bound from the given object.
   */
  @Override
  public void delete(CopyData user) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfCopyData.handle(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Uses the same transaction pattern. handle binds all 27 slots and runs one UPDATE for the given
   * object.
   */
  @Override
  public void update(CopyData user) {
    __db.beginTransaction();
    try {
      __updateAdapterOfCopyData.handle(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<CopyData> query() {
    // The SELECT has no WHERE or ORDER BY. Which row comes first when the table holds several is
    // therefore not fixed by this SQL, and only that first row is used.
    final String _sql = "SELECT * FROM copy_write_data";
    // The query takes zero arguments. The pooled statement is held for as long as the returned
    // LiveData's backing object lives, and is given back in finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new android.arch.lifecycle.ComputableLiveData<CopyData>() {
      // The observer is held in a field because the tracker keeps only a weak reference to it.
      // This strong reference keeps it registered for as long as this object is alive.
      private InvalidationTracker.Observer _observer;

      @Override
      protected CopyData compute() {
        // The observer is created and registered on the first compute only. Later recomputes reuse
        // it, so the tracker never gets duplicate observers for one LiveData.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("copy_write_data") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              // Any change reported for copy_write_data marks the data stale. ComputableLiveData
              // then calls compute again and posts the fresh CopyData to observers.
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // The cursor is closed in the finally block even when a column lookup throws, so each
        // compute releases its cursor.
        final Cursor _cursor = __db.query(_statement);
        try {
          // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing from the
          // result. The indexes are looked up by name, not by position, so a column order that
          // differs from the insert list still reads correctly.
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfInviteDesc = _cursor.getColumnIndexOrThrow("invite_desc");
          final int _cursorIndexOfInviteTitle = _cursor.getColumnIndexOrThrow("invite_title");
          final int _cursorIndexOfLuckMoneyUp = _cursor.getColumnIndexOrThrow("luck_money_up");
          final int _cursorIndexOfLuckMoneyDown = _cursor.getColumnIndexOrThrow("luck_money_down");
          final int _cursorIndexOfWatchDesc = _cursor.getColumnIndexOrThrow("watch_desc");
          final int _cursorIndexOfWatchTitle = _cursor.getColumnIndexOrThrow("watch_title");
          final int _cursorIndexOfCoinUp = _cursor.getColumnIndexOrThrow("coin_up");
          final int _cursorIndexOfCoinDown = _cursor.getColumnIndexOrThrow("coin_down");
          final int _cursorIndexOfTimesUp = _cursor.getColumnIndexOrThrow("times_up");
          final int _cursorIndexOfTaskCoin = _cursor.getColumnIndexOrThrow("task_coin");
          final int _cursorIndexOfTaskDesc = _cursor.getColumnIndexOrThrow("task_desc");
          final int _cursorIndexOfTaskTitle = _cursor.getColumnIndexOrThrow("task_title");
          final int _cursorIndexOfRate = _cursor.getColumnIndexOrThrow("rate");
          final int _cursorIndexOfExchangeDesc = _cursor.getColumnIndexOrThrow("exchange_desc");
          final int _cursorIndexOfInviteUrl = _cursor.getColumnIndexOrThrow("invite_url");
          final int _cursorIndexOfShareTitle = _cursor.getColumnIndexOrThrow("share_title");
          final int _cursorIndexOfShareDesc = _cursor.getColumnIndexOrThrow("share_desc");
          final int _cursorIndexOfShareImg = _cursor.getColumnIndexOrThrow("share_img");
          final int _cursorIndexOfUserUrl = _cursor.getColumnIndexOrThrow("user_url");
          final int _cursorIndexOfShareTaskTitle = _cursor.getColumnIndexOrThrow("share_task_title");
          final int _cursorIndexOfShareTaskImage = _cursor.getColumnIndexOrThrow("share_task_image");
          final int _cursorIndexOfShareTaskDesc = _cursor.getColumnIndexOrThrow("share_task_desc");
          final int _cursorIndexOfShareInviteTitle = _cursor.getColumnIndexOrThrow("share_invite_title");
          final int _cursorIndexOfShareInviteImage = _cursor.getColumnIndexOrThrow("share_invite_image");
          final int _cursorIndexOfShareInviteDesc = _cursor.getColumnIndexOrThrow("share_invite_desc");
          final CopyData _result;
          // An empty table gives a null result. Rows after the first are never read.
          if(_cursor.moveToFirst()) {
            final Invite _tmpInvite;
            // An Invite is built whenever any of its four columns is non-NULL, including the two
            // Luckymoney columns. For example, invite_desc NULL, invite_title NULL and
            // luck_money_up "5" give an Invite with null descript and title and Luckymoney("5",
            // null). An Invite written with every field null comes back as null, not as an empty
            // object.
            if (! (_cursor.isNull(_cursorIndexOfInviteDesc) && _cursor.isNull(_cursorIndexOfInviteTitle) && _cursor.isNull(_cursorIndexOfLuckMoneyUp) && _cursor.isNull(_cursorIndexOfLuckMoneyDown))) {
              final String _tmpDescript;
              _tmpDescript = _cursor.getString(_cursorIndexOfInviteDesc);
              final String _tmpTitle;
              _tmpTitle = _cursor.getString(_cursorIndexOfInviteTitle);
              final Luckymoney _tmpLuckymoney;
              // Luckymoney is null only when both luck_money_up and luck_money_down are NULL. If
              // just one of them is set, the other comes back as null inside a non-null
              // Luckymoney.
              if (! (_cursor.isNull(_cursorIndexOfLuckMoneyUp) && _cursor.isNull(_cursorIndexOfLuckMoneyDown))) {
                final String _tmpUp;
                _tmpUp = _cursor.getString(_cursorIndexOfLuckMoneyUp);
                final String _tmpDown;
                _tmpDown = _cursor.getString(_cursorIndexOfLuckMoneyDown);
                _tmpLuckymoney = new Luckymoney(_tmpUp,_tmpDown);
              }  else  {
                _tmpLuckymoney = null;
              }
              // The constructor takes Luckymoney first, then descript and title, which is not the
              // order of the columns.
              _tmpInvite = new Invite(_tmpLuckymoney,_tmpDescript,_tmpTitle);
            }  else  {
              _tmpInvite = null;
            }
            final Watch _tmpWatch;
            // Watch survives if any of its five columns, including those of Coin and Times, holds
            // a value. Coin and Times are then rebuilt by their own null checks.
            if (! (_cursor.isNull(_cursorIndexOfWatchDesc) && _cursor.isNull(_cursorIndexOfWatchTitle) && _cursor.isNull(_cursorIndexOfCoinUp) && _cursor.isNull(_cursorIndexOfCoinDown) && _cursor.isNull(_cursorIndexOfTimesUp))) {
              final String _tmpDescript_1;
              _tmpDescript_1 = _cursor.getString(_cursorIndexOfWatchDesc);
              final String _tmpTitle_1;
              _tmpTitle_1 = _cursor.getString(_cursorIndexOfWatchTitle);
              final Coin _tmpCoin;
              if (! (_cursor.isNull(_cursorIndexOfCoinUp) && _cursor.isNull(_cursorIndexOfCoinDown))) {
                final String _tmpUp_1;
                _tmpUp_1 = _cursor.getString(_cursorIndexOfCoinUp);
                final String _tmpDown_1;
                _tmpDown_1 = _cursor.getString(_cursorIndexOfCoinDown);
                _tmpCoin = new Coin(_tmpUp_1,_tmpDown_1);
              }  else  {
                _tmpCoin = null;
              }
              final Times _tmpTimes;
              // Times has a single column, so it is null exactly when times_up is NULL.
              if (! (_cursor.isNull(_cursorIndexOfTimesUp))) {
                final String _tmpUp_2;
                _tmpUp_2 = _cursor.getString(_cursorIndexOfTimesUp);
                _tmpTimes = new Times(_tmpUp_2);
              }  else  {
                _tmpTimes = null;
              }
              // The Watch constructor order is coin, times, descript, title. Mixing up descript
              // and title here would swap them without any error, because both are Strings.
              _tmpWatch = new Watch(_tmpCoin,_tmpTimes,_tmpDescript_1,_tmpTitle_1);
            }  else  {
              _tmpWatch = null;
            }
            final Task _tmpTask;
            // Task becomes null only when task_coin, task_desc and task_title are all NULL.
            if (! (_cursor.isNull(_cursorIndexOfTaskCoin) && _cursor.isNull(_cursorIndexOfTaskDesc) && _cursor.isNull(_cursorIndexOfTaskTitle))) {
              final String _tmpCoin_1;
              _tmpCoin_1 = _cursor.getString(_cursorIndexOfTaskCoin);
              final String _tmpDescript_2;
              _tmpDescript_2 = _cursor.getString(_cursorIndexOfTaskDesc);
              final String _tmpTitle_2;
              _tmpTitle_2 = _cursor.getString(_cursorIndexOfTaskTitle);
              _tmpTask = new Task(_tmpCoin_1,_tmpDescript_2,_tmpTitle_2);
            }  else  {
              _tmpTask = null;
            }
            final Exchange _tmpExchange;
            // Exchange becomes null only when both rate and exchange_desc are NULL.
            if (! (_cursor.isNull(_cursorIndexOfRate) && _cursor.isNull(_cursorIndexOfExchangeDesc))) {
              final String _tmpRate;
              _tmpRate = _cursor.getString(_cursorIndexOfRate);
              final String _tmpDescript_3;
              _tmpDescript_3 = _cursor.getString(_cursorIndexOfExchangeDesc);
              _tmpExchange = new Exchange(_tmpRate,_tmpDescript_3);
            }  else  {
              _tmpExchange = null;
            }
            final Shoutudetail _tmpShoutudetail;
            // Shoutudetail is read back from invite_url, the same column the bind methods fill
            // from it.
            if (! (_cursor.isNull(_cursorIndexOfInviteUrl))) {
              final String _tmpUrl;
              _tmpUrl = _cursor.getString(_cursorIndexOfInviteUrl);
              _tmpShoutudetail = new Shoutudetail(_tmpUrl);
            }  else  {
              _tmpShoutudetail = null;
            }
            final Share _tmpShare;
            // Share's three columns are passed to its constructor in title, description, image
            // order.
            if (! (_cursor.isNull(_cursorIndexOfShareTitle) && _cursor.isNull(_cursorIndexOfShareDesc) && _cursor.isNull(_cursorIndexOfShareImg))) {
              final String _tmpTitle_3;
              _tmpTitle_3 = _cursor.getString(_cursorIndexOfShareTitle);
              final String _tmpDescription;
              _tmpDescription = _cursor.getString(_cursorIndexOfShareDesc);
              final String _tmpImg;
              _tmpImg = _cursor.getString(_cursorIndexOfShareImg);
              _tmpShare = new Share(_tmpTitle_3,_tmpDescription,_tmpImg);
            }  else  {
              _tmpShare = null;
            }
            final User _tmpUser;
            // User has one column, so it is null exactly when user_url is NULL.
            if (! (_cursor.isNull(_cursorIndexOfUserUrl))) {
              final String _tmpUrl_1;
              _tmpUrl_1 = _cursor.getString(_cursorIndexOfUserUrl);
              _tmpUser = new User(_tmpUrl_1);
            }  else  {
              _tmpUser = null;
            }
            final ShareTask _tmpShareTask;
            // ShareTask becomes null only when its title, image and desc columns are all NULL.
            if (! (_cursor.isNull(_cursorIndexOfShareTaskTitle) && _cursor.isNull(_cursorIndexOfShareTaskImage) && _cursor.isNull(_cursorIndexOfShareTaskDesc))) {
              final String _tmpTitle_4;
              _tmpTitle_4 = _cursor.getString(_cursorIndexOfShareTaskTitle);
              final String _tmpImage;
              _tmpImage = _cursor.getString(_cursorIndexOfShareTaskImage);
              final String _tmpDesc;
              _tmpDesc = _cursor.getString(_cursorIndexOfShareTaskDesc);
              _tmpShareTask = new ShareTask(_tmpTitle_4,_tmpImage,_tmpDesc);
            }  else  {
              _tmpShareTask = null;
            }
            final ShareInvite _tmpShareInvite;
            // ShareInvite follows the same rule as ShareTask, using its own three columns.
            if (! (_cursor.isNull(_cursorIndexOfShareInviteTitle) && _cursor.isNull(_cursorIndexOfShareInviteImage) && _cursor.isNull(_cursorIndexOfShareInviteDesc))) {
              final String _tmpTitle_5;
              _tmpTitle_5 = _cursor.getString(_cursorIndexOfShareInviteTitle);
              final String _tmpImage_1;
              _tmpImage_1 = _cursor.getString(_cursorIndexOfShareInviteImage);
              final String _tmpDesc_1;
              _tmpDesc_1 = _cursor.getString(_cursorIndexOfShareInviteDesc);
              _tmpShareInvite = new ShareInvite(_tmpTitle_5,_tmpImage_1,_tmpDesc_1);
            }  else  {
              _tmpShareInvite = null;
            }
            // CopyData is created with no arguments, and every part is set through setters. Each
            // nested object is set as built above, null included.
            _result = new CopyData();
            final Integer _tmpId;
            // The id is written with bindLong but read back with getInt into an Integer. A NULL id
            // stays null rather than becoming 0.
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            _result.setId(_tmpId);
            _result.setInvite(_tmpInvite);
            _result.setWatch(_tmpWatch);
            _result.setTask(_tmpTask);
            _result.setExchange(_tmpExchange);
            _result.setShoutudetail(_tmpShoutudetail);
            _result.setShare(_tmpShare);
            _result.setUser(_tmpUser);
            _result.setShareTask(_tmpShareTask);
            _result.setShareInvite(_tmpShareInvite);
          } else {
            // No row was found, so observers receive null, not an empty CopyData.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled statement is released only when this object is garbage-collected. Until then,
        // it is not returned to RoomSQLiteQuery's pool.
        _statement.release();
      }
    }.getLiveData();
  }
}
