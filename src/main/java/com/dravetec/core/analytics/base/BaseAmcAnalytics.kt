/*
 * Abstract analytics base that only hands its attribute provider to BaseAnalytics.
 */
package com.dravetec.core.analytics.base

abstract class BaseAmcAnalytics(
    attrProvider: DefAttributesProvider
) : BaseAnalytics(attrProvider)
