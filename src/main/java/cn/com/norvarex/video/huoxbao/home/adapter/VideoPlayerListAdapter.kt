/*
 * Binds player-list rows from a single item_player layout. Each row shows the video's title and
 * its preview image or, when no preview is set, its first frame.
 */
package cn.com.norvarex.video.huoxbao.home.adapter

import android.widget.ImageView

import cn.com.taldavia.common.image.NorvarexImageView
import cn.com.norvarex.video.huoxbao.R
import cn.com.norvarex.video.huoxbao.data.VideoDataListItem
import cn.com.norvarex.video.huoxbao.util.setFirstFrame

import com.jalnedor.core.extension.kotlin.common.toNotNullString as nullToEmpty
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class VideoPlayerListAdapter : BaseQuickAdapter<VideoDataListItem, BaseViewHolder>
(R.layout.item_player) {

    override fun convert(helper: BaseViewHolder?, item: VideoDataListItem?) {
        if (item != null) {
            helper?.run {
                // CENTER_INSIDE fits the whole image without cropping. An empty preview counts as
                // missing, and because also returns its receiver, the first-frame fallback runs
                // only when the preview is null or empty.
                getView<NorvarexImageView>(R.id.viv_video_item_preview).let { imageView ->
                    imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
                    // Without a preview image, fall back to the video's first frame
                    item.preview?.takeIf { it.isNotEmpty() }
                            ?.also { imageView.loadUrl(it) }
                            ?: item.url.nullToEmpty().setFirstFrame(imageView)
                }
                setText(R.id.tv_video_item_item, item.title)
            }
        }
    }

}
