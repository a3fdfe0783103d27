/*
 * Source-only annotation whose companion holds four fixed IRS host URLs and picks one from
 * CoreAppClass.environment.
 */
package com.dravetec.core.model.irs

import com.dravetec.core.CoreAppClass
import com.dravetec.core.model.amcn.Environment

@Retention(AnnotationRetention.SOURCE)
internal annotation class IRSBaseUrl {
    companion object {
        const val DEV = "https://dev-wam-um.svc.ds.media.example/"
        const val QA1 = "https://qa1-wam-um.svc.ds.media.example/"
        const val STAGE = "https://stage-wam-um.svc.ds.media.example/"
        const val PROD = "https://wam-um.svc.ds.media.example/"

        val current: String
            get() {
                // This when is used as an expression without else, so it must cover every
                // Environment value; a new environment needs its own branch here or this stops
                // compiling.
                return when (CoreAppClass.environment) {
                    Environment.dev -> DEV
                    Environment.qa1 -> QA1
                    Environment.stage -> STAGE
                    Environment.prod -> PROD
                }
            }
    }
}
