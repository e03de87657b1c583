/*
 * Collects top-level request keys, stored-preference keys and string helpers, compiled into a Java
 * class named StringUtilsKt. The helpers are independent extension and plain functions. They turn
 * raw numeric strings into short display text and check passwords and phone numbers against the
 * regex constants declared here. They also prepare values such as a prefixed password or a trimmed
 * version name.
 */
@file:JvmName("StringUtilsKt")

package cn.com.norvarex.video.huoxbao.util

import cn.com.taldavia.common.util.NorvarexMD5Util
import cn.com.norvarex.video.huoxbao.BuildConfig

import java.math.BigDecimal
import java.math.RoundingMode

//app sp 文件名称
const val APP_SP_FILE_NAME = "xhb_sp_file"

//app sp key 用户id
const val SP_KEY_USER_ID = "user_id"

//视频是否已经播放完成
const val SP_KEY_REWARD_IS_END = "reward_has_end"

//分享是否完成
const val SP_KEY_SHARE_REWARD_IS_END = "share_reward_has_end"

//视频今日是否有过红包
const val SP_KEY_HAS_RECEIVE_RED_PACK = "has_receive_red_pack"

//点击返回铺底是否自动播放
const val SP_KEY_AUTO_PLAY = "auto_play"

//是否展示过分享Toast
const val SP_KEY_DISPLAYED = "displayed"

const val MAX_PRAISE_VALUE = 1000000000 // 点赞数最大为10亿

//SP FILE 展示
const val SP_FILE_DISPLAYED = "displayed_file"

//customtab key inviteurl
const val TAG_INVITE_URL = "invite_url"

//customtab key showUrl
const val TAG_SHOW_URL = "show_url"

//customtab key showtitle
const val TAG_SHOW_TITLE = "show_title"

const val TAG_REWARD_PROGRESS_CHANGE = "reward_progress_change"

const val TAG_CLICK_SHARE = "share"

//设置页面拨打电话 -- 电话标识
const val TAG_INTENT_PHONE = "phone"

//文件下载回调 分享数据
const val TAG_SHARE_DATA = "share_data"

const val PARAM_INVITE_REGISTER = "invite_register"

const val PARAM_RESET_PASSWORD = "reset_password"

//是否登录
const val PARAM_LOGIN = "login"

//手机号码
const val PARAM_PHONE = "phone"

//Mobile
const val PARAM_MOBILE = "mobile"

//验证码
const val PARAM_CODE = "code"
//id
const val PARAM_ID = "id"

//分享渠道
const val PARAM_CHANNEL_ID = "channel_id"

//返回视频子ID
const val PARAM_RELATED_ID = "related_id"


//视频Id
const val PARAM_VIDEO_ID = "video_id"

//操作
const val PARAM_ACTION = "action"
//红包
const val PARAM_ACTION_RED_PACK = "10006"
//登录
const val PARAM_ACTION_LOGIN = "1001"
//签到
const val PARAM_ACTION_SIGN = "2001"
//观看视频
const val PARAM_ACTION_WATCH = "3001"
//平台
const val PARAM_ACTION_PLATFORM_NAME = "platform_name"

//注册
const val PARAM_REGISTER = "register"

//密码
const val PARAM_PASSWORD = "password"

//用户名 用来登录
const val PARAM_USER_NAME = "username"
//用户名
const val PARAM_NAME = "name"

//每页的大小
const val PARAMS_PAGE_SIZE = "page_size"

//页数或者页码
const val PARAM_PAGE = "page"

//总页数
const val PARAM_TOTAL = "total"

//微信
const val PARAM_WECHAT = "wechat"

//支付宝
const val PARAM_ALIPAY = "alipay"

//头像
const val PARAM_AVATAR = "avatar"

//昵称
const val PARAM_NICKNAME = "nickname"

//性别
const val PARAM_GENDER = "gender"

//生日
const val PARAM_BIRTHDAY = "birthday"

//随机字符串
const val PARAM_RANDOM = "random"

//显示收藏视频
const val PARAM_ONLY_COLLECTED = "only_colleted"

const val PARAM_TYPE = "type"

const val PARAM_LAST_ID = "last_id"

//header token
const val Authorization = "Authorization"
//bearer
const val Bearer = "Bearer %s"

const val PARAM_PERSONAL_TOKEN = "%s?v=%s&token=%s"

//联系电话
const val KEY_PHONE_NUM = "phoneNum"

//微信小程序用户信息
const val WX_MIN_USERNAME = "YOUR_WX_MINI_PROGRAM_USERNAME"

//微信小程序视频地址
const val WX_MIN_PAGE_PATH = "pages/video?id=%s&inviteId=%s"

//微信小程序首页地址
const val WX_MIN_PAGE_PATH_HOME = "pages/home?inviteId=%s"

