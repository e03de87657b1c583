/*
 * Connects a proxy video player to the VideoPlusAdapter SDK, so the SDK can drive playback, read
 * its state and react to interactive widgets. The media controller forwards start and pause to the
 * player and reports its status and position, keeping the last positive position in
 * latestPosition. Widget show, click and close events all go through widgetAction, which can swap
 * the video source, open a web page or deep link, or play and pause. The rotation listener turns
 * the SDK's orientation requests into orientationUtils calls, and the remaining overrides hand the
 * SDK a provider and the classes it uses for image loading, HTTP and sockets.
 */
package cn.com.norvarex.video.huoxbao.home.os

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.text.TextUtils
import cn.com.taldavia.TaldaviaInitializer
import cn.com.norvarex.common.bean.VideoFrameSize
import cn.com.norvarex.common.bean.VideoPlayerSize
import cn.com.norvarex.common.bean.WidgetInfo
import cn.com.norvarex.common.http.base.IRequestConnect
import cn.com.norvarex.common.image.IImageLoader
import cn.com.norvarex.common.interf.IMediaControlListener
import cn.com.norvarex.common.interf.ISocketConnect
import cn.com.norvarex.common.interf.IWidgetClickListener
import cn.com.norvarex.common.interf.IWidgetCloseListener
import cn.com.norvarex.common.interf.IWidgetRotationListener
import cn.com.norvarex.common.interf.IWidgetShowListener
import cn.com.norvarex.common.interf.MediaStatus
import cn.com.norvarex.common.interf.RotateStatus
import cn.com.norvarex.common.interf.VideoOSMediaController
import cn.com.norvarex.common.interf.VideoType
import cn.com.norvarex.common.interf.WedgeListener
import cn.com.norvarex.common.mqtt.NorvarexMqtt
import cn.com.norvarex.common.okhttp.OkHttpHelper
import cn.com.norvarex.common.utils.NorvarexUIUtil
import cn.com.norvarex.glide.GlideImageLoader
import cn.com.norvarex.video.huoxbao.common.media.widget.ProxyVideoPlayerProvider
import cn.com.norvarex.video.huoxbao.home.config.Config
import cn.com.norvarex.video.huoxbao.home.os.dialog.FullScreenWebViewDialog
import cn.com.norvarex.video.huoxbao.util.OrientationUtils
import cn.com.norvarex.video.huoxbao.util.ToastUtil
import cn.com.videopls.pub.Provider
import cn.com.videopls.pub.VideoPlusAdapter

/**
 * The context must be an Activity, because the rotation listener casts it to one and the cast
 * throws otherwise.
 */
