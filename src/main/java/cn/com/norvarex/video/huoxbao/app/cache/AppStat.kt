/*
 * Holds process-wide update state; setting updateAvailable to false also clears updateInfo, so
 * stale update details never outlive the flag.
 */
package cn.com.norvarex.video.huoxbao.app.cache

import cn.com.norvarex.video.huoxbao.update.model.UpdateAvailableModel

object AppStat {
    var updateInfo: UpdateAvailableModel? = null

    var updateAvailable = false
        set(value) {
            if (!value) {
                updateInfo = null
            }
            field = value
        }
}
