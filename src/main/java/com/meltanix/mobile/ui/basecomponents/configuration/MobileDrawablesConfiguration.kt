/*
 * Picks drawable resources by the channel in the channel config of CoreAppClass, and falls back to
 * generic drawables where a channel has no variant of its own.
 */
package com.meltanix.mobile.ui.basecomponents.configuration

import com.dravetec.core.Channel
import com.dravetec.core.CoreAppClass
import com.dravetec.core.configurations.DrawablesConfiguration
import com.meltanix.mobile.R

class MobileDrawablesConfiguration : DrawablesConfiguration {

    /**
     * Evaluated once when the object is built, like IcReplayResId; defaultImageResId is a getter
     * and reads the channel again on each access.
     */
    val mvpdPickerItemBackground: Int =
        when (CoreAppClass.get().channelConfig.channel) {
            Channel.Amc -> R.drawable.amc_bg_mvpd_picker_item
            Channel.Ifc -> R.drawable.ifc_bg_mvpd_picker_item
            else -> R.drawable.bg_mvpd_picker_item
        }

    override val defaultImageResId: Int
        get() = when (CoreAppClass.get().channelConfig.channel) {
            Channel.Amc -> R.drawable.ic_amc_white
            Channel.Sundance -> R.drawable.sundance_channel_logo
            Channel.WeTV -> R.drawable.wetv_channel_logo
            Channel.Ifc -> R.drawable.ifc_channel_logo
            Channel.Bbca -> R.drawable.bbca_channel_logo
        }

    val IcReplayResId: Int =
        if (CoreAppClass.get().channelConfig.channel == Channel.Ifc) R.drawable.ifc_ic_replay else R.drawable.ic_replay
}
