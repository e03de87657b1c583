/*
 * Property delegate that keeps one value under a key in a named private SharedPreferences file. It
 * picks the typed getter and setter from the runtime type of the default or new value.
 */
package cn.com.norvarex.video.huoxbao.common.utils

import android.content.Context
import android.content.SharedPreferences

import cn.com.norvarex.video.huoxbao.NorvarexApp

import kotlin.reflect.KProperty

class Preference<T>(val name: String, val key: String, val default: T) {

    /**
     * The file is opened on first read or write, so the application object must exist by then.
     */
    private val prefs: SharedPreferences by lazy {
        NorvarexApp.mApplication.getSharedPreferences(name, Context.MODE_PRIVATE)
    }

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T = getSharedPreferences(key, default)

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) = putSharedPreferences(key, value)

    /**
     * Here the name parameter carries the key. apply() writes asynchronously, and any type outside
     * the five listed, including null, throws.
     */
    private fun putSharedPreferences(name: String, value: T) = with(prefs.edit()) {
        when (value) {
            is Long -> putLong(name, value)
            is String -> putString(name, value)
            is Int -> putInt(name, value)
            is Boolean -> putBoolean(name, value)
            is Float -> putFloat(name, value)
            else -> throw IllegalArgumentException("This type not supported")
        }.apply()
    }

    @Suppress("UNCHECKED_CAST")
    private fun getSharedPreferences(name: String, default: T): T = with(prefs) {
        return when (default) {
            is Long -> getLong(name, default)
            is String -> getString(name, default)
            is Int -> getInt(name, default)
            is Boolean -> getBoolean(name, default)
            is Float -> getFloat(name, default)
            else -> throw IllegalArgumentException("This type not supported")
        } as T
    }
}
