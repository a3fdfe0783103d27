/*
 * Helpers that turn a null or empty string into "none", so "" gives "none" and "x" stays "x";
 * valueOrDefault exposes this to Java.
 */
@file:JvmName("BaseAnalyticsKt")

package com.dravetec.core.analytics.base

const val ANALYTICS_DEFAULT_VALUE: String = "none"

fun String?.getValueOrDefault(): String {
    return if (isNullOrEmpty()) {
        ANALYTICS_DEFAULT_VALUE
    } else {
        this
    }
}

val String?.valueOrDefault: String
    @JvmName("valueOrDefault") get() = getValueOrDefault()
