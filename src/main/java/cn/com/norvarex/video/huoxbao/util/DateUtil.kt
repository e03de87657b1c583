/*
 * Stores a whole-day offset between the server's date, taken from the HTTP Date header, and the
 * device date. It applies that offset to build a midnight-aligned timestamp. Both sides share the
 * offset through the ServiceDate preferences, so saveDiffTime must handle a response before
 * createTimeStamp can see a nonzero value. Also formats millisecond durations as clock text.
 */
package cn.com.norvarex.video.huoxbao.util

import android.content.Context
import cn.com.taldavia.common.log.Logger
import cn.com.taldavia.common.date.DateParser
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Formatter

class DateUtil {
    companion object {
        fun createTimeStamp(context: Context): Long {
            var dateFormat = SimpleDateFormat("yyyy-MM-dd")
            var strDate: String? = null
            strDate = dateFormat.format(Date())


            // Formatting and then parsing with a date-only pattern drops the time of day, which
            // leaves local midnight of today.
            var date = dateFormat.parse(strDate)
            var currTime = date.time + getDiffTime(context)
            Logger.log("---时间戳--=" + currTime)
            return currTime
        }

        fun saveDiffTime(context: Context, headers: Map<String, List<String>>?) {
            if (headers == null)
                return
            var dates = headers.get("Date")
            if (dates != null && dates.isNotEmpty()) {
                var serDate = DateParser.parse(dates[0])
                if (serDate != null) {
                    var dateFormat = SimpleDateFormat("yyyy-MM-dd")
                    var serviceDate = dateFormat.format(serDate)
                    var currDate = dateFormat.format(Date())
                    // Both dates are cut to days, so the offset is a whole-day difference; a
                    // server one day ahead gives about 86,400,000 ms.
                    var time = dateFormat.parse(serviceDate).time - dateFormat.parse(currDate).time
                    val spf = context.getSharedPreferences("ServiceDate",
                            Context.MODE_PRIVATE)
                    val editor = spf.edit()
                    editor.putLong("serviceDiffTime", time)
                    editor.apply()
                }
            }
        }

        fun getDiffTime(context: Context): Long {
            val spf = context.getSharedPreferences("ServiceDate",
                    Context.MODE_PRIVATE)
            // The offset is zero until a server date has been saved, so timestamps then use the
            // device's own midnight.
            return spf.getLong("serviceDiffTime", 0L)
        }
    }
}

/**
 * The receiver is in milliseconds: 3,725,000 gives "1:02:05", and 65,000 gives "01:05", with the
 * hour left out when it is zero.
 */
fun Int.stringFromTime(): String {
    var second = this / 1000 % 60
    var minute = this / 1000 / 60 % 60
    var hour = this / 1000 / 3600
    var f = Formatter()
    return if (hour > 0) f.format("%d:%02d:%02d", hour, minute, second).toString()
    else f.format("%02d:%02d", minute, second).toString()

}

/**
 * Gives Java callers a static stringFromTimeOf(int) next to the extension function.
 */
@JvmName("stringFromTimeOf")
fun stringFromTime(time: Int): String = time.stringFromTime()
