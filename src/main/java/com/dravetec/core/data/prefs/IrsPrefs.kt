package com.dravetec.core.data.prefs

/**
 * Holds IRS-related identifiers; every value may be null until first stored.
 */
interface IrsPrefs {
    /**
     * BI ID assigned to the user.
     * */
    var biId: String?

    /**
     * Last received IRS request Id.
     * */
    var irsRequestId: String?

    /**
     * Last stored LR ID.
     * */
    var lrId: String?
}
