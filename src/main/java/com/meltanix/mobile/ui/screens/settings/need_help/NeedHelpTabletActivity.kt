/*
 * Tablet entry point that reuses NeedHelpMobileActivity unchanged, with no overrides.
 */
package com.meltanix.mobile.ui.screens.settings.need_help

class NeedHelpTabletActivity : NeedHelpMobileActivity()
