/*
 * Two distinct integer codes, 0 and 1, used as home list item types.
 */
package cn.com.norvarex.video.huoxbao.data

const val HOME_LIST_ITEM_TYPE_INFO = 0
const val HOME_LIST_ITEM_TYPE_BANNER = 1
