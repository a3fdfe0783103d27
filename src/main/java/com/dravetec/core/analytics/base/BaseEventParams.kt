package com.dravetec.core.analytics.base

/**
 * Базовый контракт дополнительных аналитических параметров, которые передаются при создании события.
 */
interface BaseEventParams
