package com.jalnedor.core.extension.kotlin.common

/**
 * Null or empty returns defaultValue untrimmed, blank returns it (trimmed if asked). Any other
 * input comes back trimmed, so " a " gives "a".
 */
fun String?.orDefaultIfBlank(defaultValue: String = "", trimmed: Boolean = false): String {
    if (isNullOrEmpty()) {
        return defaultValue
    }
    if (this!!.isBlank()) {
        return if (trimmed) defaultValue.trim() else defaultValue
    }
    return this.trim()
}

inline fun CharSequence?.lengthOrZero(): Int {
    return this?.length ?: 0
}

fun String?.toNotNullString(): String = this.orDefaultIfBlank("")

@JvmName("toNotNullStringOf")
fun toNotNullString(value: String?): String = value.toNotNullString()
