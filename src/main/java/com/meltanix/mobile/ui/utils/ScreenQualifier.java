/*
 * Screen size buckets, split at a 600dp smallest width.
 */
package com.meltanix.mobile.ui.utils;

public enum ScreenQualifier {
    SW_600, DEFAULT
}
