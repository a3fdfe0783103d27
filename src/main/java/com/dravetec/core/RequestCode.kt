/*
 * Source-only annotation whose companion groups distinct integer request codes.
 */
package com.dravetec.core

/**
 * SOURCE retention keeps this annotation out of compiled class files.
 */
@Retention(AnnotationRetention.SOURCE)
annotation class RequestCode {
    companion object {
        const val REQUEST_CODE_AMC_SIGN_UP = 51
        const val REQUEST_CODE_AMC_ACCOUNT_SIGN_IN = 55
        const val REQUEST_CODE_AMC_ACCOUNT_SIGN_UP = 56
        const val REQUEST_CODE_ACCOUNT_MVPD_SIGN_IN = 57
        const val REQUEST_CODE_CONSENT_CCPA = 58
    }
}
