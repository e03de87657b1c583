/*
 * Binds each follower to a row, hiding the divider only under the last item and passing field
 * binding to the holder.
 */
package cn.com.norvarex.video.huoxbao.user.adapter

import android.view.View
import cn.com.norvarex.video.huoxbao.R
import cn.com.norvarex.video.huoxbao.common.base.adapter.CommonAdapter
import cn.com.norvarex.video.huoxbao.data.MyPupilData

class MyFriendsAdapter : CommonAdapter<MyPupilData.Data.Followers, MyFriendsViewHolder>(R.layout.item_my_friends) {

    override fun convert(holder: MyFriendsViewHolder, data: MyPupilData.Data.Followers?) {
        // Reset first: a recycled holder may still have the divider hidden from a former last row.
        holder.divider?.visibility = View.VISIBLE
        if (holder.adapterPosition == itemCount - 1) {
            holder.divider?.visibility = View.INVISIBLE
        }
        data?.let {
            holder.bindData(it)
        }
    }
}
