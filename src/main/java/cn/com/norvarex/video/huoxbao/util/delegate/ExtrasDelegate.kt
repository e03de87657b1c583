package cn.com.norvarex.video.huoxbao.util.delegate

import android.app.Activity
import android.support.v4.app.Fragment
import kotlin.reflect.KProperty

/**
 * Each property delegated to an instance gets its own cached extra, shared by all reads of that
 * property.
 */
class ExtrasDelegate<out T>(private val extraName: String, private val defaultValue: T) {

    /**
     * For an activity a non-null value is cached and never read again. A null result is not
     * cached, so the lookup repeats on each access.
     */
    private var extra: T? = null
    operator fun getValue(thisRef: Activity, property: KProperty<*>): T {
        this.extra = getExtra(this.extra, extraName, thisRef)
        return extra ?: defaultValue
    }

    operator fun getValue(thisRef: Fragment, property: KProperty<*>): T {
        // A fragment may be handed new arguments (HomeFragment reuses its pages), so they are read
        // again on every access.
        this.extra = getExtra(null, extraName, thisRef)
        return extra ?: defaultValue
    }

    private fun <T> getExtra(oldExtra: T?, extraName: String, thisRef: Activity): T? {
        return oldExtra ?: thisRef.intent?.extras?.let { it.get(extraName) as? T }
    }

    private fun <T> getExtra(oldExtra: T?, extraName: String, thisRef: Fragment): T? {
        // A Fragment reads from its arguments Bundle. An Activity reads from its launching
        // Intent's extras.
        return oldExtra ?: thisRef.arguments?.let { it.get(extraName) as? T }
    }
}
