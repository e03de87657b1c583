/*
 * Callbacks that a video presenter uses for channels, list pages, share counts, praise state and
 * the red pack; every one has an empty default, so a view overrides only the ones it shows.
 */
package cn.com.norvarex.video.huoxbao.home

import cn.com.norvarex.video.huoxbao.common.base.Ui
import cn.com.norvarex.video.huoxbao.data.ChannelData
import cn.com.norvarex.video.huoxbao.data.VideoDataListItem

interface IVideoView : Ui {
    fun setChannelData(list: List<ChannelData>){}

    fun setNewData(data: List<VideoDataListItem>?){}

    fun addData(data: List<VideoDataListItem>?){}

    fun showShareSuccess(total: Int){}

    /**
     * Callers may leave out position, which then arrives as -1.
     */
    fun updatePraiseStat(videoId: String, praised: Boolean, position: Int = -1){}

    /**
     * 展示红包入口
     */
    fun showRedPack() {
    }

    /**
     * 显示红包结果
     * [sunlightQuantity] 阳光数
     */
    fun showRedPackResult(sunlightQuantity: Int) {
    }
}
