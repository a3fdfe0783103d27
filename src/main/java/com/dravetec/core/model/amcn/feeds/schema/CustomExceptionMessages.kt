/*
 * Holds one default set of exception messages under "default" and a string-keyed map of further
 * sets under "custom".
 */
package com.dravetec.core.model.amcn.feeds.schema

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.HashMap

data class CustomExceptionMessages(
    @SerializedName("default")
    val defaultExceptionMessages: ExceptionMessages?,
    @SerializedName("custom")
    val customExceptionMessages: HashMap<String, ExceptionMessages>
) :
    Serializable
