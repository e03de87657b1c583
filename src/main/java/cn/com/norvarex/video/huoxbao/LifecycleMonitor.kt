package cn.com.norvarex.video.huoxbao

/**
 * Must equal the message code that the handler checks and the scheduler posts.
 */
private const val ANALYS_LIFECYCLE_STAT = 795
