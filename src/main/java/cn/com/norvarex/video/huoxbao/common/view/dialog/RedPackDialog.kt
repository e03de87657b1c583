/*
 * A red packet dialog fragment that renders one of three states, chosen by a status string, and
 * reports user actions through optional callbacks. The owner sets the status, sunlight quantity
 * and callbacks through the setters before showing it. onViewCreated then wires the background tap
 * and applies the state once, so a status changed after the view exists is not shown. The close
 * button and the background tap both dismiss the dialog. The dismiss callback runs on every
 * dismissal, while callback runs only for the background tap.
 */
package cn.com.norvarex.video.huoxbao.common.view.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.constraint.Group
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import cn.com.norvarex.video.huoxbao.R
import cn.com.norvarex.video.huoxbao.home.VideoPlayActivity
import cn.com.norvarex.video.huoxbao.util.onClick
import cn.com.norvarex.video.huoxbao.util.requireView

class RedPackDialog : DialogFragment() {

    var dismissCallback: (() -> Unit)? = null
    // 点击红包背景后的回调
    var callback: (() -> Unit)? = null
    /**
     * This is only read in updateRedPackStatus. A value other than the three companion constants
     * matches no branch, so the inflated layout keeps its default visibilities.
     */
    var mStatus: String = STATUS_OPEN
    /**
     * It is kept as text and passed unparsed into a format string in the show-gift state.
     */
    var mSunlightQuantity: String = "0" // 日光数量

    fun setCallBack(callback: () -> Unit) {
        this.callback = callback
    }

    fun setDismissCallBack(callback: () -> Unit) {
        this.dismissCallback = callback
    }

    fun setStatus(status: String) {
        this.mStatus = status
    }

    /**
     * The default lets a call with no argument reset the quantity to "0".
     */
    fun setSunlightQuantity(quantity: String = "0") {
        this.mSunlightQuantity = quantity
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // This comes before super because the base onActivityCreated sets the fragment's view as
        // the dialog content, and title features must be requested before that.
        dialog.window.requestFeature(Window.FEATURE_NO_TITLE);
        super.onActivityCreated(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_red_pack, container, false)
        onClick(view.findViewById<View>(R.id.iv_close)) {
            // The dialog is dismissed first, and mNeedShowRedBack is then cleared on the host only
            // when the host is a VideoPlayActivity. Any other host is left untouched.
            dismiss()
            (activity as? VideoPlayActivity)?.let { it.mNeedShowRedBack = false }
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The background image serves as the action button in all three states. Tapping it
        // dismisses and then runs callback, whatever the status.
        onClick(requireView().findViewById(R.id.iv_red_pack_bg)) {
            dismiss()
            callback?.invoke()
        }
        // This runs after the click wiring, once the fragment's view exists, because every lookup
        // goes through requireView().
        updateRedPackStatus()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.let {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        // Back presses and outside touches cannot close it. Only the close button and the
        // background tap dismiss it. The fragment's own flag, which it sets on the dialog later.
        isCancelable = false
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    /**
     * 弹窗关闭
     */
    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        // super.onDismiss runs the fragment's own dismissal handling first. The callback then runs
        // for every path that closes the dialog: the close button, the background tap, or a
        // dismiss() from outside.
        dismissCallback?.invoke()
    }

    /**
     * 更新红包弹窗状态信息
     */
    private fun updateRedPackStatus() {
        // Every branch sets the same five views (already-received text, the sunlight group, the
        // obtain-sunlight group, the background image and the button label). A later state can
        // therefore never inherit visibility left by an earlier one.
        when (mStatus) {

            /**
             * 待拆红包
             */
            STATUS_OPEN -> {
                requireView().findViewById<TextView>(R.id.tv_already_received).visibility = View.GONE
                requireView().findViewById<Group>(R.id.sunlight_group).visibility = View.VISIBLE
                requireView().findViewById<Group>(R.id.group_obtain_sunlight).visibility = View.GONE
                // 背景图片
                requireView().findViewById<ImageView>(R.id.iv_red_pack_bg).setImageResource(R.mipmap.pic_red_pack_gift)
                requireView().findViewById<TextView>(R.id.tv_button_label).text = getString(R.string.red_pack_open)
            }

            /**
             * 显示获得的日光数量
             */
            STATUS_SHOW_GIFT ->{
                requireView().findViewById<TextView>(R.id.tv_already_received).visibility = View.GONE
                requireView().findViewById<Group>(R.id.sunlight_group).visibility = View.GONE
                requireView().findViewById<Group>(R.id.group_obtain_sunlight).visibility = View.VISIBLE
                // The quantity is inserted as a string. With the default "0", the resource's
                // placeholder receives the text "0", and nothing checks that it is numeric.
                requireView().findViewById<TextView>(R.id.tv_sunlight_count).text = String.format(getString(R.string.red_pack_sunlight_count), mSunlightQuantity)
                // 背景图片
                requireView().findViewById<ImageView>(R.id.iv_red_pack_bg).setImageResource(R.mipmap.pic_red_pack_encourage)
                requireView().findViewById<TextView>(R.id.tv_button_label).text = getString(R.string.red_pack_check_health_tree)
            }

            /**
             * 已领取
             */
            STATUS_ALREADY_RECEIVED -> {
                requireView().findViewById<TextView>(R.id.tv_already_received).visibility = View.VISIBLE
                requireView().findViewById<Group>(R.id.sunlight_group).visibility = View.GONE
                requireView().findViewById<Group>(R.id.group_obtain_sunlight).visibility = View.GONE
                // 背景图片
                requireView().findViewById<ImageView>(R.id.iv_red_pack_bg).setImageResource(R.mipmap.pic_red_pack_encourage)
                requireView().findViewById<TextView>(R.id.tv_button_label).text = getString(R.string.red_pack_other_gift)
            }
        }
    }

    /**
     * Each constant's value equals its name. The when in updateRedPackStatus matches by string
     * equality, so any equal string picks the same branch.
     */
    companion object {

        // 未拆开的红包
        const val STATUS_OPEN = "STATUS_OPEN"
        // 显示红包中包含的礼物信息
        const val STATUS_SHOW_GIFT = "STATUS_SHOW_GIFT"
        // 已领取
        const val STATUS_ALREADY_RECEIVED = "STATUS_ALREADY_RECEIVED"
    }
}
