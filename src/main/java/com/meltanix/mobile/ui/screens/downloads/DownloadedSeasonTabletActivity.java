/*
 * Tablet entry for the downloaded season screen, reusing the mobile activity unchanged.
 */
package com.meltanix.mobile.ui.screens.downloads;

public class DownloadedSeasonTabletActivity extends DownloadedSeasonMobileActivity {

}
