/*
 * Wraps the exception-message set held in a response's nullable "data" field.
 */
package com.dravetec.core.model.amcn.feeds.schema

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class EligibilityMessagesResponse(
    @SerializedName("data")
    val dataMessages: CustomExceptionMessages?
) :
    Serializable
