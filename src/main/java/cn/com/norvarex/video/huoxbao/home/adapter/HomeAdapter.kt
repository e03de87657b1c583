/*
 * Binds home-feed video items into a RecyclerView using two row layouts, a video card and a
 * full-width banner, chosen per item by its type field. The init block maps each type to its
 * layout. convert then routes each bound holder to the matching setter by the holder's view type.
 * A collect flag, set through setCollect before binding, makes offline videos show a placeholder
 * instead of a preview. Clicks are not handled here: each setter registers child view ids with
 * addOnClickListener, and the adapter's item-child click listener receives them.
 */
package cn.com.norvarex.video.huoxbao.home.adapter

import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.CardView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.com.taldavia.common.image.NorvarexImageView
import cn.com.taldavia.common.image.ImageRequest
import cn.com.norvarex.video.huoxbao.R
import cn.com.norvarex.video.huoxbao.common.view.widget.RaddisImageView
import cn.com.norvarex.video.huoxbao.data.VideoDataListItem
import cn.com.norvarex.video.huoxbao.home.widget.DrawableCenterTextView
import cn.com.norvarex.video.huoxbao.util.setFirstFrame
import cn.com.norvarex.video.huoxbao.util.visible
import cn.com.norvarex.video.huoxbao.util.gone
import cn.com.norvarex.video.huoxbao.util.widget.context

import com.jalnedor.core.extension.kotlin.common.toNotNullString as nullToEmpty
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.util.MultiTypeDelegate

class HomeAdapter :
        BaseQuickAdapter<VideoDataListItem, BaseViewHolder>(null) {

    //判断是否是我的收藏页
    private var isCollect: Boolean = false

    companion object {
        private const val VIDEO_LIST_ITEM_TYPE = 0
        private const val VIDEO_BANNER_ITEM_TYPE = 1
    }

    init {
        // A null item maps to the video-list type. A type other than 0 or 1 has no registered
        // layout, and convert binds nothing for it.
        this.multiTypeDelegate = object : MultiTypeDelegate<VideoDataListItem>() {
            override fun getItemType(data: VideoDataListItem?): Int {
                return data?.type ?: VIDEO_LIST_ITEM_TYPE
            }
        }
        this.multiTypeDelegate.registerItemType(VIDEO_LIST_ITEM_TYPE,
                R.layout.layout_video_list_item)
                .registerItemType(VIDEO_BANNER_ITEM_TYPE, R.layout.layout_home_item_banner)
    }

    fun setCollect(isCollect: Boolean = false) {
        this.isCollect = isCollect
    }

    override fun convert(holder: BaseViewHolder?, item: VideoDataListItem?) {
        if (item != null) {
            if (holder != null) {
                when (holder.itemViewType) {
                    VIDEO_LIST_ITEM_TYPE -> setVideoItem(holder, item)
                    VIDEO_BANNER_ITEM_TYPE -> setBannerItem(holder, item)

                }
            }
        }
    }

    private fun setBannerItem(holder: BaseViewHolder, item: VideoDataListItem) {
        val imageView = holder.getView<NorvarexImageView>(R.id.viv_home_banner)
        // FIT_XY stretches the banner to fill its view whatever the image's aspect ratio, and the
        // whole image is the banner's click target.
        imageView.scaleType = ImageView.ScaleType.FIT_XY
        imageView.loadUrl(item.bannerUrl.nullToEmpty())
        holder.addOnClickListener(R.id.viv_home_banner)
    }

    private fun setVideoItem(holder: BaseViewHolder, item: VideoDataListItem) {
        // Only the first adapter position gets the extra top margin from home_list_padding, and
        // only when the card's layout params are LinearLayout params. Other positions keep the
        // margin their params already hold.
        if (holder.adapterPosition == 0) {
            val cardContent = holder.getView<CardView>(R.id.card_home_item)
            val layoutParams = cardContent.layoutParams
            if (layoutParams is LinearLayout.LayoutParams) {
                layoutParams.topMargin = holder.context().resources.getDimensionPixelSize(R.dimen.home_list_padding)
            }
        }

        val preview: NorvarexImageView = holder.getView(R.id.viv_home_list_item)
        preview.scaleType = ImageView.ScaleType.CENTER_CROP
        // In collect mode, an item that is no longer online shows the offline label and a fixed
        // local image, and no preview or first frame is loaded.
        if (isCollect && !item.isOnline) {
            holder.getView<ImageView>(R.id.iv_play).visibility = View.GONE
            holder.getView<TextView>(R.id.tv_video_offline).visibility = View.VISIBLE
            preview.setImageResource(R.mipmap.bg_video_offline)
        } else {
            // Both branches set the play icon and offline label visibility, because a recycled
            // holder may still show the other state.
            holder.getView<ImageView>(R.id.iv_play).visibility = View.VISIBLE
            holder.getView<TextView>(R.id.tv_video_offline).visibility = View.GONE

            // Without a preview image, fall back to the video's first frame
            item.preview?.takeIf { it.isNotEmpty() }
                    ?.also { preview.loadUrl(it) }
                    ?: item.url.nullToEmpty().setFirstFrame(preview)
        }

        val avatar: RaddisImageView = holder.getView<RaddisImageView>(R.id.riv_home_list_item_avatar)
        // The radius is half the avatar size, which makes the avatar a circle. The default head
        // image shows while loading and when loading fails.
        avatar.setCircle(holder.context().resources.getDimension(R.dimen.home_item_avatar_size) / 2)
        val imageRequest: ImageRequest = ImageRequest.Builder()
                .setUrl(item.avatar.nullToEmpty())
                .setPlaceholderRes(R.mipmap.default_head)
                .setErrorRes(R.mipmap.default_head)
                .build()
        avatar.loadImage(imageRequest)
        holder.setText(R.id.tv_home_list_item_author, item.nickname)
        val layoutHotTitle: View = holder.getView<View>(R.id.vs_hot_title)
        // A positive weight marks a hot item: the hot-title view is shown and the title gets
        // leading spaces. Otherwise the view is hidden and the title is set without padding.
        if (item.weight > 0) {
            layoutHotTitle.visible()
            holder.setText(R.id.tv_home_item_title, "          " + item.title.toString())
        } else {
            layoutHotTitle.gone()
            holder.setText(R.id.tv_home_item_title, item.title)
        }

        // The favorite icon's selected state and its label both follow isCollected, so both change
        // together when the collection state changes.
        holder.getView<View>(R.id.iv_home_favorite).isSelected = item.isCollected

        if (item.isCollected) {
            holder.setText(R.id.tv_home_list_favorite, R.string.home_list_item_cancel_favorite)
        } else {
            holder.setText(R.id.tv_home_list_favorite, R.string.home_list_item_favorite)
        }

        val tvHomeListShare: DrawableCenterTextView = holder.getView<DrawableCenterTextView>(R.id.tv_home_list_share)
        // The fixed pixel bounds are required because setCompoundDrawables draws a drawable only
        // within the bounds already set on it.
        val shareDrawable: Drawable? = ContextCompat.getDrawable(tvHomeListShare.context, R.mipmap.ic_share_wx)
        shareDrawable?.run {
            setBounds(0, 0, 43, 35)
            tvHomeListShare.setCompoundDrawables(shareDrawable, null, null, null)
        }

        holder.addOnClickListener(R.id.rl_item_content)
        holder.addOnClickListener(R.id.tv_home_list_share)

        // Favorite taps come from a cover view, not the icon, so click handlers must check this
        // id.
        holder.addOnClickListener(R.id.view_home_item_favorite_cover)
    }

}
