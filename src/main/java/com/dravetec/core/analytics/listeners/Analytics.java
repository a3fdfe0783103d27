package com.dravetec.core.analytics.listeners;

/**
 * A marker interface to group all analytics listeners
 */

public interface Analytics {
}
