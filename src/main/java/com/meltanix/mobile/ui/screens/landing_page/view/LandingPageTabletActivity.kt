/*
 * Tablet landing activity inheriting the mobile one without overriding anything.
 */
package com.meltanix.mobile.ui.screens.landing_page.view

class LandingPageTabletActivity : LandingPageMobileActivity()
