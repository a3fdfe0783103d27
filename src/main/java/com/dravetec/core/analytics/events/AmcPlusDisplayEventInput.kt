package com.dravetec.core.analytics.events

/**
 * Параметры показа контента AMC+.
 *
 * @property eventLabel Метка события показа.
 */
class AmcPlusDisplayEventInput(
    val eventLabel: String,
)
