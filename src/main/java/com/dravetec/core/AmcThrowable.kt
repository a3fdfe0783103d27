package com.dravetec.core

import android.app.AlertDialog
import android.content.Context

/**
 * An error whose message is meant for the user; it may carry the dialog that shows it.
 */
open class AmcThrowable(message: String?) : Throwable(message) {

    /**
     * Null unless set; the dialog builder is made later, with the Context of the screen that shows
     * the error.
     */
    var alertDialogBuilder: AlertDialogBuilder? = null

    fun interface AlertDialogBuilder {
        fun createDialog(context: Context): AlertDialog.Builder
    }
}
