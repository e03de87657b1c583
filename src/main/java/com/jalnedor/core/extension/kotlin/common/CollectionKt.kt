/*
 * Adds a property that is true for a null or empty collection.
 */
package com.jalnedor.core.extension.kotlin.common

val Collection<*>?.isNullOrEmpty: Boolean get() {
    return this == null || this.isEmpty()
}
