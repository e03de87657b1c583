/*
 * Supplies a new DialogPoster on every call, never a shared instance.
 */
package cn.com.norvarex.video.huoxbao.home

import cn.com.norvarex.video.huoxbao.common.view.widget.helper.DialogPoster

object DialogPosterFactory : () -> DialogPoster {
    override fun invoke(): DialogPoster {
        return DialogPoster()
    }
}
