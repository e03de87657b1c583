/*
 * Callbacks a loader fires when a URL has loaded or failed. The target, the result and the
 * exception may each be null.
 */
package cn.com.taldavia.common.image;

import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;

public interface LoadListener {

    void onSuccess(@Nullable WeakReference<? extends ImageTarget> target, String url, @Nullable LoadResult result);

    void onFailure(@Nullable WeakReference<? extends ImageTarget> target, String url, @Nullable Exception e);
}
