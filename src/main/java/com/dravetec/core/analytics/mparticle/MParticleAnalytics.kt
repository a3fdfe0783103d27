package com.dravetec.core.analytics.mparticle

import com.dravetec.core.analytics.base.BaseAmcAnalytics
import com.dravetec.core.analytics.base.DefAttributesProvider

/**
 * Base analytics class that also exposes the mParticle SDK functions of [MParticleWrapper].
 */
abstract class MParticleAnalytics(
    defAttributesProvider: DefAttributesProvider
) : BaseAmcAnalytics(defAttributesProvider), MParticleWrapper