//登录微信参数： 应用ID
const val WX_PARAM_APPID = "appid"
//登录微信参数： ID secret
const val WX_PARAM_SECRET = "secret"
//登录微信参数： 回调code
const val WX_PARAM_CODE = "code"
//登录微信参数：授权类型
const val WX_PARAM_GRANT_TYPE = "grant_type"

//授权吗
const val WX_AUTHORIZATION_CODE = "authorization_code"

const val PATTERN_MOBILE = "^(13[0-9]|14[579]|15[0-3,5-9]|16[6]|17[0135678]|18[0-9]|19[89])\\d{8}$"

//密码正则
const val PWD_REGEX = "[0-9A-Za-z]{6,16}$"

/**
 * Values of 10000 or more are divided by 1000 to one decimal with half-even rounding: "12345"
 * gives 12.3k and "12350" gives 12.4k. Smaller values, and text that is not a number, come back
 * unchanged.
 */
fun String.formatPraiseNum(): String {
    try {
        val divide: Int = 1000
        val limit: Int = 10000
        val num = BigDecimal(limit)
        val bd = BigDecimal(this)
        return if (bd.compareTo(num) != -1) {
            "${bd.divide(BigDecimal(divide), 1, RoundingMode.HALF_EVEN)}k"
        } else {
            this
        }
    } catch (e: NumberFormatException) {
        return this
    }
}

fun String.encodePwdWithMD5(): String {
    return NorvarexMD5Util.MD5("xhb_$this")
}

/**
 * String.matches needs the whole string to match. So this accepts 6 to 16 letters or digits with
 * no underscore, and, unlike isPasswordValid, it does not require both a letter and a digit.
 */
fun String.verifyPassword(): Boolean {
    //6（包括）到16位字符之间，只能是数字或字母
    return this.matches(PWD_REGEX.toRegex())
}

/**
 * Anything above 9999, including 9999.5, becomes "9999+", and other values come back as given.
 * Text that is not a number throws NumberFormatException.
 */
fun String.formatCoin(): String {
    val limit: Int = 9999
    return if (this.toDouble() > limit) {
        "$limit+"
    } else {
        this
    }
}

/**
 * @return 千米为单位
 */
fun String.formatMeter(): String {
    // Takes integer input only: "1500" gives 1.5 and "1000" gives 1.0, while a decimal string
    // throws NumberFormatException.
    val kilometers: Double = this.toInt() / 1000.0
    return "$kilometers"
}

fun Float.formatFunds(limitThousand: Boolean = false): String {
    val limitKWithPlus: Int = 999
    val limitWWithPlus: Int = 99999
    // The thousand cap is checked first, and only when limitThousand is set. Otherwise values
    // above 99999 become "99999+" and the rest print with two decimals, so 1234.5 gives 1234.50.
    return if (this > limitKWithPlus && limitThousand) {
        "$limitKWithPlus+"
    } else if (this > limitWWithPlus) {
        "$limitWWithPlus+"
    } else {
        String.format("%.02f", this)
    }
}

/**
 * Truncates instead of rounding and keeps one decimal: 123456 gives 12.3W and 150000000 gives
 * 1.5亿. Negative counts fall into the first branch and print as they are.
 */
fun formatPraises(count: Int): String {
    return when {
        count < 10000 -> {
            count.toString()
        }
        count < 100000000 -> {
            val decimal = count % 10000 / 1000
            "${count / 10000}.${decimal}W"
        }
        else -> {
            val decimal = count % 100000000 / 10000000
            "${count / 100000000}.${decimal}亿"
        }
    }
}


fun handleCash(cash: String): BigDecimal {
    // ROUND_DOWN cuts toward zero, so "12.349" gives 12.34 and "-1.239" gives -1.23; text that is
    // not a number throws.
    return BigDecimal(cash).setScale(2, BigDecimal.ROUND_DOWN)
}

fun appVersion(): String {
    val appVersionOrigin = BuildConfig.VERSION_NAME
    // Drops everything from the first hyphen on, so "1.2.3-debug" gives "1.2.3". A name with no
    // hyphen is returned whole.
    val index = appVersionOrigin.indexOf('-')
    if (index < 0)
        return appVersionOrigin
    return appVersionOrigin.substring(0, index)
}

fun validateMobile(text: String): Boolean {
    return text.matches(PATTERN_MOBILE.toRegex())
}

/**
 * 去馆手机号码中间四位数字
 */
fun convertPhoneNoDisplay(text: String?): String {
    return text?.let {
        return@let when (it.length) {
            // replaceRange covers indexes 3 to 6, so 13812345678 shows as 138****5678. Null input
            // gives an empty string.
            11 -> it.replaceRange(3, 7, "****")
            else -> it
        }
    } ?: ""
}

fun Double.isIntegerForDouble(): Boolean {
    val EPSILON: Double = 1e-10
    // Math.floor leaves a difference in the range 0 to 1, so only a value just above a whole
    // number passes. A value just below one leaves a difference near 1 and returns false, as does
    // NaN.
    return (this - Math.floor(this)) < EPSILON
}
