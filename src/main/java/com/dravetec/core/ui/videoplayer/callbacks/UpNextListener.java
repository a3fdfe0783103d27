/*
 * Single callback invoked when the up-next option is selected.
 */
package com.dravetec.core.ui.videoplayer.callbacks;

public interface UpNextListener {

    void onUpNextSelected();
}
