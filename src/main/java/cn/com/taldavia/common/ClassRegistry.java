/*
 * Keeps four static class references that other code looks up through the getters. Each setter
 * stores its value only while that slot is still null, so the first non-null registration wins and
 * later calls are ignored. Each getter returns null until its setter has run with a non-null
 * argument.
 */
package cn.com.taldavia.common;

import cn.com.taldavia.common.image.ImageLoader;
import cn.com.taldavia.common.image.ImageTarget;
import cn.com.taldavia.common.request.listener.DbTable;

/**
 * Class registry中注册所有引用的class，每个class只在尚未设置时保存
 */
public class ClassRegistry {
    /**
     * Shared by every caller in the process, and stays null until setDbClass is first called with
     * a non-null class.
     */
    private static Class<? extends DbTable> dbClass;
    private static Class<? extends ImageLoader> imageClass;
    private static Class<? extends ImageTarget> imageViewClass;
    private static Class<? extends ImageLoader> svgaLoaderClass;

    public static Class<? extends DbTable> getDbClass() {
        return dbClass;
    }

    public static void setDbClass(Class<? extends DbTable> dbClass) {
        // A null argument leaves the slot empty, so a later call can still fill it; setDbClass(A)
        // followed by setDbClass(B) keeps A.
        if (ClassRegistry.dbClass == null) {
            ClassRegistry.dbClass = dbClass;
        }
    }

    public static Class<? extends ImageLoader> getImageClass() {
        return imageClass;
    }

    public static Class<? extends ImageTarget> getImageViewClass() {
        return imageViewClass;
    }

    public static void setImageClass(Class<? extends ImageLoader> imageClass) {
        if (ClassRegistry.imageClass == null) {
            ClassRegistry.imageClass = imageClass;
        }
    }

    /**
     * Same rule as setDbClass.
     */
    public static void setImageViewClass(Class<? extends ImageTarget> imageViewClass) {
        if (ClassRegistry.imageViewClass == null) {
            ClassRegistry.imageViewClass = imageViewClass;
        }
    }

    public static Class<? extends ImageLoader> getSvgaLoaderClass() {
        return svgaLoaderClass;
    }

    /**
     * Same rule as setDbClass.
     */
    public static void setSvgaLoaderClass(Class<? extends ImageLoader> svgaLoaderClass) {
        if (ClassRegistry.svgaLoaderClass == null) {
            ClassRegistry.svgaLoaderClass = svgaLoaderClass;
        }
    }
}
