/*
 * Pairs a value with an absolute expiry time in epoch milliseconds, computed once at construction.
 */
package com.dravetec.core.utils;

import androidx.core.util.Pair;

public class ExpirationWrapper<T> {

    private Pair<T, Long> valueWithExpiry;

    public ExpirationWrapper(T value, long timeLimit) {
        long timeNow = System.currentTimeMillis();
        long expirationDate = timeNow + timeLimit;
        valueWithExpiry = new Pair<>(value, expirationDate);
    }

    public boolean isValid() {
        long timeNow = System.currentTimeMillis();
        // The comparison is strict, so with a timeLimit of 0 the wrapper is already invalid when
        // checked, because the current time is never earlier than its creation time.
        return timeNow < valueWithExpiry.second;
    }

    public T get() {
        return valueWithExpiry.first;
    }
}
