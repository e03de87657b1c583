/*
 * Room access to the copy-writing table: insert replaces any row with the same primary key, and
 * reads happen only through LiveData, which emits the first row and refreshes on change.
 */
package cn.com.norvarex.video.huoxbao.database.dao

import android.arch.lifecycle.LiveData
import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import android.arch.persistence.room.Update

import cn.com.norvarex.video.huoxbao.data.CopyData

@Dao
interface CopyWritingDao {
    @Update
    fun update(copyWriting: CopyData)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(copyWriting: CopyData)

    @Delete
    fun delete(copyWriting: CopyData)

    /**
     * LIMIT 1 has no ORDER BY, so when there are several rows the query does not fix which one is
     * returned.
     */
    @Query("SELECT * FROM ${CopyData.TABLE_NAME} LIMIT 1")
    fun query(): LiveData<CopyData>
}
