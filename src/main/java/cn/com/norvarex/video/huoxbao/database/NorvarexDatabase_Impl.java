/*
 * Defines the SQLite schema for five tables and hands out the data-access objects that read and
 * write them, as the concrete subclass of NorvarexDatabase. createOpenHelper wraps table creation,
 * dropping, schema validation and the open hooks in a RoomOpenHelper, and the configured factory
 * builds the helper, so Room runs these hooks when it creates, upgrades or opens the file. The
 * schema is written out three times: in the CREATE statements, in the expected TableInfo objects
 * of validateMigration, and in the invalidation tracker's table list, and all three must stay in
 * step. clearAllTables empties every table in one transaction. Each DAO getter builds its DAO on
 * first call and then returns the same instance.
 */
package cn.com.norvarex.video.huoxbao.database;

import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;

import cn.com.norvarex.video.huoxbao.database.dao.AccountDao;
import cn.com.norvarex.video.huoxbao.database.dao.AccountDao_Impl;
import cn.com.norvarex.video.huoxbao.database.dao.CopyWritingDao;
import cn.com.norvarex.video.huoxbao.database.dao.CopyWritingDao_Impl;
import cn.com.norvarex.video.huoxbao.database.dao.PersonalInfoDao;
import cn.com.norvarex.video.huoxbao.database.dao.PersonalInfoDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

public class NorvarexDatabase_Impl extends NorvarexDatabase {
  /**
   * Set once by copyWritingDao(); volatile so a thread that reads it without taking the lock sees
   * either null or a fully constructed DAO.
   */
  private volatile CopyWritingDao _copyWritingDao;

  /**
   * Set once by personalInfoDao(), under the same lazy pattern and visibility rule as
   * _copyWritingDao.
   */
  private volatile PersonalInfoDao _personalInfoDao;

  /**
   * Set once by accountDao(), under the same lazy pattern and visibility rule as _copyWritingDao.
   */
  private volatile AccountDao _accountDao;

  @Override
  protected android.arch.persistence.db.SupportSQLiteOpenHelper createOpenHelper(android.arch.persistence.room.DatabaseConfiguration configuration) {
    // The 3 is the schema version this code expects. The two strings after the delegate are
    // identity hashes. On open, RoomOpenHelper checks them against the hash stored in
    // room_master_table and fails if neither matches, rather than using a file with another
    // schema.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(android.arch.persistence.db.SupportSQLiteDatabase _db) {
        // The id key has no NOT NULL here, unlike the id in personal. validateMigration expects
        // exactly this (notNull false), so adding NOT NULL in one place and not the other fails
        // validation.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `copy_write_data` (`id` INTEGER, `invite_desc` TEXT, `invite_title` TEXT, `luck_money_up` TEXT, `luck_money_down` TEXT, `watch_desc` TEXT, `watch_title` TEXT, `coin_up` TEXT, `coin_down` TEXT, `times_up` TEXT, `task_coin` TEXT, `task_desc` TEXT, `task_title` TEXT, `rate` TEXT, `exchange_desc` TEXT, `invite_url` TEXT, `share_title` TEXT, `share_desc` TEXT, `share_img` TEXT, `user_url` TEXT, `share_task_title` TEXT, `share_task_image` TEXT, `share_task_desc` TEXT, `share_invite_title` TEXT, `share_invite_image` TEXT, `share_invite_desc` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `personal` (`id` INTEGER NOT NULL, `avatar` TEXT, `phone` TEXT, `nickname` TEXT, `mail` TEXT, `gender` TEXT, `coin` TEXT, `cash` TEXT, `friendCount` TEXT, `treeHeight` TEXT, `collectedCount` TEXT, PRIMARY KEY(`id`))");
        // payments and third_account have the same shape, a text type as key plus a nullable
        // account, so each holds at most one row per type value.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `payments` (`type` TEXT NOT NULL, `account` TEXT, PRIMARY KEY(`type`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `third_account` (`type` TEXT NOT NULL, `account` TEXT, PRIMARY KEY(`type`))");
        // token is the only NOT NULL column that is not a key, and validateMigration expects it as
        // notNull true.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `account` (`accountId` INTEGER NOT NULL, `token` TEXT NOT NULL, `username` TEXT, PRIMARY KEY(`accountId`))");
        // room_master_table holds the identity hash. Room reads it on open to check that the file
        // matches this schema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // OR REPLACE with a fixed id keeps this a single row: running it again overwrites the row
        // instead of adding one. The hash text is the same as the first string passed to RoomOpenHelper at the
        // end of this call.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"23e98be94b6869884d56adbdb2a1d2f1\")");
      }

