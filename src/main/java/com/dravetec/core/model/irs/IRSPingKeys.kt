/*
 * Lists the identifier keys allowed where a String carries the IRSPingKeys annotation, so lint
 * flags any other literal.
 */
package com.dravetec.core.model.irs

import androidx.annotation.StringDef

/**
 * Source retention leaves the annotation out of the compiled classes, so it only drives the static
 * check.
 */
@Retention(AnnotationRetention.SOURCE)
@StringDef(
    IRSPingKeys.DEVICE_ID, IRSPingKeys.OPERATING_SYSTEM, IRSPingKeys.BUSINESS_NAME, IRSPingKeys.BI_ID, IRSPingKeys.LR_ID,
    IRSPingKeys.ADOBE_ID, IRSPingKeys.ADVERTISING_ID, IRSPingKeys.GA_UID, IRSPingKeys.AMCN_UUID, IRSPingKeys.YOUR_DEVICE,
    IRSPingKeys.MSO, IRSPingKeys.IP, IRSPingKeys.YOUR_APP_NAME, IRSPingKeys.YOUR_APP_VERSION
)
annotation class IRSPingKeys {
    companion object {
        /**
         * Each value matches its constant name, so the key text and the identifier stay in step.
         */
        const val DEVICE_ID = "DEVICE_ID"
        const val OPERATING_SYSTEM = "OPERATING_SYSTEM"
        const val BUSINESS_NAME = "BUSINESS_NAME"
        const val BI_ID = "BI_ID"
        const val LR_ID = "LR_ID"
        const val ADOBE_ID = "ADOBE_ID"
        const val ADVERTISING_ID = "ADVERTISING_ID"
        const val GA_UID = "GA_UID"
        const val AMCN_UUID = "AMCN_UUID"
        const val YOUR_DEVICE = "YOUR_DEVICE"
        const val MSO = "MSO"
        const val IP = "IP"
        const val YOUR_APP_NAME = "YOUR_APP_NAME"
        const val YOUR_APP_VERSION = "YOUR_APP_VERSION"
    }
}
