/*
 * The three states a Resource can carry, each set by a factory.
 */
package cn.com.norvarex.video.huoxbao.provider

enum class Status {
    LOADING,
    ERROR,
    SUCCESS
}
