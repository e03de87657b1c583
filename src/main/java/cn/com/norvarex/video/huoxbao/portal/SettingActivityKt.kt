package cn.com.norvarex.video.huoxbao.portal

/**
 * Must differ from REQUEST_CODE_SETTING so each result can be told apart.
 */
const val RESET_PASSWORD_CODE: Int = 1

const val REQUEST_CODE_SETTING: Int = 2
