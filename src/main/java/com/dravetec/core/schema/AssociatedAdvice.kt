/*
 * Gson model of one advice entry in an error response, with a nested enum of the type values it
 * may carry.
 */
package com.dravetec.core.schema

import com.google.gson.JsonObject
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class AssociatedAdvice(
    @SerializedName("type")
    @Expose
    val type: String?,
    @SerializedName("message")
    @Expose
    val message: String?,
    @SerializedName("policyName")
    @Expose
    val policyName: String?,
    @SerializedName("ruleName")
    @Expose
    val ruleName: String?,
    @SerializedName("conflicts")
    @Expose
    val conflicts: JsonObject?,
    @SerializedName("attribute")
    @Expose
    val attribute: String?,
    @SerializedName("scope")
    @Expose
    val scope: List<Any>? = null,
    @SerializedName("threshold")
    @Expose
    val threshold: Int
) {
    /**
     * The type field stays a raw String, so match it against nameEnum: e.g.
     * REMOTE_TERMINATION.nameEnum is "remote-termination", not the constant's name.
     */
    enum class Type(val nameEnum: String) {
        RULE_VIOLATION("rule-violation"),
        REMOTE_TERMINATION("remote-termination")
    }
}
