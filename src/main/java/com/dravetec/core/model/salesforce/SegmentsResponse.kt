/*
 * Gson model of the DMP segments response: a success flag and a body holding the code, the segment
 * list and the kuid.
 */
package com.dravetec.core.model.salesforce

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class SegmentsResponse: Serializable {

    @SerializedName("success")
    var success: Int = 0
        private set

    @SerializedName("body")
    var segmentsBody: SegmentsBody? = null
        private set

    /**
     * Its segments and kuid are what Segments.fromJson copies; a null body leaves both null.
     */
    class SegmentsBody: Serializable {

        @SerializedName("code")
        var code: String? = null
            private set

        @SerializedName("segments")
        var segments: List<String>? = null
            private set

        @SerializedName("kuid")
        var kuid: String? = null
            private set
    }
}
