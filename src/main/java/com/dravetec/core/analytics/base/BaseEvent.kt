/*
 * Marker interface for anything that analytics onEvent accepts.
 */
package com.dravetec.core.analytics.base

interface BaseEvent
