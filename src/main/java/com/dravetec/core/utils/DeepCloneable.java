/*
 * Contract for types that return a deep copy of themselves through deepClone.
 */
package com.dravetec.core.utils;

public interface DeepCloneable<T> {
    public T deepClone();
}
