/*
 * Cast route button that also carries a caller-set flag for whether it should appear in the
 * current place; the constructors only pass through to MediaRouteButton.
 */
package com.meltanix.mobile.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.mediarouter.app.MediaRouteButton;

public class ChromeCastButton extends MediaRouteButton {

    /**
     * Starts true and is only stored and returned here; it does not change the view's visibility
     * by itself.
     */
    private boolean shouldShowButtonHere = true;

    public ChromeCastButton(Context context) {
        super(context);
    }

    public ChromeCastButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChromeCastButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setShouldShowButtonHere(boolean shouldShowButton) {
        shouldShowButtonHere = shouldShowButton;
    }

    public boolean shouldShowButton() {
        return shouldShowButtonHere;
    }
}
