package cn.com.taldavia.common.request.listener;

/**
 * Marks a class that can be registered with ClassRegistry.setDbClass.
 */
public interface DbTable {
}
