/*
 * Abstract FrameLayout base for video player control overlays. Nearly every playback, trick-play,
 * ad, related-video, options and caption hook is an empty method or returns false or null, so a
 * subclass overrides only the hooks its layout supports. The one real logic is visibility.
 * setControlsVisibility stores one of the four state constants, maps it onto the Android view
 * visibility, then notifies an optional listener, and isVisible reads back the stored state rather
 * than the view's own visibility.
 */
package com.dravetec.core.ui.videoplayer;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.ui.RelatedVideoCallback;
import com.dravetec.core.ui.videoplayer.callbacks.CaptionListener;
import com.dravetec.core.ui.videoplayer.callbacks.UpNextListener;
import com.dravetec.core.ui.videoplayer.callbacks.WatchFromBeginningListener;

import java.util.ArrayList;
import java.util.List;

public abstract class Controls extends FrameLayout {

    /**
     * The four states accepted by setControlsVisibility; only NOT_VISIBLE and the two visible
     * states change the view's Android visibility.
     */
    public static final int NOT_VISIBLE = 0;
    public static final int FULLY_VISIBLE = 1;
    public static final int OVERHANG_ONLY = 2;
    public static final int HIDDEN = 3;

    /**
     * Last value passed to setControlsVisibility; it starts at 0, which equals NOT_VISIBLE.
     */
    private int controlsVisibility;
    private ControlVisibilityChangedListener visibilityListener;

    public Controls(Context context) {
        super(context);
    }

    public Controls(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Controls(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected Controls(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setDuration(long duration) {}

    public void setCurrentTime(long time, boolean updateSeekbar, boolean updateTimer) {}

    public void setThumbnail(BitmapDrawable thumbnail) {}

    public void setStatePlaying(){}

    public void setStatePaused(){}

    /**
     * The state is stored before the switch, so isVisible reflects it even for HIDDEN or an
     * unknown value. Those values match no case and leave the view's Android visibility as it was.
     */
    public void setControlsVisibility(int visibilityStatus) {
        this.controlsVisibility = visibilityStatus;
        switch (visibilityStatus) {
            case NOT_VISIBLE:
                setVisibility(GONE);
                break;
            case OVERHANG_ONLY:
            case FULLY_VISIBLE:
                setVisibility(VISIBLE);
                break;
        }
        // The listener fires after the view visibility is set, on every call, even when the state
        // did not change; it receives no argument, so it has to query isVisible.
        if (visibilityListener != null)
            visibilityListener.onControlVisibilityChanged();
    }

    /**
     * True only for OVERHANG_ONLY and FULLY_VISIBLE; HIDDEN counts as not visible even when the
     * view itself is still shown.
     */
    public boolean isVisible(){
        return controlsVisibility == OVERHANG_ONLY || controlsVisibility == FULLY_VISIBLE;
    }

    public void setTrickPlayParams(long duration, int step, BitmapDrawable default_thumbnail) {}

    public void setTrickPlayMode(boolean enable) {}

    public void setAdPoints(List<AdHelper.AdPoint> points) {}

    public void setAdIntegerPoints(List<Integer> points) {}

    public void setupRelatedVideosAdapter(ArrayList<Post> relatedVideos, String entityName, RelatedVideoCallback callback){}

    public void selectRelatedVideo(){}

    public void setRelatedSwimLaneVisible(boolean visible){}

    public boolean isRelatedSwimLaneVisible(){
        return false;
    }

    /**
     * The default null means the controls offer no container for ad progress.
     */
    public ViewGroup getImaAdProgressContainer(){
        return null;
    }

    public void setOptionsVisibility(boolean visibility){

    }

    public void setOptionsFocus(boolean focused){

    }

    public boolean isOptionsFocused(){return false;}

    public void setOptionsItems(List<Integer> items){}

    public boolean isOptionsVisible(){
        return false;
    }

    public void setCaptionsState(boolean captionsState){}

    public void setCaptionsListener(CaptionListener listener){}

    public boolean getCaptionsState(){ return false; }

    public void hideAdsCounter(){}

    public void showAdsCounter(){}

    public void setUpNextListener(UpNextListener listener){}

    public void setWatchFromBeginningListener(WatchFromBeginningListener listener){}

    public void setControlVisibilityChangedListener(ControlVisibilityChangedListener visibilityListener) {
        this.visibilityListener = visibilityListener;
    }

    public interface ControlVisibilityChangedListener {
        void onControlVisibilityChanged();
    }

}
