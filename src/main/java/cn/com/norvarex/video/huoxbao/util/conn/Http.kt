/*
 * Holds the server status code that forces a logout and the request URLs. All but the WeChat one
 * are built on HOST at compile time. Entries with %s are templates that callers fill before
 * requesting, so each must receive exactly one argument.
 */
package cn.com.norvarex.video.huoxbao.util.conn

/**
 * DefaultRequestErrHandler compares a parsed error's status with this to trigger logout and the
 * login screen.
 */
const val ERR_USER_TOKEN_EXPIRED = 20060

const val HOST: String = "https://api.service.example"

/**
 * The phone number goes into the path, e.g. String.format(URL_USER_CHECK_EXIST, "123") ends in
 * "/account/phone/123/exist".
 */
const val URL_USER_CHECK_EXIST = "$HOST/api/v2/account/phone/%s/exist"

const val URL_USER_LOGIN = "$HOST/api/v2/passport/token"
const val URL_USER_LOGIN_AUTH_WECHAT = "$HOST/api/v2/auth/wechat/login"
const val URL_ACCOUNT_BIND_WECHAT = "$HOST/api/v2/auth/bind/wechat"
const val URL_ACCOUNT_REGISTER = "$HOST/api/v2/account/register"
/**
 * Absolute WeChat OAuth address on its own host, not prefixed by HOST.
 */
const val WX_GET_ACCESS_TOKEN = "https://api.weixin.qq.com/sns/oauth2/access_token"

const val URL_SECURITY_SEND_CODE = "$HOST/api/v2/common/sms"
const val URL_ACCOUNT_FIND_PASSWORD = "$HOST/api/v2/account/password"
const val URL_ACCOUNT_BIND_PHONE_NO = "$HOST/api/v2/account/bind/phone"

const val URL_HOME_BANNER = "$HOST/api/v2/homepage/banners"
const val URL_HOME_VIDEO_LIST = "$HOST/api/v2/videos"
/**
 * Example: String.format(URL_HOME_VIDEO_PRAISE, "42") gives "$HOST/api/v2/video/42/like".
 */
const val URL_HOME_VIDEO_PRAISE = "$HOST/api/v2/video/%s/like"
const val URL_HOME_VDIEO_SHARE = "$HOST/api/v2/video/%s/share"

const val URL_VIDEO_CHANNEL_LIST = "$HOST/api/v2/homepage/channels"

const val URL_ACCOUNT_USER_INFO = "$HOST/api/v2/account/info"
const val URL_ACCOUNT_PAYMENT_BIND = "$HOST/api/v2/account/payment/bind"
const val URL_ACCOUNT_PAYMENT_UNBIND = "$HOST/api/v2/account/payment/unbind"

const val URL_USER_DISCIPLE_LIST = "$HOST/api/v2/account/followers"

const val URL_ASSETS_COINS_HISTORY = "$HOST/api/v2/wallet/coin/history"
const val URL_ASSETS_CASH_HISTORY = "$HOST/api/v2/wallet/cash/history"
const val URL_ASSETS_EXCHANGE_COIN = "$HOST/api/v2/wallet/exchange/coin"
const val URL_ASSETS_MONEY_WITHDRAW = "$HOST/api/v2/wallet/withdraw"

const val URL_ACTIVITY_INVITE_CODE = "$HOST/api/v2/common/invite/code"

const val URL_CONFIG_COPYWRITING = "$HOST/api/v2/common/config/copywriting"


const val URL_HEALTHY_TREE_DETAIL = "$HOST/api/v2/homepage/giftpage"

const val URL_OSS_TOKEN = "$HOST/api/v2/oss/sts/token"

const val URL_UPDATE_AVAILABLE = "$HOST/api/v2/common/app/upgrade/info"

/**
 * Shares the prefix of URL_REWARD_RECEIVE; only the trailing "/info" differs.
 */
const val URL_REWARD_STATUS = "$HOST/api/v2/common/reward/%s/info"
const val URL_REWARD_RECEIVE = "$HOST/api/v2/common/reward/%s"
/**
 * Unlike the others it ends with a slash, ready for a path segment to be appended.
 */
const val URL_WATCH_REWARD_INFO = "$HOST/api/v2/rewards/"

const val URL_QUOTE_DETAIL = "$HOST/api/v2/common/quota/detail"
