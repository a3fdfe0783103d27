/*
 * Event base that carries a typed BaseEventParams object given at construction.
 */
package com.dravetec.core.analytics.base

abstract class BaseParameterisedEvent<T : BaseEventParams>(
    val additionalParams: T,
) : BaseEvent
