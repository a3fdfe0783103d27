/*
 * Declares two calls that each send a string map and finish with no result, plus an enum of key
 * names.
 */
package com.dravetec.core.model.databuf

import io.reactivex.Completable

interface DataBufModel {

  fun onLocPosApp(params: Map<String, String>): Completable

  fun tempEmail(params: Map<String, String>): Completable

  enum class ParamKeys {
    GA_UID,
    YOUR_APP_NAME,
    BUSINESS_NAME,
    YOUR_APP_VERSION,
    YOUR_DEVICE,
    OPERATING_SYSTEM,
    ADVERTISING_ID,
    DEVICE_ID,
    REGISTRATION_CODE,
    ADOBE_ID,
    MSO,
  }
}
