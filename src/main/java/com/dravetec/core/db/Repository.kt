/*
 * Declares a generic contract for adding, updating and deleting stored items.
 */
package com.dravetec.core.db

/**
 * The "in" modifier lets T appear only as a parameter, never as a return type.
 */
interface Repository<in T> {
    fun add(item : T)
    fun add(items : List<T>)
    fun update(item : T)
    fun delete(item : T)
}
