/*
 * Kotlin DSL that turns lambdas set on a CallbackWrapper into an ISharingCallback. init runs once,
 * when the object is created; each callback then passes the platform as the lambda's receiver and
 * does nothing if that lambda was left null.
 */
@file:JvmName("ISharingCallbackKt")

package cn.com.norvarex.video.huoxbao.share

fun shareCallback(init: CallbackWrapper.() -> Unit): ISharingCallback = object : ISharingCallback {

    val wrapper = CallbackWrapper().apply(init)

    override fun onSharing(platform: String) {
        wrapper.sharing?.invoke(platform)
    }

    override fun onShareFailed(platform: String, error: ShareException) {
        wrapper.failure?.invoke(platform, error)
    }

    override fun onShareCompleted(platform: String) {
        wrapper.complete?.invoke(platform)
    }
}
