/*
 * Contract for loaders that fetch an ImageRequest into a weakly held ImageTarget and report to an
 * optional LoadListener.
 */
package cn.com.taldavia.common.image;

import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;

public interface ImageLoader {

    void loadImage(WeakReference<? extends ImageTarget> target, ImageRequest request, @Nullable LoadListener listener);
}
