/*
 * Renders one sign-in day cell in one of three states named by string constants. A signed cell
 * shows the check image on the shape_64bb7c_circle background. The next cell to sign shows its
 * reward text in color_64BB7C on the white outlined circle, and an unsigned cell shows
 * color_6D6D6D text on the shape_e8e8e8_circle background.
 */
package cn.com.norvarex.video.huoxbao.tree.adapter

import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.com.norvarex.video.huoxbao.R
import cn.com.norvarex.video.huoxbao.common.base.adapter.CommonViewHolder
import kotlinx.android.extensions.LayoutContainer

class SignInViewHolder(override val containerView: View) : CommonViewHolder(containerView), LayoutContainer {
    /**
     * These are compared by equality in bindData. Any other string changes nothing except the
     * reward text.
     */
    val SIGNED = "SIGNED"
    val SIGN_SOON = "SIGN_SOON"
    val NO_SIGN = "NO_SIGN"
    /**
     * The lookups may return null. If ll_circle is null, bindData skips all binding, including the
     * reward text.
     */
    val ll_circle = getView(R.id.ll_circle) as LinearLayout?
    val tv_reward = getView(R.id.tv_reward_value) as TextView?
    val tv_right_line = getView(R.id.tv_right_line) as TextView?
    val iv_yes = getView(R.id.iv_yes) as ImageView?

    fun bindData(status: String, value: String?,isLastSignedView:Boolean=false) {
        ll_circle?.apply {
            tv_reward?.apply { text = value }
            if (status == SIGNED) {
                tv_reward?.visibility = View.GONE
                iv_yes?.visibility = View.VISIBLE
                // The last signed cell gets the unsigned line colour, so the color_64BB7C line
                // only appears between two signed cells.
                if (isLastSignedView)
                    tv_right_line?.setBackgroundResource(R.color.color_E8E8E8)
                else
                    tv_right_line?.setBackgroundResource(R.color.color_64BB7C)
                // Inside the ll_circle apply block, background and context belong to the circle
                // layout.
                background = ContextCompat.getDrawable(context, R.drawable.shape_64bb7c_circle)
            } else if (status == SIGN_SOON) {
                tv_reward?.visibility = View.VISIBLE
                iv_yes?.visibility = View.GONE
                tv_right_line?.setBackgroundResource(R.color.color_E8E8E8)
                tv_reward?.setTextColor(ContextCompat.getColor(context, R.color.color_64BB7C))
                background = ContextCompat.getDrawable(context, R.drawable.shape_white_64bb7c_circle)
            } else if (status == NO_SIGN) {
                tv_reward?.visibility = View.VISIBLE
                iv_yes?.visibility = View.GONE
                tv_right_line?.setBackgroundResource(R.color.color_E8E8E8)
                tv_reward?.setTextColor(ContextCompat.getColor(context, R.color.color_6D6D6D))
                background = ContextCompat.getDrawable(context, R.drawable.shape_e8e8e8_circle)
            }
        }
    }

}
