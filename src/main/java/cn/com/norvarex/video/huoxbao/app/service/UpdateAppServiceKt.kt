/*
 * Finds a downloaded upgrade APK under the app root's norvarexApp/upgrade folder by name prefix.
 * For example, formatting UPGRADE_APP_NAME with "1.2" gives "1.2-xiaohuobao.apk", which a lookup
 * for "1.2" finds. It returns null if the folder is missing or no file matches.
 */
@file:JvmName("UpdateAppServiceKt")

package cn.com.norvarex.video.huoxbao.app.service

import cn.com.taldavia.common.util.StorageUtil
import cn.com.norvarex.video.huoxbao.NorvarexApp

import java.io.File

private const val UPGRADE_DOWNLOAD_APP_NAME = "norvarexNewApp.apk"

const val UPGRADE_APP_NAME = "%s-xiaohuobao.apk"

const val PROVIDER_DIR = "norvarexApp"

const val UPGRADE_APP_DIR = "upgrade"

fun getUpgradeApk(versionName: String) =
        File(StorageUtil.getAppRootDir(NorvarexApp.mApplication),
                PROVIDER_DIR + File.separator + UPGRADE_APP_DIR).listFiles()?.run {
            find {
                it.name.startsWith(versionName)
            }
        }
