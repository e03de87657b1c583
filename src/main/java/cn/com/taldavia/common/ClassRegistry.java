package cn.com.taldavia.common;

import cn.com.taldavia.common.image.ImageLoader;
import cn.com.taldavia.common.image.ImageTarget;
import cn.com.taldavia.common.request.listener.DbTable;

/**
 * Class registry中注册所有引用的class，每个class只在尚未设置时保存
 */
public class ClassRegistry {
    /**
     * Each field keeps the first non-null class set for it. Passing null leaves the field unset,
     * so a later call can still set it.
     */
    private static Class<? extends DbTable> dbClass;
    private static Class<? extends ImageLoader> imageClass;
    private static Class<? extends ImageTarget> cacheClass;
    private static Class<? extends ImageLoader> thumbClass;

    public static Class<? extends DbTable> getDbClass() {
        return dbClass;
    }

    /**
     * Only the first non-null class is kept. Later calls are ignored, so whichever caller runs
     * first decides the class.
     */
    public static void setDbClass(Class<? extends DbTable> dbClass) {
        if (ClassRegistry.dbClass == null) {
            ClassRegistry.dbClass = dbClass;
        }
    }

    public static Class<? extends ImageLoader> getImageClass() {
        return imageClass;
    }

    public static Class<? extends ImageTarget> getCacheClass() {
        return cacheClass;
    }

    /**
     * Same rule as setDbClass: the first non-null class stays for the life of the process.
     */
    public static void setImageClass(Class<? extends ImageLoader> imageClass) {
        if (ClassRegistry.imageClass == null) {
            ClassRegistry.imageClass = imageClass;
        }
    }

    /**
     * Same rule as setDbClass.
     */
    public static void setCacheClass(Class<? extends ImageTarget> cacheClass) {
        if (ClassRegistry.cacheClass == null) {
            ClassRegistry.cacheClass = cacheClass;
        }
    }

    public static Class<? extends ImageLoader> getThumbClass() {
        return thumbClass;
    }

    /**
     * Same rule as setDbClass.
     */
    public static void setThumbClass(Class<? extends ImageLoader> thumbClass) {
        if (ClassRegistry.thumbClass == null) {
            ClassRegistry.thumbClass = thumbClass;
        }
    }
}
