/*
 * Defines the Room database at schema version 3 with five entity tables and three DAOs, and hands
 * out one lazily built instance for the whole process. getInstance reads the volatile field first
 * and re-checks it inside a lock, so only one thread ever runs buildDatabase. The builder opens
 * "norvarex_xhb.db" with the application context and allows main-thread queries. It also registers
 * both migrations, so a file at version 1 or 2 is upgraded step by step to version 3.
 */
package cn.com.norvarex.video.huoxbao.database

import android.arch.persistence.db.SupportSQLiteDatabase
import android.arch.persistence.room.Database
import android.arch.persistence.room.Room
import android.arch.persistence.room.RoomDatabase
import android.arch.persistence.room.migration.Migration

import cn.com.norvarex.video.huoxbao.NorvarexApp
import cn.com.norvarex.video.huoxbao.data.Account
import cn.com.norvarex.video.huoxbao.data.CopyData
import cn.com.norvarex.video.huoxbao.data.Payments
import cn.com.norvarex.video.huoxbao.data.PersonalInfo
import cn.com.norvarex.video.huoxbao.data.ThirdAccount
import cn.com.norvarex.video.huoxbao.database.dao.AccountDao
import cn.com.norvarex.video.huoxbao.database.dao.CopyWritingDao
import cn.com.norvarex.video.huoxbao.database.dao.PersonalInfoDao

@Database(entities = [
    (Account::class), (PersonalInfo::class), (CopyData::class), ThirdAccount::class, Payments::class],
        version = 3,
        exportSchema = false)
abstract class NorvarexDatabase : RoomDatabase() {
    abstract fun accountDao(): AccountDao
    abstract fun personalInfoDao(): PersonalInfoDao
    abstract fun copyWritingDao(): CopyWritingDao

    companion object {
        /**
         * Upgrades version 2 to 3 by adding six nullable TEXT share columns to copy_write_data;
         * existing rows get NULL in each new column.
         */
        private val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE copy_write_data ADD COLUMN share_task_title TEXT")
                database.execSQL("ALTER TABLE copy_write_data ADD COLUMN share_task_image TEXT")
                database.execSQL("ALTER TABLE copy_write_data ADD COLUMN share_task_desc TEXT")
                database.execSQL("ALTER TABLE copy_write_data ADD COLUMN share_invite_title TEXT")
                database.execSQL("ALTER TABLE copy_write_data ADD COLUMN share_invite_image TEXT")
                database.execSQL("ALTER TABLE copy_write_data ADD COLUMN share_invite_desc TEXT")
            }
        }

        /**
         * Upgrades version 1 to 2 by adding three nullable TEXT columns to personal; Room chains
         * this with MIGRATION_2_3 when it opens a version 1 file.
         */
        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE personal ADD COLUMN friendCount TEXT")
                database.execSQL("ALTER TABLE personal ADD COLUMN treeHeight TEXT")
                database.execSQL("ALTER TABLE personal ADD COLUMN collectedCount TEXT")
            }
        }

        /**
         * Volatile makes the write done inside the lock visible to threads that read INSTANCE on
         * the unlocked fast path.
         */
        @Volatile
        private var INSTANCE: NorvarexDatabase? = null

        fun getInstance(): NorvarexDatabase {
            // The second null check inside synchronized stops two threads that both saw null from
            // each building a database.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: buildDatabase().also { INSTANCE = it }
            }
        }

        /**
         * Reads NorvarexApp.mApplication, so the first getInstance call has to come after that
         * field is available.
         */
        private fun buildDatabase(): NorvarexDatabase {
            return Room.databaseBuilder(NorvarexApp.mApplication,
                    NorvarexDatabase::class.java,
                    "norvarex_xhb.db")
                    .allowMainThreadQueries()
                    // 从上一个版本迁移到此版本
                    // 使用数据库升级，而不是删除所有数据
                    .addMigrations(MIGRATION_1_2, MIGRATION_2_3)
                    .build()
        }

    }

}
