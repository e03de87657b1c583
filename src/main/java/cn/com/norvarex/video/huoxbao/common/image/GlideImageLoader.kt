package cn.com.norvarex.video.huoxbao.common.image

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.view.View
import cn.com.taldavia.common.image.ImageLoader
import cn.com.taldavia.common.image.ImageRequest
import cn.com.taldavia.common.image.ImageTarget
import cn.com.taldavia.common.image.LoadListener
import cn.com.taldavia.common.image.LoadResult
import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.ViewTarget
import java.lang.ref.WeakReference

/**
 * The app's image loader, registered through ClassRegistry.setImageClass and built by
 * ImageLoaderHolder through the no-argument constructor. Loads with Glide 3 as a bitmap into the
 * view the target names, so a new load into the same view cancels the previous one.
 */
class GlideImageLoader : ImageLoader {

    override fun loadImage(target: WeakReference<out ImageTarget>?, request: ImageRequest?, listener: LoadListener?) {
        // Glide starts loads on the main thread only.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler(Looper.getMainLooper()).post { loadImage(target, request, listener) }
            return
        }
        val url = request?.url
        val imageTarget = target?.get()
        val view = imageTarget?.imageView ?: (imageTarget as? View)
        if (target == null || imageTarget == null || request == null || view == null) {
            listener?.onFailure(target, url, IllegalStateException("No image target"))
            return
        }
        try {
            val builder = Glide.with(imageTarget.context).load(url).asBitmap()
            if (request.placeholderRes != 0) builder.placeholder(request.placeholderRes)
            if (request.errorRes != 0) builder.error(request.errorRes)
            if (request.width > 0 && request.height > 0) builder.override(request.width, request.height)
            builder.into(TargetAdapter(view, target, url, listener))
        } catch (e: Exception) {
            // For example a load started for an activity that is already destroyed.
            listener?.onFailure(target, url, e)
        }
    }

    /**
     * Hands Glide's results to the ImageTarget, which may show them in another view than the one
     * Glide keeps the request on.
     */
    private class TargetAdapter(view: View,
                                private val target: WeakReference<out ImageTarget>,
                                private val url: String?,
                                private val listener: LoadListener?) : ViewTarget<View, Bitmap>(view) {

        override fun onLoadStarted(placeholder: Drawable?) {
            target.get()?.setImageDrawable(placeholder)
        }

        override fun onLoadCleared(placeholder: Drawable?) {
            target.get()?.setImageDrawable(placeholder)
        }

        override fun onLoadFailed(e: Exception?, errorDrawable: Drawable?) {
            target.get()?.setImageDrawable(errorDrawable)
            listener?.onFailure(target, url, e)
        }

        override fun onResourceReady(resource: Bitmap, glideAnimation: GlideAnimation<in Bitmap>?) {
            target.get()?.setImageBitmap(resource)
            listener?.onSuccess(target, url, LoadResult(resource, null))
        }
    }
}
