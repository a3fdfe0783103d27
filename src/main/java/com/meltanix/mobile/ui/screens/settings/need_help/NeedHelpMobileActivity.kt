/*
 * Hosts the need-help settings screen with a NeedHelpMobileFragment, no toolbar and the settings
 * background color.
 */
package com.meltanix.mobile.ui.screens.settings.need_help

import com.dravetec.core.model.amcn.feeds.schema.Post
import com.dravetec.core.ui.BaseFragment
import com.meltanix.mobile.MobileAppClass
import com.meltanix.mobile.ui.basecomponents.BaseMobileActivity
import com.meltanix.mobile.ui.utils.background.BackgroundConfig

open class NeedHelpMobileActivity : BaseMobileActivity(), BackgroundConfig {

    override fun getMainFragment(startPost: Post?): BaseFragment {
        return NeedHelpMobileFragment.newInstance()
    }

    override fun applyScreenBackground() {
        // If there is no adapters provider or no colors adapter, the safe calls skip this and the
        // background stays unchanged.
        MobileAppClass.uiAdaptersProvider?.provideColorsAdapter()?.setSettingsScreenBackgroundColor(this)
    }

    override fun isToolbarVisible() = false
}
