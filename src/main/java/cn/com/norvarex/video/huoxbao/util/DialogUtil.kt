/*
 * Builds and shows the app's dialogs from a companion object: a wifi warning, an image scanner
 * whose picked path is passed to initOSSClient, a logout confirmation and a red-pack fragment
 * dialog. The two alert helpers call show() before they touch the window, then replace its content
 * with a custom layout, so their buttons are looked up only after the dialog is showing.
 */
package cn.com.norvarex.video.huoxbao.util

import android.app.Activity
import android.content.Context
import android.support.v4.app.FragmentManager
import android.support.v7.app.AlertDialog
import android.view.Gravity
import android.widget.TextView

import cn.com.taldavia.common.image.scanner.ImageScannerDialog
import cn.com.taldavia.common.image.scanner.ScannerCallback
import cn.com.norvarex.video.huoxbao.R
import cn.com.norvarex.video.huoxbao.common.view.dialog.RedPackDialog
import cn.com.norvarex.video.huoxbao.provider.OSSUploadResult
import cn.com.norvarex.video.huoxbao.provider.initOSSClient

class DialogUtil {
    companion object {
        /* Alert shown when the network is not wifi */
        fun showUnWifiAlertDialog(context: Context, btnClickListener: (playOnUnWifi: Boolean) -> Unit = {}): AlertDialog {
            return AlertDialog.Builder(context).create().apply {
                setCancelable(false)
                // A context that is not an Activity always shows the dialog. A finishing Activity
                // gets the dialog back unshown, with no layout and no listeners.
                if (context !is Activity || !context.isFinishing) {
                    show()
                    // The transparent background lets the custom layout's own shape show in place
                    // of the default alert frame.
                    window.apply {
                        setBackgroundDrawableResource(android.R.color.transparent)
                        setGravity(Gravity.CENTER)
                        setContentView(R.layout.dialog_unwifi)
                        findViewById<TextView>(R.id.cancelBtn).onClick {
                            btnClickListener(true);dismiss()
                        }
                        findViewById<TextView>(R.id.okBtn).onClick {
                            btnClickListener(false);dismiss()
                        }
                    }
                }
            }
        }

        fun showPicDialog(context: Activity?, cropCallback: (result: OSSUploadResult?) -> Unit) {
            // With a null or finishing activity nothing is shown and cropCallback is never called.
            if (context == null || context.isFinishing) {
                return
            }
            ImageScannerDialog(context).run {
                // placeholder image, pick callback, then show
                setPlaceholderRes(R.mipmap.img_scanner_no)
                setCallback(object : ScannerCallback<String> {
                    override fun onClick(str: String?) {
                        // A null path is dropped. Otherwise cropCallback receives whatever result,
                        // possibly null, initOSSClient passes to its block.
                        if (str != null) {
                            initOSSClient(str) {
                                cropCallback(it)
                            }
                        }
                    }
                })
                // The placeholder and callback are set first, so the scanner opens with both in
                // place.
                showAndScan()
            }
        }

        fun showLogoutDialog(context: Activity, logoutCallback: () -> Unit = {}): android.app.AlertDialog {
            return android.app.AlertDialog.Builder(context).create().apply {
                setCanceledOnTouchOutside(false)
                setCancelable(false)
                // A finishing activity gets the dialog back unshown, with no layout and no click
                // listeners.
                if (!context.isFinishing) {
                    show()
                } else return this
                window.apply {
                    setBackgroundDrawableResource(android.R.color.transparent)
                    setGravity(Gravity.CENTER)
                    setContentView(R.layout.dialog_logout)
                    findViewById<TextView>(R.id.logOutBtn).onClick {
                        // logoutCallback runs before dismiss. The cancel button only dismisses.
                        logoutCallback();dismiss()
                    }
                    findViewById<TextView>(R.id.cancelBtn).onClick { dismiss() }
                }
            }
        }

        /**
         * 显示红包
         * @param manager FragmentManager
         */
        fun showRedPackDialog(manager: FragmentManager, status: String = RedPackDialog.STATUS_OPEN, sunlightQuantity: String = "",
                              dismissCallback:() -> Unit = {}, callback :() -> Unit = {}): RedPackDialog {
            // All settings are applied before show(), and the dialog is added under the shared
            // RED_PACK_TAG. An empty sunlightQuantity is the default.
            return RedPackDialog().apply {

                setStatus(status)
                setCallBack(callback)
                setDismissCallBack(dismissCallback)
                setSunlightQuantity(sunlightQuantity)
                show(manager, RED_PACK_TAG)
            }
        }

    }
}
