/*
 * Names the SharedPreferences files and keys used across the app. PREFERENCES_COMMONS holds the
 * same string that ProxyVideoPlayerProvider spells out literally for its reward flags, so the two
 * must change together.
 */
package cn.com.norvarex.video.huoxbao.common.persistence

const val PREFERENCES_COMMONS = "xhb_sp_file"

const val PREFERENCES_ACCOUNT = "video_leopard_account"

const val PREFERENCES_COMMON = "video_leopard_common"

const val PREFERENCES_GUIDE = "video_leopard_guide"

const val PREFERENCES_EASTER_EGGS = "video_leopard_eggs"

// 账号是否提示绑定手机，登录成功后需要提示一个绑定手机号，以后每个账号只提示一次
const val PREF_ACCOUNT_PRESENT_BIND_PHONE = "account_bind_phone_present_%s" // %s 表示当前 userId

// 通用设置是否刷新提示
const val PREF_COMMON_REFRESH_PROMPT = "common_videos_refresh_prompt"

// 首次显示新手提示，提示操作
const val PREF_COMMON_NEWCOMER_ALERT = "common_newcomer_alert"

// 登陆通道强制切换；
const val PREF_LOGIN_FORCE_PASSPORT = "debug_login_force_passport"

// 快捷入口气泡的显示状态, true 为显示
const val NAVI_PROFILE_BUBBLE_TRIGGER = "navi_profile_bubble_trigger"

// 全局阳光进度
const val PREF_SUN_PROGRESS = "global_sun_progress"