class NorvarexOsAdapter(private val context: Context,
                     private val videoId: String,
                     private val videoType: VideoType,
                     private val player: ProxyVideoPlayerProvider,
                     private val orientationUtils: OrientationUtils) : VideoPlusAdapter() {
    /**
     * Holds the last position reported to the SDK. Only getCurrentPosition reads or writes it.
     */
    private var latestPosition = 0L

    override fun buildMediaController(): IMediaControlListener {
        return object : VideoOSMediaController() {

            override fun start() {
                player.start()
            }

            override fun pause() {
                player.pause()
            }

            override fun getCurrentMediaStatus(): MediaStatus {
                return if (player.isPlaying) MediaStatus.PLAYING else MediaStatus.PAUSE
            }

            override fun getCurrentPosition(): Long {
                val pos = player.currentPosition.toLong()
                // 播放位置不大于0时沿用上一次的有效位置
                if (latestPosition > 0 && pos <= 0) {
                    return latestPosition
                }
                latestPosition = pos
                return pos
            }

            /**
             * All four values come from the screen: full width and height, then full width by
             * 211dp converted to pixels. The player's real size is never read.
             */
            override fun getVideoSize(): VideoPlayerSize {
                return VideoPlayerSize(
                        NorvarexUIUtil.getScreenWidth(TaldaviaInitializer.applicationContext()),
                        NorvarexUIUtil.getScreenHeight(TaldaviaInitializer.applicationContext()),
                        NorvarexUIUtil.getScreenWidth(TaldaviaInitializer.applicationContext()),
                        NorvarexUIUtil.dip2px(TaldaviaInitializer.applicationContext(), 211f)
                )
            }

            /**
             * Reports the full screen size, with zero for the last two values.
             */
            override fun getVideoFrameSize(): VideoFrameSize {

                return VideoFrameSize(
                        NorvarexUIUtil.getScreenWidth(TaldaviaInitializer.applicationContext()),
                        NorvarexUIUtil.getScreenHeight(TaldaviaInitializer.applicationContext()),
                        0,
                        0
                )
            }

            /**
             * Returns the same fixed text for every videoId.
             */
            override fun getVideoEpisode(): String {
                return "当前的剧集名称"
            }

            override fun getVideoTitle(): String {
                return "当前的视频标题"
            }
        }
    }

    /**
     * Identifies the session by the app key and secret from Config, together with this adapter's
     * videoId and videoType.
     */
    override fun createProvider(): Provider {
        return Provider.Builder()
                .setAppKey(Config.APP_KEY)
                .setAppSecret(Config.APP_SECRET)
                .setVideoID(videoId)
                .setVideoType(videoType)
                .build()
    }

    /**
     * Null info is ignored. Otherwise showing a widget runs the same action as clicking it, so a
     * show event alone can switch video or open a link.
     */
    override fun buildWidgetShowListener(): IWidgetShowListener<*>? {
        return object : IWidgetShowListener<WidgetInfo> {
            override fun onShow(info: WidgetInfo?) {
                if (info == null) {
                    return
                }
                widgetAction(info)
            }
        }
    }

    override fun buildWidgetRotationListener(): IWidgetRotationListener? {
        return object : IWidgetRotationListener {
            override fun onRotate(status: RotateStatus) {
                // Calls resolveByClick only when the current orientation differs from the one
                // asked for. TO_VERTICAL while landscape toggles the orientation, and TO_VERTICAL
                // while already portrait does nothing.
                if (status == RotateStatus.TO_VERTICAL) {
                    if ((context as Activity).resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        orientationUtils.resolveByClick()
                    }
                } else if (status == RotateStatus.TO_LANDSCAPE) {
                    if ((context as Activity).resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        orientationUtils.resolveByClick()
                    }
                }
            }
        }
    }

    override fun buildImageLoader(): Class<out IImageLoader> = GlideImageLoader::class.java

    override fun buildWidgetClickListener(): IWidgetClickListener<*>? {
        return object : IWidgetClickListener<WidgetInfo> {
            override fun onClick(info: WidgetInfo?) {
                if (info == null) return
                widgetAction(info)
            }
        }
    }

    override fun buildWidgetCloseListener(): IWidgetCloseListener<*>? {
        return object : IWidgetCloseListener<WidgetInfo> {
            override fun onClose(info: WidgetInfo?) {
                if (info == null) return
                widgetAction(info)
            }
        }
    }

    private fun widgetAction(info: WidgetInfo) {
        // Action types without a branch fall through with no effect.
        when (info.widgetActionType) {
            WidgetInfo.WidgetActionType.ACTION_OPEN_URL -> {
                val url = info.url
                // The check matches "cv" anywhere in the url. Splitting "cv|a.mp4" on the literal
                // pipe gives ["cv", "a.mp4"], so index 1 is the path. A url with no pipe yields
                // one element, and the index error is caught and printed.
                if (url.contains("cv")) {//换播放视频
                    try {
                        val splits = Regex("\\|").split(url)
                        val realUrl = splits.dropLastWhile { it.isEmpty() }.toTypedArray()
                        // 视频链接取第1个位置
                        val videoPath = realUrl[1]
                        player.setVideoPath(videoPath)
                        player.start()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                //打开网页链接
                val toUrl = info.linkUrl
                if (!TextUtils.isEmpty(toUrl))
                    loadUrl(context, toUrl)

                //打开深度链接
                val deepLink = info.deepLink
                if (!TextUtils.isEmpty(deepLink)) {
                    // Opens the link only when some installed activity resolves its ACTION_VIEW
                    // intent. Otherwise a toast is shown.
                    if (isAppInstalled(context = context, uri = Uri.parse(deepLink))) {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(deepLink))
                        // NEW_TASK lets the link start from a context that is not an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.startActivity(intent)
                    } else {
                        ToastUtil.showToast("对应app未安装", 0)
                    }
                }
                val selfLink = info.selfLink
                if (!TextUtils.isEmpty(selfLink)) {
                }
            }
            WidgetInfo.WidgetActionType.ACTION_PLAY_VIDEO -> player.start()
            WidgetInfo.WidgetActionType.ACTION_PAUSE_VIDEO -> player.pause()

        }
    }

    /**
     * Going back from the mid-roll only shows a toast. Playback is left as it is.
     */
    override fun buildWedgeListener(): WedgeListener? {
        return object : WedgeListener() {
            override fun goBack() {
                ToastUtil.showToast("中插返回按钮点击", 0)
            }
        }
    }



    /**
     * Repeats the caller's empty check, so a direct call with an empty url also opens nothing.
     */
    private fun loadUrl(context: Context, url: String) {
        if (TextUtils.isEmpty(url)) {
            return
        }
        FullScreenWebViewDialog.getInstance(context).apply {
            // When the web dialog closes, the SDK is told that media is PLAYING. This call only
            // reports a status and does not resume the player itself.
            setOnDismissListener(DialogInterface.OnDismissListener { notifyMediaStatusChanged(MediaStatus.PLAYING) })
            loadUrl(url)
        }
    }

    private fun isAppInstalled(context: Context, uri: Uri): Boolean {
        val packageManager = context.packageManager
        val intent = Intent(Intent.ACTION_VIEW, uri)
        // A null component means no activity can handle the uri.
        val component = intent.resolveActivity(packageManager)
        return component != null
    }

    /**
     * Returns classes, not instances, for HTTP and socket connections.
     */
    override fun buildConnectProvider(): Class<out IRequestConnect> = OkHttpHelper::class.java

    override fun buildSocketConnect(): Class<out ISocketConnect>? {
        return NorvarexMqtt::class.java
    }

}
