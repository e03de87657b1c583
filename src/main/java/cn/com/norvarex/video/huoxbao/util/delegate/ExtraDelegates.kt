/*
 * Builds ExtrasDelegate property delegates; the one-argument form defaults to null.
 */
@file:JvmName("ExtrasDelegateKt")

package cn.com.norvarex.video.huoxbao.util.delegate

fun <T> extraDelegate(extra: String, defaultValue: T) = ExtrasDelegate(extra, defaultValue)

fun <T> extraDelegate(extra: String) = extraDelegate<T?>(extra, null)
