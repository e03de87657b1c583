package cn.com.norvarex.video.huoxbao.database.dao

import android.arch.lifecycle.LiveData
import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import android.arch.persistence.room.Update

import cn.com.norvarex.video.huoxbao.data.Payments
import cn.com.norvarex.video.huoxbao.data.PersonalInfo
import cn.com.norvarex.video.huoxbao.data.ThirdAccount

/**
 * The update queries have no WHERE clause, so each rewrites the column on every row of its table.
 */
@Dao
interface PersonalInfoDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertPersonalInfo(personalInfo: PersonalInfo)

    @Query("UPDATE ${PersonalInfo.TABLE_NAME} SET nickname = :name")
    fun updateNickname(name: String)

    @Query("UPDATE ${PersonalInfo.TABLE_NAME} SET phone = :phone")
    fun updatePhone(phone: String)

    @Query("UPDATE ${PersonalInfo.TABLE_NAME} SET coin = :coin")
    fun updateCoin(coin: String)

    @Query("UPDATE ${PersonalInfo.TABLE_NAME} SET cash = :cash")
    fun updateCash(cash: String)

    @Query("SELECT * FROM ${PersonalInfo.TABLE_NAME} LIMIT 1")
    fun query(): LiveData<PersonalInfo>

    /**
     * REPLACE on conflict (as the generated INSERT OR REPLACE does), so a duplicate primary key
     * replaces the row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertThirdAccount(accounts: List<ThirdAccount>)

    @Query("SELECT * FROM ${ThirdAccount.TABLE_NAME}")
    fun queryThirdAccount(): List<ThirdAccount>

    @Query("DELETE FROM ${PersonalInfo.TABLE_NAME}")
    fun delete()

    @Update
    fun updateThirdAccount(accounts: List<ThirdAccount>)

    @Query("DELETE FROM ${ThirdAccount.TABLE_NAME}")
    fun deleteThirdAccount()

    /**
     * Also REPLACE on conflict; a payment with an existing type overwrites that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertPayments(payments: List<Payments>)

    @Query("SELECT * FROM ${Payments.TABLE_NAME}")
    fun queryPayments(): List<Payments>

    @Update
    fun updatePayments(payments: List<Payments>)

    @Query("DELETE FROM ${Payments.TABLE_NAME}")
    fun deleteAllPayments()

    /**
     * Removes only rows whose type column equals type; other payment types stay.
     */
    @Query("DELETE FROM ${Payments.TABLE_NAME} where type = :type")
    fun deletePayments(type: String)
}
