/*
 * Tablet entry point that reuses all extras activity behaviour unchanged.
 */
package com.meltanix.mobile.ui.screens.extras

class ExtrasTabletActivity : ExtrasMobileActivity()
