/*
 * Callback for taps on the inform-message row; InformListMessageViewHolder casts its callback to
 * this type.
 */
package com.meltanix.mobile.ui.screens.show

import com.meltanix.mobile.ui.screens.home.swimLane.BaseViewCallback

interface InformMessageClickListener : BaseViewCallback {
    fun onInformMessageClick()
}
