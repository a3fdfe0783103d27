/*
 * Connects CastMobileDurationBar's annotated fields to the views of an inflated layout and later
 * clears them. Each field is looked up by id in the source view. The required lookups throw if an
 * id is missing or has the wrong type, using the given text to name the field, so a layout lacking
 * any of these eight ids fails at bind time.
 */
package com.meltanix.mobile.ui.basecomponents.chromecast.chromecastui;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meltanix.mobile.R;

public class CastMobileDurationBar_ViewBinding implements Unbinder {
    private CastMobileDurationBar target;

    /**
     * Searches the target's own view tree.
     */
    public CastMobileDurationBar_ViewBinding(CastMobileDurationBar target) {
        this(target, target);
    }

    public CastMobileDurationBar_ViewBinding(CastMobileDurationBar target, View source) {
        this.target = target;

        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field \'progressBar\'", CastMobileProgressBar.class);
        target.seekBar = Utils.findRequiredViewAsType(source, R.id.seek_bar, "field \'seekBar\'", SeekBar.class);
        target.currentTIme = Utils.findRequiredViewAsType(source, R.id.current_time, "field \'currentTIme\'", TextView.class);
        target.time_divider = Utils.findRequiredViewAsType(source, R.id.time_divider, "field \'time_divider\'", TextView.class);
        target.totalTime = Utils.findRequiredViewAsType(source, R.id.total_time, "field \'totalTime\'", TextView.class);
        target.thumbnailsGroup = Utils.findRequiredView(source, R.id.thumbnails_group, "field \'thumbnailsGroup\'");
        target.thumbnails = Utils.findRequiredViewAsType(source, R.id.thumbnails, "field \'thumbnails\'", ImageView.class);
        target.thumbTimestamp = Utils.findRequiredViewAsType(source, R.id.thumb_timestamp, "field \'thumbTimestamp\'", TextView.class);
    }

    @Override
    public void unbind() {
        CastMobileDurationBar target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first makes a second unbind call hit the exception above instead of
        // nulling fields again. After unbind, the bar's view fields are null, and its methods that
        // use them must not run.
        this.target = null;

        target.progressBar = null;
        target.seekBar = null;
        target.currentTIme = null;
        target.time_divider = null;
        target.totalTime = null;
        target.thumbnailsGroup = null;
        target.thumbnails = null;
        target.thumbTimestamp = null;
    }
}
