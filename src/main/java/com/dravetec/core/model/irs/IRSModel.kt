package com.dravetec.core.model.irs

import com.dravetec.core.model.irs.schema.IRSRequestBody

/**
 * Single entry point for sending identifiers to the IRS API.
 */
interface IRSModel {
    /**
     * Used for sending data to irs API.
     * RequestId will be taken from local data automatically
     * */
    fun submitData(requestBody: IRSRequestBody)
}
