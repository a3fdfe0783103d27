/*
 * Holds user fields under the same JSON keys that AmcUser uses. Every field is nullable, and Gson
 * omits null fields by default, so only the fields that were set appear in the output.
 */
package com.dravetec.core.model.amcn.um.schema

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class AmcUserUpdate : Serializable {

    @SerializedName("phoneNumber")
    var phoneNumber: String? = null

    @SerializedName("secondaryEmailAddress")
    var secondaryEmailAddress: String? = null

    @SerializedName("primaryEmailAddress")
    var primaryEmailAddress: String? = null

    @SerializedName("adobeId")
    var adobeId: String? = null

    @SerializedName("mvpd")
    var mvpd: String? = null

    @SerializedName("firstName")
    var firstName: String? = null

    @SerializedName("lastName")
    var lastName: String? = null

    @SerializedName("zipCode")
    var zipCode: String? = null

    constructor() {}
    /**
     * Copies the email, adobe id, mvpd, names and zip code from an AmcUser. Phone number and
     * secondary email stay null, and the user's password, uuid and subscriptions are not carried
     * over.
     */
    constructor(requestAmcUser: AmcUser) {
        primaryEmailAddress = requestAmcUser.email
        adobeId = requestAmcUser.adobeId
        mvpd = requestAmcUser.mvpd
        firstName = requestAmcUser.firstName
        lastName = requestAmcUser.lastName
        zipCode = requestAmcUser.zipCode
    }

}
