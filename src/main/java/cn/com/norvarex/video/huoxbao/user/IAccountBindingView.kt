package cn.com.norvarex.video.huoxbao.user

/**
 * @see [IBindAccountView]
 */
interface IAccountBindingView : IBindAccountView {
    /**
     * Abstract, unlike validated, so every implementing view must provide it.
     */
    fun awaitVerification(timeInSeconds: Int)

    /**
     * 校验验证码
     *
     * @param valid 是否合法
     * @param error 验证错误信息
     */
    fun validated(valid: Boolean, error: String? = null) {

    }
}
