/*
 * Control overlay used while ads play on the live stream. It is a Controls subclass that adds no
 * behavior of its own, so each constructor just forwards to the matching Controls constructor.
 * MobileLiveVideoPlayer passes it to PlaybackController alongside the video controls.
 */
package com.meltanix.mobile.ui.screens.live.stream;

import android.content.Context;
import android.util.AttributeSet;

import com.dravetec.core.ui.videoplayer.Controls;

public class MobileLiveAdControls extends Controls {

    public MobileLiveAdControls(Context context) {
        super(context);
    }

    public MobileLiveAdControls(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MobileLiveAdControls(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MobileLiveAdControls(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

}
