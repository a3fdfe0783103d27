/*
 * Marks String sku-type parameters. SUBS is the value used for subscription purchases.
 */
package com.dravetec.core.purchase

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Retention(AnnotationRetention.RUNTIME)
annotation class SkuType {

    companion object {
        const val SUBS = "subs"
    }
}
