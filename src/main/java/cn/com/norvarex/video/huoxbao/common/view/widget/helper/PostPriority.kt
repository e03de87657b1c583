/*
 * Runtime-retained marker annotation applied to the priority parameter of PostAction.
 */
package cn.com.norvarex.video.huoxbao.common.view.widget.helper

@Retention(AnnotationRetention.RUNTIME)
annotation class PostPriority
