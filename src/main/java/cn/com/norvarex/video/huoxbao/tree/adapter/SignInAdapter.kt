/*
 * Drives a row of sign-in day cells whose state comes from the count of days already signed and
 * whether check-in is open. setSignedDays and setCheckInEnable only change the fields, so they
 * affect cells bound after the call.
 */
package cn.com.norvarex.video.huoxbao.tree.adapter

import android.view.View
import cn.com.norvarex.video.huoxbao.R
import cn.com.norvarex.video.huoxbao.common.base.adapter.CommonAdapter

class SignInAdapter : CommonAdapter<String, SignInViewHolder>(R.layout.item_sign_in) {

    private var mCheckInEnable = false

    /**
     * A value of -1 means the count is not set yet, and every cell is then bound as NO_SIGN.
     */
    private var mAlreadySignDays = -1

    fun setSignedDays(days: Int) {
        mAlreadySignDays = days
    }

    fun setCheckInEnable(checkInEnable: Boolean) {
        mCheckInEnable = checkInEnable
    }

    override fun convert(holder: SignInViewHolder, data: String?) {
        // The connector line is hidden on the final cell. It is made visible first so that
        // recycled holders get it back.
        holder.tv_right_line?.visibility=View.VISIBLE
        if (holder.adapterPosition == itemCount - 1) {
            holder.tv_right_line?.visibility=View.GONE
        }
        if (mAlreadySignDays == -1) {
            holder.bindData(holder.NO_SIGN, data)
        }else {
            // With 3 signed days, positions 0 to 2 are SIGNED and position 2 is the last signed
            // cell. Position 3 is SIGN_SOON if check-in is enabled and NO_SIGN otherwise, and
            // positions 4 and later are NO_SIGN.
            val isLastSignedView=holder.adapterPosition == mAlreadySignDays -1
            if (holder.adapterPosition < mAlreadySignDays) {
                holder.bindData(holder.SIGNED, data,isLastSignedView)
            } else if (holder.adapterPosition > mAlreadySignDays) {
                holder.bindData(holder.NO_SIGN, data)
            } else {
                holder.bindData(if (mCheckInEnable) holder.SIGN_SOON else holder.NO_SIGN, data)
            }
        }
    }

}
