/*
 * A screen that installs an update from the URI read by installData. With no URI it finishes at
 * once. Otherwise it shows a non-cancelable dialog. On confirm, on O and later, if the app may not
 * install packages it opens this package's unknown-sources settings and continues in
 * onActivityResult. In every other case it calls launchInstaller. The screen finishes on cancel
 * and whenever no installer gets started.
 */
package cn.com.norvarex.video.huoxbao.update

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity

import cn.com.taldavia.common.util.SdkVersion
import cn.com.norvarex.video.huoxbao.R
import cn.com.norvarex.video.huoxbao.util.delegate.extraDelegate

class UpdateInstallerActivity : AppCompatActivity() {

    private val installData: Uri? by extraDelegate("__data")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        installData?.apply {
            alertInstall()
            // The return keeps the screen open behind the dialog. finish() runs only when no URI
            // is present.
            return
        }
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQ_CODE_SETTINGS_UNKNOWN_SOURCES -> {
                if (resultCode == Activity.RESULT_OK) {
                    // No installer started (still no permission, or none resolves): the screen closes.
                    installData?.apply {
                        if (launchInstaller(this@UpdateInstallerActivity, this)) return
                    }
                    finish()
                } else {
                    // The user left settings without a RESULT_OK, so the screen closes.
                    finish()
                }
            }
            else -> {
            }
        }
    }

    private fun alertInstall() {
        // Not cancelable, so the only ways out are its two buttons.
        AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.update_install_alert_title)
                .setPositiveButton(R.string.update_install_alert_button) { di, _ ->
                    checkInstallRequest()
                    di.dismiss()
                }
                .setNegativeButton(R.string.cancel) { di, _ ->
                    di.dismiss()
                    finish()
                }
                .show()
    }

    private fun checkInstallRequest() {
        // Below O there is no per-app install permission to check, so the else branch goes
        // straight to the installer.
        if (SdkVersion.isAtLeast(Build.VERSION_CODES.O) && !packageManager.canRequestPackageInstalls()) {
            startActivityForResult(
                    Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:$packageName")),
                    REQ_CODE_SETTINGS_UNKNOWN_SOURCES
            )
        } else {
            installData?.apply {
                if (launchInstaller(this@UpdateInstallerActivity, this)) return
            }
            finish()
        }
    }

    companion object {
        /**
         * Used both for the settings request here and for the installer started by
         * launchInstaller, so both results arrive in the same branch of onActivityResult.
         */
        const val REQ_CODE_SETTINGS_UNKNOWN_SOURCES = 991
    }
}
