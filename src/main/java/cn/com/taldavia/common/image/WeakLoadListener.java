/*
 * Wraps a LoadListener in a weak reference and forwards onSuccess and onFailure only while the
 * listener is still reachable. A pending load therefore does not keep the listener alive, and once
 * the listener is collected both callbacks do nothing.
 */
package cn.com.taldavia.common.image;

import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;

public class WeakLoadListener implements LoadListener {
    
    private WeakReference<LoadListener> listenerRef;

    public WeakLoadListener(LoadListener listener) {
        // A null listener gives a reference whose get() always returns null, so nothing is ever
        // forwarded.
        this.listenerRef = new WeakReference<>(listener);
    }

    @Override
    public void onSuccess(@Nullable WeakReference<? extends ImageTarget> target, String url, @Nullable LoadResult result) {
        if (listenerRef != null){
            LoadListener listener = listenerRef.get();
            if (listener != null) listener.onSuccess(target, url, result);
        }

    }

    @Override
    public void onFailure(@Nullable WeakReference<? extends ImageTarget> target, String url, @Nullable Exception e) {
        if (listenerRef != null){
            LoadListener listener = listenerRef.get();
            if (listener != null) listener.onFailure(target,url, e);
        }

    }
}
