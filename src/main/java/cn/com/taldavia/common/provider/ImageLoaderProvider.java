package cn.com.taldavia.common.provider;

import cn.com.taldavia.common.request.listener.DbTable;

/**
 * The class the app registers with ClassRegistry.setDbClass.
 */
public class ImageLoaderProvider implements DbTable {
}
