/*
 * A dialog fragment that shows a loading layout full-screen, with no title and a transparent
 * background. A one-shot callback lets the owner react once the fragment is detached from its
 * host.
 */
package cn.com.norvarex.video.huoxbao.common.view.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import cn.com.norvarex.video.huoxbao.R

class LoadingProgressDialog : DialogFragment() {

    var onDetachCallback: (() -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.layout_loading_fragment, null)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.let {
            // requestFeature has to come before content is added to the window, and DialogFragment
            // only installs the view after onCreateDialog returns.
            it.requestFeature(Window.FEATURE_NO_TITLE)
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        return dialog
    }

    override fun onDetach() {
        super.onDetach()
        onDetachCallback?.invoke()
        // It is cleared after firing, so it runs at most once per assignment and the fragment
        // stops holding the caller's lambda.
        onDetachCallback = null
    }
}
