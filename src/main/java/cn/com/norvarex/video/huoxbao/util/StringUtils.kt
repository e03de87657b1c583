/*
 * Holds shared string keys and three formatting helpers in a companion object. The helpers check a
 * password against one regex, shorten large counts into a value with a w or b suffix, and format a
 * timestamp. None of them keeps state between calls, so they can be called in any order.
 */
package cn.com.norvarex.video.huoxbao.util

import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.regex.Pattern

@Suppress("ConstantConditionIf", "BooleanMethodIsAlwaysInverted")
class StringUtils {

    companion object {

        const val VIDEO_CACHE_FILE_SUFFIX: String = "download"
        //用户协议
        const val USER_AGREEMENT_URL = "https://activity.app.example/online/agreement.html"
        //视频缓存文件夹
        const val VIDEO_CACHE_DIR = "video_cache"

        const val AUTO_PLAY = "auto_play"

        const val VIDEO_PLAYER_STATUS_TAG = "VIDEO_PLAYED_COMPLETE_TAG"

        const val IS_FIRST_SHOW_TASK_TIP = "is_first_show_task_tip"


        const val INTENT_FROM = "from"
        const val INTENT_RESET_CODE = "rescetCode"
        const val MONEY_COUNT = "moneyCount"


        /**
         * 检查密码的正确性
         * 6（包括）到16位字符之间，要求同时包括字母和数字，可含下划线
         */
        fun isPasswordValid(password: String): Boolean {
            val regex =
                "^(?=.*?[a-z|A-Z])(?=.*?[0-9])[a-zA-Z0-9_]{6,16}$"
            return Pattern.compile(regex).matcher(password).matches()
        }

        /**
         * Parses num as a BigDecimal, so text that is not a number throws NumberFormatException.
         * With kBool set, any value of 1000 or more becomes "999+", and smaller values come back
         * exactly as given. Otherwise values under 10000 are printed whole. Larger values are
         * divided by 10000 (w) or by 100000000 (b) and cut to one decimal.
         */
        fun formatNum(num: String, kBool: Boolean = false): String {
            val buffer = StringBuffer()
            val NUM_1000 = BigDecimal(1000)
            val NUM_10000 = BigDecimal(10000)
            val NUM_100000000 = BigDecimal(100000000)
            var nnn: String
            var unit: String
            val cost = BigDecimal(num)
            if (kBool) {
                return if (cost.compareTo(NUM_1000) >= 0) "999+" else num
            } else {
                if (cost.compareTo(NUM_10000) == -1) {//小于一万
                    buffer.append(cost.toString())
                    nnn = ""
                    unit = ""
                } else if (cost.compareTo(NUM_10000) == 0 && cost.compareTo(NUM_10000) == 1 || //大于等于一万
                    cost.compareTo(NUM_100000000) == -1
                ) {//小于一亿
                    // The exact divide always terminates because the divisor is a power of ten;
                    // 12345 gives 1.2345 here.
                    nnn = cost.divide(NUM_10000).toString()
                    unit = "w"
                } else if (cost.compareTo(NUM_100000000) == 0 || cost.compareTo(NUM_100000000) == 1) {//大于等于一亿
                    nnn = cost.divide(NUM_100000000).toString()
                    unit = "b"
                } else {
                    nnn = ""
                    unit = ""
                }
            }
            if ("" != nnn) {
                val i = nnn.indexOf(".")
                if (i == -1) {
                    buffer.append(nnn).append(unit)
                } else {
                    // 只保留一位小数，该位为0时去掉小数部分
                    val s = nnn.substring(i + 1, i + 2)
                    // Digits after the first decimal are dropped, not rounded: 1.2345 becomes
                    // 1.2w, and 1.05 has a 0 in that place, so it becomes 1w.
                    if (!s.equals("0")) {
                        nnn = nnn.substring(0, i + 2)
                        buffer.append(nnn).append(unit)
                    } else {
                        nnn = nnn.substring(0, i)
                        buffer.append(nnn).append(unit)
                    }
                }
            }
            return if (buffer.length == 0) "0" else buffer.toString()
        }

        /**
         * The timestamp is read as epoch milliseconds and printed in the default time zone. A new
         * formatter is built on each call, so no formatter instance is shared between threads.
         */
        fun formatData(timeStamp: Long, template: String = "yyyy-MM-dd HH:mm:ss"): String {
            return SimpleDateFormat(template, Locale.CHINA).format(timeStamp
            )
        }
    }
}
