/*
 * Two shared string constants used as message names.
 */
package cn.com.norvarex.video.huoxbao.model

const val MSG_NEW_DATA: String = "setNewData"

const val MSG_ADD_DATA: String = "addData"
