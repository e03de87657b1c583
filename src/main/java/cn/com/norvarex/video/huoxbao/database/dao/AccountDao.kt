/*
 * Room access to the account table, which is used as a single row: reads return the first row,
 * while delete and updateToken act on every row.
 */
package cn.com.norvarex.video.huoxbao.database.dao

import android.arch.lifecycle.LiveData
import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import android.arch.persistence.room.Update

import cn.com.norvarex.video.huoxbao.data.Account

@Dao
interface AccountDao {
    @Update
    fun update(account: Account)

    /**
     * There is no WHERE clause, so the token is written to every account row.
     */
    @Query("UPDATE account SET token = :token")
    fun updateToken(token: String)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(account: Account)

    @Query("DELETE FROM account")
    fun delete()

    /**
     * Returns null when the table is empty; query4LiveData emits the same first row and emits
     * again whenever the table changes.
     */
    @Query("SELECT * FROM account LIMIT 1")
    fun query(): Account?

    @Query("SELECT * FROM account LIMIT 1")
    fun query4LiveData(): LiveData<Account>
}
