/*
 * Shows the planting-strategy rules by filling reward numbers from the launching Intent into
 * string templates and colouring parts of the result green. newInstance packs the six values as
 * extras. init reads each one back with 0 as the fallback, formats three rule texts and sets them
 * on their TextViews.
 */
package cn.com.norvarex.video.huoxbao.tree

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.support.v7.widget.Toolbar
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.widget.TextView

import cn.com.norvarex.video.huoxbao.R
import cn.com.norvarex.video.huoxbao.common.base.BaseActivity
import cn.com.norvarex.video.huoxbao.common.utils.color
import cn.com.norvarex.video.huoxbao.util.widget.initDefault
import cn.com.norvarex.video.huoxbao.util.widget.mountTitleText

class PlantStrategyActivity : BaseActivity() {

    companion object {
        const val PARAMS_INVITE_REWARD = "PARAMS_INVITE_REWARD"
        const val PARAMS_INVITE_LIMIT = "PARAMS_INVITE_LIMIT"
        const val PARAMS_VIDEO_GAP = "PARAMS_VIDEO_GAP"
        const val PARAMS_VIDEO_REWARD = "PARAMS_VIDEO_REWARD"
        const val PARAMS_VIDEO_LIMIT = "PARAMS_VIDEO_LIMIT"
        const val PARAMS_SHARE_REWARD = "PARAMS_SHARE_REWARD"

        /**
         * Every value has a default, but each parameter also accepts null; an explicit null is
         * stored as a null extra, and getIntExtra then falls back to 0 when init reads it.
         */
        fun newInstance(context: Context, inviteReward: Int? = 999, inviteLimit: Int? = 100, videoGap: Int? = 20, videoReward: Int? = 30, videoLimit: Int? = 100, shareReward: Int? = 288): Intent {
            return Intent(context, PlantStrategyActivity::class.java).apply {
                putExtra(PARAMS_INVITE_REWARD, inviteReward)
                putExtra(PARAMS_INVITE_LIMIT, inviteLimit)
                putExtra(PARAMS_VIDEO_GAP, videoGap)
                putExtra(PARAMS_VIDEO_REWARD, videoReward)
                putExtra(PARAMS_VIDEO_LIMIT, videoLimit)
                putExtra(PARAMS_SHARE_REWARD, shareReward)
            }
        }
    }

    override fun init() {
        findViewById<Toolbar>(R.id.plant_strategy_toolbar).initDefault(true).apply {
            setBackgroundColor(context.color(R.color.color_64BB7C))
            mountTitleText(context?.getString(R.string.plant_strategy) ?: "", context.color(R.color.divide_gray_color))
        }
        intent?.apply {
            //邀请送阳光规则
            val contentQ4P3 = getString(R.string.q4_part3_content).format(getIntExtra(PARAMS_INVITE_REWARD, 0), getIntExtra(PARAMS_INVITE_LIMIT, 0))
            val highLightQ4P3 = SpannableString(contentQ4P3).apply {
                // The first highlight uses fixed character positions 13 to 17, so it does not move
                // with the widths of the inserted numbers; the next two spans are found by
                // searching the formatted text.
                this.setSpan(ForegroundColorSpan(Color.parseColor("#64BB7C")), 13, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                // Colours the text between 获得 and 奖励; for example, with 获得 at index 20 and 奖励 at
                // 26, characters 22 to 25 turn green. Both words must occur in the formatted text,
                // with 奖励 after 获得.
                this.setSpan(ForegroundColorSpan(Color.parseColor("#64BB7C")), contentQ4P3.indexOf("获得") + 2, contentQ4P3.indexOf("奖励"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                // Colours everything from just after 限为 to the end of the text.
                this.setSpan(ForegroundColorSpan(Color.parseColor("#64BB7C")), contentQ4P3.indexOf("限为") + 2, contentQ4P3.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            findViewById<TextView>(R.id.tv_q4_part3_content).setText(highLightQ4P3)
            //领取阳光规则
            val contentQ4P4 = getString(R.string.q4_part4_content).format(
                    getIntExtra(PARAMS_VIDEO_GAP, 0),
                    getIntExtra(PARAMS_VIDEO_REWARD, 0),
                    getIntExtra(PARAMS_VIDEO_LIMIT, 0)
            )
            // The video rule gets its gap, reward and limit filled in, but no highlight.
            findViewById<TextView>(R.id.tv_q4_part4_content).setText(contentQ4P4)
            //分享规则
            val contentQ4P5 = getString(R.string.q4_part5_content).format(getIntExtra(PARAMS_SHARE_REWARD, 0))
            val highLightQ4P5 = SpannableString(contentQ4P5).apply {
                // Colours everything after 获得 through the end of the text, the same pattern as the
                // invite rule's last span.
                this.setSpan(ForegroundColorSpan(Color.parseColor("#64BB7C")), contentQ4P5.indexOf("获得") + 2, contentQ4P5.length , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            findViewById<TextView>(R.id.tv_q4_part5_content).setText(highLightQ4P5)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_plant_stragegy


}
