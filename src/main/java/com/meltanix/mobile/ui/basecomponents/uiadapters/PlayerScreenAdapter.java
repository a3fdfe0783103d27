/*
 * Fills and toggles the up-next info on the video player. setUpNextInfo writes slots 1, 3 and 2 of
 * the fixed layout_video_player view line into the resume, watch-now and next-episode views.
 * setUpNextVisibility shows or hides the section as one unit, and setPlaybackInfo sets the
 * next-episode title text.
 */
package com.meltanix.mobile.ui.basecomponents.uiadapters;

import android.view.View;
import android.widget.TextView;

import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.ui.fonts.CustomTextView;
import com.dravetec.core.utils.Util;

public class PlayerScreenAdapter {

    public void setUpNextInfo(Post post, TextView tvPlayerInfoSectionTitle, TextView tvResumeText, TextView tvWatchNow, TextView tvNextEpisodeTitle) {
        Util.setTextValue(tvResumeText, post, "layout_video_player", "slot_1", "");
        Util.setTextValue(tvWatchNow, post, "layout_video_player", "slot_3", "");
        Util.setTextValue(tvNextEpisodeTitle, post, "layout_video_player", "slot_2", "");
    }

    /**
     * One flag drives all four views, and GONE rather than INVISIBLE means the hidden views take
     * no layout space.
     */
    public void setUpNextVisibility(boolean isVisible, TextView tvPlayerInfoSectionTitle, TextView tvResumeText, TextView tvResumeHeader, TextView tvWatchNow) {
        tvPlayerInfoSectionTitle.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        tvResumeText.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        tvResumeHeader.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        tvWatchNow.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * For a next episode, the two-argument CustomTextView.setText is called with default as its
     * second argument; any other text uses the plain setter.
     */
    public void setPlaybackInfo(boolean isNextEpisode, CustomTextView tvNextEpisodeTitle, String text) {
        if (isNextEpisode) {
            tvNextEpisodeTitle.setText(text, "default");
        } else {
            tvNextEpisodeTitle.setText(text);
        }
    }
}
