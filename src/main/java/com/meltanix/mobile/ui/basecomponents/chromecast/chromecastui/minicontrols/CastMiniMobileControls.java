package com.meltanix.mobile.ui.basecomponents.chromecast.chromecastui.minicontrols;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.meltanix.mobile.R;
import com.meltanix.mobile.ui.basecomponents.chromecast.ChromeCastController;

/**
 * Bar under the screen content while a cast session plays: the title of the media on the cast
 * device, the device's name and a play/pause button. It stays hidden while nothing is cast.
 */
public class CastMiniMobileControls extends LinearLayout {

    private final TextView title;
    private final TextView castingTo;
    private final ImageButton playPause;

    public CastMiniMobileControls(Context context) {
        this(context, null);
    }

    public CastMiniMobileControls(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        title = new TextView(context);
        texts.addView(title);
        castingTo = new TextView(context);
        texts.addView(castingTo);
        // Width 0 with weight 1 lets the text column take all the space the button leaves.
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        playPause = new ImageButton(context);
        playPause.setOnClickListener(v -> togglePlayback());
        addView(playPause, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The bar stays hidden until update() finds cast media.
        setVisibility(GONE);
    }

    /**
     * Shows the bar with the cast media's title and state, or hides it when no media is cast.
     */
    public void update() {
        ChromeCastController controller = ChromeCastController.get();
        // A disconnected controller counts as no media, so the bar hides.
        MediaInfo mediaInfo = controller.isConnected() ? controller.getLoadedVideoMediaInfo() : null;
        if (mediaInfo == null) {
            setVisibility(GONE);
            return;
        }
        MediaMetadata metadata = mediaInfo.getMetadata();
        // Media without metadata clears the title rather than keeping the previous one.
        title.setText(metadata != null ? metadata.getString(MediaMetadata.KEY_TITLE) : null);
        castingTo.setText(getResources().getString(R.string.chromecast_casting_to, controller.getCastingDeviceName()));
        // The icon shows what a tap will do: play while paused, pause while playing.
        playPause.setImageResource(controller.isPaused() ? android.R.drawable.ic_media_play : android.R.drawable.ic_media_pause);
        setVisibility(VISIBLE);
    }

    private void togglePlayback() {
        ChromeCastController controller = ChromeCastController.get();
        if (controller.isPaused()) {
            controller.play();
        } else {
            controller.pause();
        }
        // Refreshes at once from whatever isPaused() reports right after play or pause.
        update();
    }
}
