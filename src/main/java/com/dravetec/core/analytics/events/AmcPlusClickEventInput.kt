package com.dravetec.core.analytics.events

import com.dravetec.core.analytics.base.BaseEventParams

/**
 * Параметры клика по элементам экрана AMC+.
 *
 * @property eventLabel Метка события клика.
 * @property buttonName Необязательное имя кнопки.
 */
class AmcPlusClickEventInput @JvmOverloads constructor(
    val eventLabel: String,
    val buttonName: String? = null,
) : BaseEventParams
