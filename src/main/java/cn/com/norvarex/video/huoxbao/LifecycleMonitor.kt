package cn.com.norvarex.video.huoxbao

/**
 * The message code that the handler checks and the scheduler posts.
 */
internal const val ANALYSE_LIFECYCLE_STAT = 795
