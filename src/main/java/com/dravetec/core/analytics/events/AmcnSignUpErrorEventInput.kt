package com.dravetec.core.analytics.events

import com.dravetec.core.analytics.base.BaseEventParams

/**
 * Параметры ошибки регистрации AMCN.
 *
 * @property error Описание ошибки.
 * @property errorCode Код ошибки.
 */
class AmcnSignUpErrorEventInput(
    val error: String?,
    val errorCode: String? = null,
) : BaseEventParams
