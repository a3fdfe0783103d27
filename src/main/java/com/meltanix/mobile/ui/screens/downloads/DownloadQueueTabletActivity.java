/*
 * Tablet variant of the queue screen, inheriting all behavior unchanged.
 */
package com.meltanix.mobile.ui.screens.downloads;

public class DownloadQueueTabletActivity extends DownloadQueueMobileActivity {}
