/*
 * Builds the two children that NorvarexImageView hosts, by reflection on classes looked up in
 * ClassRegistry. createImageView never returns null: when no class is registered, or any
 * reflection step fails, it builds a DefaultImageView instead. createImageLoader returns null in
 * both of those cases, so its callers must check for null.
 */
package cn.com.taldavia.common.image;

import android.content.Context;

import java.lang.reflect.Constructor;

import cn.com.taldavia.common.ClassRegistry;

public class ImageFactory {

    public static ImageTarget createImageView(Context context) {
        Class imageViewClass = ClassRegistry.getImageViewClass();
        if (imageViewClass != null) {
            try {
                // The registered class needs a constructor whose only parameter is a Context. A
                // class without one throws here, and the catch below handles it.
                Constructor declaredConstructor = imageViewClass.getDeclaredConstructor(Context.class);
                return (ImageTarget) declaredConstructor.newInstance(context);
            } catch (Exception e) {
                return new DefaultImageView(context);
            }
        }
        return new DefaultImageView(context);
    }

    public static ImageLoader createImageLoader(Context context) {
        Class svgaLoaderClass = ClassRegistry.getSvgaLoaderClass();
        if (svgaLoaderClass != null) {
            try {
                Constructor declaredConstructor = svgaLoaderClass.getDeclaredConstructor(Context.class);
                return (ImageLoader) declaredConstructor.newInstance(context);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

}
