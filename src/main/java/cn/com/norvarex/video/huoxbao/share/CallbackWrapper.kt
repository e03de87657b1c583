/*
 * Mutable holder for the three share lambdas that shareCallback fills and forwards to; each lambda
 * gets the platform string as its receiver, and null means no handler.
 */
package cn.com.norvarex.video.huoxbao.share

class CallbackWrapper {
    /**
     * 分享中的回调
     */
    var sharing: (String.() -> Unit)? = null
    /**
     * 分享完成的回调
     */
    var complete: (String.() -> Unit)? = null
    /**
     * 分享失败的回调
     */
    var failure: (String.(ShareException) -> Unit)? = null
}
