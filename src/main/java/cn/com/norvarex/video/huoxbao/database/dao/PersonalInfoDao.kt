package cn.com.norvarex.video.huoxbao.database.dao

import android.arch.lifecycle.LiveData
import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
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

    @Insert
    fun insertPersonalInfo(personalInfo: PersonalInfo)

    @Query("UPDATE ${PersonalInfo.TABLE_NAME} SET nickname = :name")
    fun updateNickname(name: String)

    @Query("UPDATE ${PersonalInfo.TABLE_NAME} SET mobile = :phone")
    fun updatePhone(phone: String)

    @Query("UPDATE ${PersonalInfo.TABLE_NAME} SET sunlightQuantity = :coin")
    fun updateCoin(coin: String)

    @Query("UPDATE ${PersonalInfo.TABLE_NAME} SET cashQuantity = :cash")
    fun updateCash(cash: String)

    @Query("SELECT * FROM ${PersonalInfo.TABLE_NAME} LIMIT 1")
    fun query(): LiveData<PersonalInfo>

    /**
     * Room's default conflict strategy is ABORT, so a duplicate primary key throws instead of
     * replacing the row.
     */
    @Insert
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
     * Also ABORT on conflict; clear with deleteAllPayments or deletePayments before reinserting
     * the same keys.
     */
    @Insert
    fun insertPayments(payments: List<Payments>)

    @Query("SELECT * FROM ${Payments.TABLE_NAME}")
    fun queryPayments(): List<Payments>

    @Update
    fun updatePayments(payments: List<Payments>)

    @Query("DELETE FROM ${Payments.TABLE_NAME}")
    fun deleteAllPayments()

    /**
     * Removes only rows whose paymentType equals type; other payment types stay.
     */
    @Query("DELETE FROM ${Payments.TABLE_NAME} where paymentType = :type")
    fun deletePayments(type: String)
}
