/*
 * Formats an Adobe Pass error Event and a string list into one log-ready line, then logs and
 * returns it.
 */
package com.dravetec.core.adobe

import com.adobe.adobepass.accessenabler.models.Event
import com.dravetec.core.utils.Logger

private const val TAG = "AdobeUtils"

/**
 * Create error cause string
 *
 * @param error Event?
 * @param arrayList ArrayList<String>?
 * @return String
 */
fun createErrorCauseString(error: Event?, arrayList: ArrayList<String>?) : String{
    val errorStr = error?.let {
        "errorName=${it.name}, errorCode=${it.errorCode}, errorDetail=${it.errorDetail}, type=${it.type}"
    } ?: "null"
    // Either null argument renders as the word null; with no event and a list of a and b the
    // result is ::Event=null, arrayList=a,b.
    val arrayListStr = arrayList?.joinToString(",") ?: "null"
    val result = "::Event=$errorStr, arrayList=$arrayListStr"
    Logger.d("$TAG::createErrorCauseString", result)
    return result
}
