/*
 * Update helpers. updateStatReceiver wraps a lambda as a BroadcastReceiver. hasUpdateAvailable
 * compares cached update info with the running build. launchInstaller opens a package installer
 * for an APK URI. launchInstaller returns whether it started an activity, and
 * UpdateInstallerActivity finishes itself when it gets false.
 */
package cn.com.norvarex.video.huoxbao.update

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build

import cn.com.taldavia.common.util.SdkVersion
import cn.com.norvarex.video.huoxbao.BuildConfig
import cn.com.norvarex.video.huoxbao.app.cache.AppStat

const val APK_MIME_TYPE = "application/vnd.android.package-archive"

fun updateStatReceiver(block: (Context, Intent?) -> Unit): BroadcastReceiver =
        object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent?) {
                block(context, intent)
            }
        }

fun hasUpdateAvailable(): Boolean {
    val updateInfo = AppStat.updateInfo
    // True only when info is cached, its build is strictly greater than this app's version code
    // and it has a non-empty URL. For example, build 42 against version code 41 qualifies, while
    // 41 against 41 does not.
    return updateInfo != null && updateInfo.build > BuildConfig.VERSION_CODE && !updateInfo.url.isNullOrEmpty()
}

fun launchInstaller(context: Activity, data: Uri): Boolean {
    var intent: Intent? = Intent(Intent.ACTION_VIEW)
    intent?.apply {
        addCategory(Intent.CATEGORY_DEFAULT)
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (SdkVersion.isAtLeast(Build.VERSION_CODES.N)) {
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        setDataAndType(data, APK_MIME_TYPE)
        // If no activity resolves this VIEW intent for the URI and APK MIME type, the intent is
        // dropped and the function returns false without starting anything.
        if (context.packageManager.resolveActivity(this, if (SdkVersion.isAtLeast(Build.VERSION_CODES.N)) {
                    PackageManager.MATCH_ALL
                } else {
                    PackageManager.MATCH_DEFAULT_ONLY
                }) == null) {
            intent = null
        }
    }
    var result = false
    intent?.apply {
        // On O and later, the installer starts only if this app may already install packages.
        // Otherwise the function returns false and the caller must request that setting. When
        // called from UpdateInstallerActivity, the request code sends the result to its
        // onActivityResult.
        if (SdkVersion.isAtLeast(Build.VERSION_CODES.O)) {
            if (context.packageManager.canRequestPackageInstalls()) {
                action = Intent.ACTION_INSTALL_PACKAGE
                context.startActivityForResult(this, UpdateInstallerActivity.REQ_CODE_SETTINGS_UNKNOWN_SOURCES)
                result = true
            }
        } else {
            context.startActivityForResult(this, UpdateInstallerActivity.REQ_CODE_SETTINGS_UNKNOWN_SOURCES)
            result = true
        }
    }
    return result
}