      @Override
      public void dropAllTables(android.arch.persistence.db.SupportSQLiteDatabase _db) {
        // Only the five entity tables are dropped. room_master_table is kept, and a later
        // createAllTables overwrites its single row through INSERT OR REPLACE.
        _db.execSQL("DROP TABLE IF EXISTS `copy_write_data`");
        _db.execSQL("DROP TABLE IF EXISTS `personal`");
        _db.execSQL("DROP TABLE IF EXISTS `payments`");
        _db.execSQL("DROP TABLE IF EXISTS `third_account`");
        _db.execSQL("DROP TABLE IF EXISTS `account`");
      }

      @Override
      protected void onCreate(android.arch.persistence.db.SupportSQLiteDatabase _db) {
        // mCallbacks is null when no RoomDatabase.Callback was registered. The callbacks run in
        // list order, each receiving the freshly created database.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) mCallbacks.get(_i)).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(android.arch.persistence.db.SupportSQLiteDatabase _db) {
        // mDatabase must be set before internalInitInvalidationTracker uses the database. Both
        // happen before the user callbacks, so a callback's onOpen sees a database whose change
        // tracking is already set up.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) mCallbacks.get(_i)).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(android.arch.persistence.db.SupportSQLiteDatabase _db) {
        // Each Column is (name, declared type, notNull, primary key position), where position 0
        // means not part of the key and 1 means first key column. For example, ("id", "INTEGER",
        // false, 1) matches the CREATE statement's nullable id with PRIMARY KEY(`id`). The map
        // capacity of 26 equals the column count.
        final HashMap<String, android.arch.persistence.room.util.TableInfo.Column> _columnsCopyWriteData = new HashMap<String, android.arch.persistence.room.util.TableInfo.Column>(26);
        _columnsCopyWriteData.put("id", new android.arch.persistence.room.util.TableInfo.Column("id", "INTEGER", false, 1));
        _columnsCopyWriteData.put("invite_desc", new android.arch.persistence.room.util.TableInfo.Column("invite_desc", "TEXT", false, 0));
        _columnsCopyWriteData.put("invite_title", new android.arch.persistence.room.util.TableInfo.Column("invite_title", "TEXT", false, 0));
        _columnsCopyWriteData.put("luck_money_up", new android.arch.persistence.room.util.TableInfo.Column("luck_money_up", "TEXT", false, 0));
        _columnsCopyWriteData.put("luck_money_down", new android.arch.persistence.room.util.TableInfo.Column("luck_money_down", "TEXT", false, 0));
        _columnsCopyWriteData.put("watch_desc", new android.arch.persistence.room.util.TableInfo.Column("watch_desc", "TEXT", false, 0));
        _columnsCopyWriteData.put("watch_title", new android.arch.persistence.room.util.TableInfo.Column("watch_title", "TEXT", false, 0));
        _columnsCopyWriteData.put("coin_up", new android.arch.persistence.room.util.TableInfo.Column("coin_up", "TEXT", false, 0));
        _columnsCopyWriteData.put("coin_down", new android.arch.persistence.room.util.TableInfo.Column("coin_down", "TEXT", false, 0));
        _columnsCopyWriteData.put("times_up", new android.arch.persistence.room.util.TableInfo.Column("times_up", "TEXT", false, 0));
        _columnsCopyWriteData.put("task_coin", new android.arch.persistence.room.util.TableInfo.Column("task_coin", "TEXT", false, 0));
        _columnsCopyWriteData.put("task_desc", new android.arch.persistence.room.util.TableInfo.Column("task_desc", "TEXT", false, 0));
        _columnsCopyWriteData.put("task_title", new android.arch.persistence.room.util.TableInfo.Column("task_title", "TEXT", false, 0));
        _columnsCopyWriteData.put("rate", new android.arch.persistence.room.util.TableInfo.Column("rate", "TEXT", false, 0));
        _columnsCopyWriteData.put("exchange_desc", new android.arch.persistence.room.util.TableInfo.Column("exchange_desc", "TEXT", false, 0));
        _columnsCopyWriteData.put("invite_url", new android.arch.persistence.room.util.TableInfo.Column("invite_url", "TEXT", false, 0));
        _columnsCopyWriteData.put("share_title", new android.arch.persistence.room.util.TableInfo.Column("share_title", "TEXT", false, 0));
        _columnsCopyWriteData.put("share_desc", new android.arch.persistence.room.util.TableInfo.Column("share_desc", "TEXT", false, 0));
        _columnsCopyWriteData.put("share_img", new android.arch.persistence.room.util.TableInfo.Column("share_img", "TEXT", false, 0));
        _columnsCopyWriteData.put("user_url", new android.arch.persistence.room.util.TableInfo.Column("user_url", "TEXT", false, 0));
        _columnsCopyWriteData.put("share_task_title", new android.arch.persistence.room.util.TableInfo.Column("share_task_title", "TEXT", false, 0));
        _columnsCopyWriteData.put("share_task_image", new android.arch.persistence.room.util.TableInfo.Column("share_task_image", "TEXT", false, 0));
        _columnsCopyWriteData.put("share_task_desc", new android.arch.persistence.room.util.TableInfo.Column("share_task_desc", "TEXT", false, 0));
        _columnsCopyWriteData.put("share_invite_title", new android.arch.persistence.room.util.TableInfo.Column("share_invite_title", "TEXT", false, 0));
        _columnsCopyWriteData.put("share_invite_image", new android.arch.persistence.room.util.TableInfo.Column("share_invite_image", "TEXT", false, 0));
        _columnsCopyWriteData.put("share_invite_desc", new android.arch.persistence.room.util.TableInfo.Column("share_invite_desc", "TEXT", false, 0));
        // Empty sets: none of these tables declares foreign keys or indices, so the live table
        // must have none either for equals to pass.
        final HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey> _foreignKeysCopyWriteData = new HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey>(0);
        final HashSet<android.arch.persistence.room.util.TableInfo.Index> _indicesCopyWriteData = new HashSet<android.arch.persistence.room.util.TableInfo.Index>(0);
        final android.arch.persistence.room.util.TableInfo _infoCopyWriteData = new android.arch.persistence.room.util.TableInfo("copy_write_data", _columnsCopyWriteData, _foreignKeysCopyWriteData, _indicesCopyWriteData);
        // TableInfo.read builds the same description from the table as it actually exists in the
        // opened file, so the comparison below is against real structure, not against the CREATE
        // text.
        final android.arch.persistence.room.util.TableInfo _existingCopyWriteData = android.arch.persistence.room.util.TableInfo.read(_db, "copy_write_data");
        // TableInfo.equals compares the table name, columns, foreign keys and indices. A mismatch
        // throws here, which leaves the remaining four tables unchecked and aborts the open with
        // both descriptions in the message.
        if (! _infoCopyWriteData.equals(_existingCopyWriteData)) {
          throw new IllegalStateException("Migration didn't properly handle copy_write_data(cn.com.norvarex.video.huoxbao.data.CopyData).\n"
                  + " Expected:\n" + _infoCopyWriteData + "\n"
                  + " Found:\n" + _existingCopyWriteData);
        }
        final HashMap<String, android.arch.persistence.room.util.TableInfo.Column> _columnsPersonal = new HashMap<String, android.arch.persistence.room.util.TableInfo.Column>(11);
        // notNull is true here because personal declares id INTEGER NOT NULL. The other ten
        // columns are nullable TEXT with position 0.
        _columnsPersonal.put("id", new android.arch.persistence.room.util.TableInfo.Column("id", "INTEGER", true, 1));
        _columnsPersonal.put("avatar", new android.arch.persistence.room.util.TableInfo.Column("avatar", "TEXT", false, 0));
        _columnsPersonal.put("phone", new android.arch.persistence.room.util.TableInfo.Column("phone", "TEXT", false, 0));
        _columnsPersonal.put("nickname", new android.arch.persistence.room.util.TableInfo.Column("nickname", "TEXT", false, 0));
        _columnsPersonal.put("mail", new android.arch.persistence.room.util.TableInfo.Column("mail", "TEXT", false, 0));
        _columnsPersonal.put("gender", new android.arch.persistence.room.util.TableInfo.Column("gender", "TEXT", false, 0));
        _columnsPersonal.put("coin", new android.arch.persistence.room.util.TableInfo.Column("coin", "TEXT", false, 0));
        _columnsPersonal.put("cash", new android.arch.persistence.room.util.TableInfo.Column("cash", "TEXT", false, 0));
        _columnsPersonal.put("friendCount", new android.arch.persistence.room.util.TableInfo.Column("friendCount", "TEXT", false, 0));
        _columnsPersonal.put("treeHeight", new android.arch.persistence.room.util.TableInfo.Column("treeHeight", "TEXT", false, 0));
        _columnsPersonal.put("collectedCount", new android.arch.persistence.room.util.TableInfo.Column("collectedCount", "TEXT", false, 0));
        final HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey> _foreignKeysPersonal = new HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey>(0);
        final HashSet<android.arch.persistence.room.util.TableInfo.Index> _indicesPersonal = new HashSet<android.arch.persistence.room.util.TableInfo.Index>(0);
        final android.arch.persistence.room.util.TableInfo _infoPersonal = new android.arch.persistence.room.util.TableInfo("personal", _columnsPersonal, _foreignKeysPersonal, _indicesPersonal);
        // Same check as for copy_write_data, applied to personal.
        final android.arch.persistence.room.util.TableInfo _existingPersonal = android.arch.persistence.room.util.TableInfo.read(_db, "personal");
        if (! _infoPersonal.equals(_existingPersonal)) {
          throw new IllegalStateException("Migration didn't properly handle personal(cn.com.norvarex.video.huoxbao.data.PersonalInfo).\n"
                  + " Expected:\n" + _infoPersonal + "\n"
                  + " Found:\n" + _existingPersonal);
        }
        final HashMap<String, android.arch.persistence.room.util.TableInfo.Column> _columnsPayments = new HashMap<String, android.arch.persistence.room.util.TableInfo.Column>(2);
        // type is the sole key column (position 1) and is declared NOT NULL, so the expected entry
        // is notNull true.
        _columnsPayments.put("type", new android.arch.persistence.room.util.TableInfo.Column("type", "TEXT", true, 1));
        _columnsPayments.put("account", new android.arch.persistence.room.util.TableInfo.Column("account", "TEXT", false, 0));
        final HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey> _foreignKeysPayments = new HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey>(0);
        final HashSet<android.arch.persistence.room.util.TableInfo.Index> _indicesPayments = new HashSet<android.arch.persistence.room.util.TableInfo.Index>(0);
        final android.arch.persistence.room.util.TableInfo _infoPayments = new android.arch.persistence.room.util.TableInfo("payments", _columnsPayments, _foreignKeysPayments, _indicesPayments);
        final android.arch.persistence.room.util.TableInfo _existingPayments = android.arch.persistence.room.util.TableInfo.read(_db, "payments");
        if (! _infoPayments.equals(_existingPayments)) {
          throw new IllegalStateException("Migration didn't properly handle payments(cn.com.norvarex.video.huoxbao.data.Payments).\n"
                  + " Expected:\n" + _infoPayments + "\n"
                  + " Found:\n" + _existingPayments);
        }
        final HashMap<String, android.arch.persistence.room.util.TableInfo.Column> _columnsThirdAccount = new HashMap<String, android.arch.persistence.room.util.TableInfo.Column>(2);
        // Same expected layout as payments. The two tables are told apart only by the name passed
        // to TableInfo.
        _columnsThirdAccount.put("type", new android.arch.persistence.room.util.TableInfo.Column("type", "TEXT", true, 1));
        _columnsThirdAccount.put("account", new android.arch.persistence.room.util.TableInfo.Column("account", "TEXT", false, 0));
        final HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey> _foreignKeysThirdAccount = new HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey>(0);
        final HashSet<android.arch.persistence.room.util.TableInfo.Index> _indicesThirdAccount = new HashSet<android.arch.persistence.room.util.TableInfo.Index>(0);
        final android.arch.persistence.room.util.TableInfo _infoThirdAccount = new android.arch.persistence.room.util.TableInfo("third_account", _columnsThirdAccount, _foreignKeysThirdAccount, _indicesThirdAccount);
        final android.arch.persistence.room.util.TableInfo _existingThirdAccount = android.arch.persistence.room.util.TableInfo.read(_db, "third_account");
        if (! _infoThirdAccount.equals(_existingThirdAccount)) {
          throw new IllegalStateException("Migration didn't properly handle third_account(cn.com.norvarex.video.huoxbao.data.ThirdAccount).\n"
                  + " Expected:\n" + _infoThirdAccount + "\n"
                  + " Found:\n" + _existingThirdAccount);
        }
        final HashMap<String, android.arch.persistence.room.util.TableInfo.Column> _columnsAccount = new HashMap<String, android.arch.persistence.room.util.TableInfo.Column>(3);
        // accountId is the key and NOT NULL. The expected columns of account are accountId, token
        // and username, in the same form as the CREATE statement.
        _columnsAccount.put("accountId", new android.arch.persistence.room.util.TableInfo.Column("accountId", "INTEGER", true, 1));
        _columnsAccount.put("token", new android.arch.persistence.room.util.TableInfo.Column("token", "TEXT", true, 0));
        _columnsAccount.put("username", new android.arch.persistence.room.util.TableInfo.Column("username", "TEXT", false, 0));
        final HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey> _foreignKeysAccount = new HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey>(0);
        final HashSet<android.arch.persistence.room.util.TableInfo.Index> _indicesAccount = new HashSet<android.arch.persistence.room.util.TableInfo.Index>(0);
        final android.arch.persistence.room.util.TableInfo _infoAccount = new android.arch.persistence.room.util.TableInfo("account", _columnsAccount, _foreignKeysAccount, _indicesAccount);
        final android.arch.persistence.room.util.TableInfo _existingAccount = android.arch.persistence.room.util.TableInfo.read(_db, "account");
        if (! _infoAccount.equals(_existingAccount)) {
          throw new IllegalStateException("Migration didn't properly handle account(cn.com.norvarex.video.huoxbao.data.Account).\n"
                  + " Expected:\n" + _infoAccount + "\n"
                  + " Found:\n" + _existingAccount);
        }
      }
    }, "23e98be94b6869884d56adbdb2a1d2f1", "4d9516ea88cf601bf9249dbe98f8b56d");
    // The file name comes from the configuration unchanged. With SupportSQLiteOpenHelper a null
    // name means an in-memory database.
    final android.arch.persistence.db.SupportSQLiteOpenHelper.Configuration _sqliteConfig = android.arch.persistence.db.SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // Which SQLite implementation opens the file is up to the factory in the configuration. This
    // method only supplies the name and the RoomOpenHelper callback.
    final android.arch.persistence.db.SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected android.arch.persistence.room.InvalidationTracker createInvalidationTracker() {
    // The tracker only knows the tables named here, so an observer on any other name fails. A new
    // table must be added both here and to createAllTables.
    return new android.arch.persistence.room.InvalidationTracker(this, "copy_write_data","personal","payments","third_account","account");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the database was configured to allow
    // main-thread queries, because the deletes and VACUUM below block.
    super.assertNotMainThread();
    final android.arch.persistence.db.SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All five deletes share one transaction. If any statement throws, setTransactionSuccessful
      // is skipped and endTransaction rolls everything back, leaving every table as it was.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `copy_write_data`");
      _db.execSQL("DELETE FROM `personal`");
      _db.execSQL("DELETE FROM `payments`");
      _db.execSQL("DELETE FROM `third_account`");
      _db.execSQL("DELETE FROM `account`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // A full checkpoint copies the write-ahead log into the main database file so the deletes
      // land there before VACUUM. The returned cursor is closed at once because only the side
      // effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite rejects VACUUM inside an open transaction, so it comes after endTransaction and
      // only when _db.inTransaction() is false. VACUUM rebuilds the file so the space freed by the deletes is
      // released.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public CopyWritingDao copyWritingDao() {
    // Double-checked locking: the unlocked read serves every call after the first. The second null
    // check inside the lock stops two threads that both saw null from each building a DAO.
    if (_copyWritingDao != null) {
      return _copyWritingDao;
    } else {
      synchronized(this) {
        if(_copyWritingDao == null) {
          _copyWritingDao = new CopyWritingDao_Impl(this);
        }
        return _copyWritingDao;
      }
    }
  }

  @Override
  public PersonalInfoDao personalInfoDao() {
    // Same lazy single-instance pattern as copyWritingDao(), locking on this database object.
    if (_personalInfoDao != null) {
      return _personalInfoDao;
    } else {
      synchronized(this) {
        if(_personalInfoDao == null) {
          _personalInfoDao = new PersonalInfoDao_Impl(this);
        }
        return _personalInfoDao;
      }
    }
  }

  @Override
  public AccountDao accountDao() {
    // Same lazy single-instance pattern. All three getters share one lock, so building one DAO
    // briefly blocks callers of the others whose field is still null.
    if (_accountDao != null) {
      return _accountDao;
    } else {
      synchronized(this) {
        if(_accountDao == null) {
          _accountDao = new AccountDao_Impl(this);
        }
        return _accountDao;
      }
    }
  }
}
