/*
 * Tablet show screen: ShowMobileActivity behavior plus the BackgroundConfig interface.
 */
package com.meltanix.mobile.ui.screens.show

import com.meltanix.mobile.ui.utils.background.BackgroundConfig

class ShowTabletActivity : ShowMobileActivity(), BackgroundConfig
