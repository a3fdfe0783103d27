package com.dravetec.core.analytics.events

import com.dravetec.core.analytics.base.BaseEventParams

/**
 * Параметры клика AMCP Join.
 *
 * @property eventLabel Метка события.
 * @property itemIndex Позиция элемента.
 */
class AmcpJoinClickEventInput @JvmOverloads constructor(
    val eventLabel: String,
    val itemIndex: Int? = null,
) : BaseEventParams
