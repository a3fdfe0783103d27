/*
 * Extension functions that format a millisecond count as text.
 */
package com.dravetec.core.utils

import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * For example, 3,725,000 ms is 3725 s, which gives hours 1, minutes 62 % 60 = 2 and seconds 3725 %
 * 60 = 5, so "01:02:05". Hours are not wrapped, so they can exceed two digits.
 */
fun Long.millisToHMS(): String {
    return String.format(Locale.US, "%02d:%02d:%02d",
            TimeUnit.MILLISECONDS.toHours(this),
            TimeUnit.MILLISECONDS.toMinutes(this) % TimeUnit.HOURS.toMinutes(1),
            TimeUnit.MILLISECONDS.toSeconds(this) % TimeUnit.MINUTES.toSeconds(1)
    )
}

/**
 * The value is truncated, so 1999 gives "1".
 */
fun Long.millisToSeconds(): String {
    return TimeUnit.MILLISECONDS.toSeconds(this).toString()
}
