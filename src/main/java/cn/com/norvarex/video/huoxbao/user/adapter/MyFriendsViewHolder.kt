/*
 * Looks up a friend row's views once, when the holder is built, and fills them from a follower
 * record. Glide loads the avatar and it is drawn as a circle, and the coin count decides whether
 * the income group or the never-watched text is shown.
 */
package cn.com.norvarex.video.huoxbao.user.adapter

import android.graphics.Bitmap
import android.support.constraint.Group
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.com.norvarex.video.huoxbao.R
import cn.com.norvarex.video.huoxbao.common.base.adapter.CommonViewHolder
import cn.com.norvarex.video.huoxbao.data.MyPupilData
import cn.com.norvarex.video.huoxbao.util.widget.context
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.BitmapImageViewTarget
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory
import kotlinx.android.extensions.LayoutContainer

class MyFriendsViewHolder(override val containerView: View) : CommonViewHolder(containerView), LayoutContainer {

    /**
     * Each lookup is cast to a nullable type, so a null from getView stays null and the bind code
     * skips that view.
     */
    val iv_friend_avatar = getView(R.id.iv_friend_avatar) as ImageView?
    val tv_friend_name = getView(R.id.tv_friend_name) as TextView?
    val tv_earn_income = getView(R.id.tv_earn_income) as TextView?
    val tv_contribute_desc = getView(R.id.tv_contribute_desc) as TextView?
    val divider: View? = getView(R.id.divider)
    val group_contribute = getView(R.id.group_contribute) as Group?
    val tv_never_watched_desc = getView(R.id.tv_never_watched_desc) as TextView?

    fun bindData(data: MyPupilData.Data.Followers) {
        iv_friend_avatar?.let {
            // Load the avatar and show it as a circle
            Glide.with(context()).load(data.avatar).asBitmap().placeholder(R.mipmap.default_head).centerCrop().into<BitmapImageViewTarget>(object : BitmapImageViewTarget(it) {
                // Overrides the default bitmap handling so the loaded image is wrapped in a
                // circular drawable before display.
                override fun setResource(resource: Bitmap?) {
                    val circularBitmapDrawable = RoundedBitmapDrawableFactory.create(context().resources, resource)
                    circularBitmapDrawable.isCircular = true
                    it.setImageDrawable(circularBitmapDrawable)
                }
            })
        }
        tv_friend_name?.text = data.nickname
        tv_earn_income?.let {
            // Only a positive coin count shows the income group: coin 5 shows "5", while zero or a
            // negative count shows the never-watched text. Both branches set both views because
            // rows are recycled.
            if (data.coin > 0) {
                group_contribute!!.visibility = View.VISIBLE
                tv_never_watched_desc!!.visibility = View.GONE
                it.text = data.coin.toString()
            } else {
                group_contribute!!.visibility = View.GONE
                tv_never_watched_desc!!.visibility = View.VISIBLE
            }
        }
    }

}
