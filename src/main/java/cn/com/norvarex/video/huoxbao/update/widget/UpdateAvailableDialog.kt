package cn.com.norvarex.video.huoxbao.update.widget

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.text.method.ScrollingMovementMethod
import android.util.Log
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import cn.com.taldavia.common.util.StorageUtil
import cn.com.norvarex.video.huoxbao.NorvarexApp
import cn.com.norvarex.video.huoxbao.R
import cn.com.norvarex.video.huoxbao.app.service.PROVIDER_DIR
import cn.com.norvarex.video.huoxbao.app.service.UPGRADE_APP_DIR
import cn.com.norvarex.video.huoxbao.app.service.UPGRADE_APP_NAME
import cn.com.norvarex.video.huoxbao.app.service.getUpgradeApk
import cn.com.norvarex.video.huoxbao.update.UpdateInstallerActivity
import cn.com.norvarex.video.huoxbao.update.model.UpdateAvailableModel
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * Authority of the FileProvider declared in the manifest; the APK Uri handed to the installer is
 * built with it.
 */
const val UPDATE_FILE_PROVIDER_AUTHORITY = "cn.com.norvarex.video.huoxbao.fileprovider"

/**
 * Builds the update dialog, lets init fill it (setUpdateInfo) and shows it when it has update info
 * and the activity is not finishing. The dialog is returned either way.
 */
fun alertUpdateAvailable(activity: Activity, init: UpdateAvailableDialog.() -> Unit): UpdateAvailableDialog {
    val dialog = UpdateAvailableDialog(activity)
    dialog.init()
    if (!activity.isFinishing && dialog.hasUpdateInfo()) {
        dialog.show()
    }
    return dialog
}

/**
 * Shows the new version and its description. The update button downloads the APK into the
 * upgrade directory (getUpgradeApk finds it there next time) and hands it to
 * UpdateInstallerActivity. A forced update cannot be dismissed.
 */
class UpdateAvailableDialog(private val activity: Activity) : Dialog(activity) {

    private var updateInfo: UpdateAvailableModel? = null
    private val titleView: TextView
    private val descView: TextView
    private val laterButton: Button
    private val updateButton: Button
    private val mainHandler = Handler(Looper.getMainLooper())
    private var downloading = false

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val density = activity.resources.displayMetrics.density
        val padding = (20 * density).toInt()
        val root = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            background = GradientDrawable().apply {
                setColor(Color.WHITE)
                cornerRadius = 8 * density
            }
        }
        titleView = TextView(activity).apply {
            textSize = 18f
            setTextColor(ContextCompat.getColor(activity, R.color.text_primary))
            gravity = Gravity.CENTER
        }
        descView = TextView(activity).apply {
            textSize = 14f
            setTextColor(ContextCompat.getColor(activity, R.color.text_secondary))
            setPadding(0, padding / 2, 0, padding)
            maxLines = 10
            movementMethod = ScrollingMovementMethod()
        }
        laterButton = Button(activity).apply {
            setText(R.string.update_later)
            setOnClickListener { dismiss() }
        }
        updateButton = Button(activity).apply {
            setText(R.string.update_now)
            setOnClickListener { startUpdate() }
        }
        val buttons = LinearLayout(activity).apply {
            orientation = LinearLayout.HORIZONTAL
            addView(laterButton, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            addView(updateButton, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        }
        root.addView(titleView)
        root.addView(descView)
        root.addView(buttons)
        setContentView(root)
        window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout((activity.resources.displayMetrics.widthPixels * 0.8f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    fun setUpdateInfo(info: UpdateAvailableModel?) {
        updateInfo = info
        titleView.text = activity.getString(R.string.update_title, info?.version ?: "")
        descView.text = info?.desc ?: ""
        val force = info?.forceUpdate == true
        laterButton.visibility = if (force) android.view.View.GONE else android.view.View.VISIBLE
        setCancelable(!force)
        setCanceledOnTouchOutside(!force)
    }

    fun hasUpdateInfo(): Boolean = updateInfo != null

    private fun startUpdate() {
        val info = updateInfo ?: return
        if (downloading) return
        val versionName = info.version ?: info.build.toString()
        val downloaded = getUpgradeApk(versionName)
        if (downloaded != null) {
            install(downloaded)
            return
        }
        val url = info.url
        if (url.isNullOrEmpty()) return
        downloading = true
        updateButton.isEnabled = false
        Thread {
            val file = download(url!!, versionName)
            mainHandler.post {
                downloading = false
                updateButton.isEnabled = true
                if (file != null) {
                    install(file)
                } else {
                    Toast.makeText(activity, R.string.update_download_failed, Toast.LENGTH_SHORT).show()
                }
            }
        }.start()
    }

    /**
     * Runs on a worker thread. A failed download leaves no file behind, so getUpgradeApk never
     * finds a broken one.
     */
    private fun download(url: String, versionName: String): File? {
        val dir = File(StorageUtil.getAppRootDir(NorvarexApp.mApplication), PROVIDER_DIR + File.separator + UPGRADE_APP_DIR)
        if (!dir.exists() && !dir.mkdirs()) return null
        val target = File(dir, String.format(UPGRADE_APP_NAME, versionName))
        var connection: HttpURLConnection? = null
        try {
            connection = URL(url).openConnection() as HttpURLConnection
            connection.connectTimeout = 15000
            connection.readTimeout = 30000
            if (connection.responseCode !in 200..299) return null
            connection.inputStream.use { input -> FileOutputStream(target).use { input.copyTo(it) } }
            return target
        } catch (e: Exception) {
            Log.e("UpdateAvailableDialog", "download failed: $url", e)
            target.delete()
            return null
        } finally {
            connection?.disconnect()
        }
    }

    private fun install(apk: File) {
        if (activity.isFinishing) return
        try {
            val uri = FileProvider.getUriForFile(activity, UPDATE_FILE_PROVIDER_AUTHORITY, apk)
            activity.startActivity(Intent(activity, UpdateInstallerActivity::class.java).putExtra("__data", uri))
            if (updateInfo?.forceUpdate != true) dismiss()
        } catch (e: IllegalArgumentException) {
            // The file lies outside the provider's configured paths.
            Log.e("UpdateAvailableDialog", "no FileProvider path for $apk", e)
            Toast.makeText(activity, R.string.update_install_failed, Toast.LENGTH_SHORT).show()
        }
    }
}
