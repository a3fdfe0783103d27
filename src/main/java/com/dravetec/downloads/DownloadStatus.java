/*
 * Integer codes for an asset's download state, declared as constants on an annotation type.
 */
package com.dravetec.downloads;

public @interface DownloadStatus {
    public static final int NOT_EXISTS = 0;
    public static final int DOWNLOADING = 1;
    public static final int DOWNLOADED = 2;
    public static final int ERROR = 3;
}
