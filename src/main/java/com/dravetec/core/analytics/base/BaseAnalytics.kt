/*
 * Base for analytics backends. The screen name and default attributes are delegated to the given
 * provider, and mergeAttributes combines maps, with later maps winning on duplicate keys.
 */
package com.dravetec.core.analytics.base

abstract class BaseAnalytics(
    private val attrProvider: DefAttributesProvider,
) : DefAttributesProvider by attrProvider {

    protected fun mergeAttributes(vararg attrsList: Map<String, String>) = HashMap<String, String>().apply {
        attrsList.forEach { putAll(it) }
    }

    abstract fun onEvent(event: BaseEvent)
}
