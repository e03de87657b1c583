/*
 * Sends tracking hits to VA_HOST. Each catN method packs the shared userId into a payload object,
 * plus a source or time where it has one. It serializes that with gson, Base64-encodes it as ext
 * and passes it to sendRequest with its category number. sendRequest builds the query map and
 * hands it to http. userId is set by mountUser and cleared by unMountUser, so it should be mounted
 * before tracking calls.
 */
package cn.com.norvarex.video.huoxbao.provider

import cn.com.taldavia.common.request.HttpRequests
import cn.com.taldavia.common.util.DeviceInfo
import cn.com.taldavia.common.log.Logger
import cn.com.taldavia.common.util.SpUtils
import cn.com.taldavia.common.util.Base64Util
import cn.com.norvarex.video.huoxbao.NorvarexApp
import cn.com.norvarex.video.huoxbao.util.JSONConverter
import cn.com.norvarex.video.huoxbao.util.gson
import com.jalnedor.core.extension.kotlin.common.runTask

object TrackProvider {
    /**
     * These values are read once, when the object is first touched, so NorvarexApp.mApplication
     * must already be set by then; the same holds for clientId.
     */
    private val mVersionName: String = DeviceInfo.getVersionName(NorvarexApp.mApplication)
    private val VERSION = "version"
    private val VIDEO = "video"
    private val CAT = "cat"
    private val EXT = "ext"
    private val PROJ = "proj"
    private val PROJ_VALUE = "small_fire_leopard"// 项目设置
    private val CHANNEL = "channel"
    private val CHANNEL_VALUE = "2"
    private val CLIENT = "client"

    private val clientId: String = DeviceInfo.getClientId(NorvarexApp.mApplication)
    /**
     * Sent inside every payload; it stays empty until mountUser runs and is reset to empty by
     * unMountUser.
     */
    var userId: String = ""


    /**
     * With no argument, this reloads the Int saved under user_id in xhb_sp_file, where a stored 0
     * means no user: 0 gives "" and 42 gives "42". A non-empty argument is used as is and is not
     * saved.
     */
    fun mountUser(id: String = "") {
        if (id.isEmpty()) {
            val storedId = SpUtils.getInt(NorvarexApp.mApplication, "xhb_sp_file", "user_id")
            userId = if (storedId == 0) "" else storedId.toString()
        } else {
            userId = id
        }
    }

    fun unMountUser() {
        SpUtils.remove(NorvarexApp.mApplication, "xhb_sp_file", "user_id")
        userId = ""
    }

    const val SOURCE_OTHER = ""

    const val SOURCE_PLAY = "play"

    const val SOURCE_COLLECT = "collect"
    const val VA_HOST = "http://va.track.example/track/v6/va.gif"

    /**
     * Exposure hit, category 0: ids travels inside the payload, and videoId is left empty so
     * sendRequest adds no video parameter.
     */
    fun cat0(source: String? = SOURCE_OTHER, ids: String?) {
        val exposureData = VideoExposureData(userId, ids, source)
        val converter = JSONConverter()
        converter.encodeBase64 = true
        converter.target = exposureData
        val ext: String = if (converter.target != null) {
            val jsonStr = gson.toJson(converter.target)
            if (converter.encodeBase64) Base64Util.encode(jsonStr.toByteArray()) else jsonStr
        } else {
            ""
        }
        sendRequest(ext, 0, TrackMeta().apply {
            this.videoId = ""
        })
    }

    /** 播放 */
    fun cat1(id: String, source: String? = SOURCE_OTHER, time: String?) {
        // time travels inside the Base64 payload, while id goes out as the separate video
        // parameter.
        val playData = VideoPlayData(userId, time, source)
        val converter = JSONConverter()
        converter.encodeBase64 = true
        converter.target = playData
        val ext: String = if (converter.target != null) {
            val jsonStr = gson.toJson(converter.target)
            if (converter.encodeBase64) Base64Util.encode(jsonStr.toByteArray()) else jsonStr
        } else {
            ""
        }

        sendRequest(ext, 1, TrackMeta().apply {
            videoId = id
        })
    }

    fun cat2(id: String, source: String? = SOURCE_OTHER) {
        buildGeneralRequest(2, source, TrackMeta().apply { this.videoId = id })
    }

    fun cat3(id: String, source: String? = SOURCE_OTHER) {
        buildGeneralRequest(3, source, TrackMeta().apply { videoId = id })
    }

    fun cat8(id: Int, source: String? = SOURCE_OTHER) {
        buildGeneralRequest(8, source, TrackMeta().apply { this.videoId = id.toString() })
    }

    /**
     * Category 10 carries only userId and passes no TrackMeta, so no video parameter is sent.
     */
    fun cat10() {
        val c = CommonTrackData(userId)
        val converter = JSONConverter()
        converter.encodeBase64 = true
        converter.target = c
        val ext: String = if (converter.target != null) {
            val jsonStr = gson.toJson(converter.target)
            if (converter.encodeBase64) Base64Util.encode(jsonStr.toByteArray()) else jsonStr
        } else {
            ""
        }
        sendRequest(ext, 10)
    }

    fun cat22(id: Int, source: String? = SOURCE_OTHER) {
        buildGeneralRequest(22, source, TrackMeta().apply { this.videoId = id.toString() })
    }

    fun cat23(id: Int, source: String? = SOURCE_OTHER) {
        buildGeneralRequest(23, source, TrackMeta().apply { this.videoId = id.toString() })
    }

    /**
     * Shared path for categories 2, 3, 8, 22 and 23, which builds the payload inside runTask and
     * then sends it.
     */
    private fun buildGeneralRequest(cat: Int, source: String?, metas: TrackMeta? = null) {
        runTask {
            val converter = JSONConverter()
            converter.encodeBase64 = true
            // A userId with a leading "wx" loses those two characters in this payload only; for
            // example, "wx123" is sent as "123" and the stored userId is unchanged.
            converter.target = GeneralTrackData(
                    if (userId.startsWith("wx")) userId.substring(2) else userId,
                    source)
            val ext: String = if (converter.target != null) {
                val jsonStr = gson.toJson(converter.target)
                if (converter.encodeBase64) Base64Util.encode(jsonStr.toByteArray()) else jsonStr
            } else {
                ""
            }
            sendRequest(ext,
                    cat,
                    metas)
        }
    }

    /**
     * Every hit carries the fixed proj, client and channel values plus cat and ext, passed as a
     * map to HttpRequests.create with VA_HOST.
     */
    private fun sendRequest(ext: String, cat: Int, metas: TrackMeta? = null) {
        http<String> {
            this.request = HttpRequests.create(VA_HOST, hashMapOf<String, String>().also { map ->
                map[PROJ] = PROJ_VALUE
                map[CLIENT] = clientId
                map[CAT] = cat.toString()
                map[CHANNEL] = CHANNEL_VALUE
                map[EXT] = ext
                // video is added only when videoId is non-empty, and a non-empty videoId implies
                // metas is non-null, which the cast relies on.
                if (metas?.videoId.orEmpty().isNotEmpty()) {
                    map[VIDEO] = (metas as TrackMeta).videoId
                }
            })
            // The success callback only writes a log line.
            finishWithString = {
                Logger.log("track succeed")
            }
        }
    }
}
