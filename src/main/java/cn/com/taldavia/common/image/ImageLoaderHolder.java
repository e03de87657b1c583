/*
 * Hands out one shared ImageLoader, built by reflection from ClassRegistry.getImageClass and held
 * only weakly. While some caller keeps a strong reference, every call returns that same instance;
 * once it has been collected, the next call builds a new one. Any exception is logged and null is
 * returned.
 */
package cn.com.taldavia.common.image;

import cn.com.taldavia.common.ClassRegistry;
import cn.com.taldavia.common.log.Logger;

import java.lang.ref.WeakReference;

public class ImageLoaderHolder {

    private static WeakReference<ImageLoader> loaderRef;

    public static ImageLoader getImageLoader() {
        try {
            ImageLoader imageLoader = null;
            // If the first creation throws, for example because no class is registered, loaderRef
            // stays null and the next call tries again.
            if (loaderRef == null) {
                imageLoader = ClassRegistry.getImageClass().newInstance();
                loaderRef = new WeakReference<ImageLoader>(imageLoader);
            } else {
                imageLoader = loaderRef.get();
                if (imageLoader == null && ClassRegistry.getImageClass() != null) {
                    imageLoader = ClassRegistry.getImageClass().newInstance();
                    loaderRef = new WeakReference<ImageLoader>(imageLoader);
                }
            }
            return imageLoader;
        } catch (Exception e) {
            Logger.error(ImageLoaderHolder.class.getName(), e);
        }
        return null;
    }
}
