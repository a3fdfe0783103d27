package com.meltanix.mobile.ui.screens.downloads;

/**
 * Activity to show downloads list for Tablet devices
 */

public class DownloadsTabletActivity extends DownloadsMobileActivity {
}
