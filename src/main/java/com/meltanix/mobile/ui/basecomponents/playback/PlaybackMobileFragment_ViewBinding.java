/*
 * Connects PlaybackMobileFragment's view fields and click handlers to an inflated layout, and
 * undoes that connection in unbind. The constructor looks up each id under source and stores the
 * view in the matching fragment field. For clickable views it also keeps the view here and
 * attaches a debouncing listener that calls a fragment method. Ids looked up as required throw if
 * absent, while the back and sign-in ids use findViewById, so a layout without them is accepted
 * and their listeners are skipped. unbind must follow a completed constructor exactly once: it
 * nulls every fragment field and detaches each listener it attached.
 */
package com.meltanix.mobile.ui.basecomponents.playback;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravetec.core.ui.customViews.WatchedProgressView;
import com.dravetec.core.ui.fonts.CustomTextView;
import com.meltanix.mobile.R;
import com.meltanix.mobile.ui.basecomponents.chromecast.chromecastui.windowedcontrols.CastWindowedControls;

/**
 * Holds the fragment and every view that got a listener, so unbind can reverse exactly what the
 * constructor set up.
 */
public class PlaybackMobileFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; a null value here is how a second unbind call is detected.
     */
    private PlaybackMobileFragment target;
    /**
     * Each of these fields keeps a view that received a click listener so unbind can remove it;
     * the ones filled from findViewById stay null when the layout lacks that id.
     */
    private View viewBack;
    private View viewAdBack;
    private View viewCastTempPassEndedSignIn;
    private View viewCastSignInInfo;
    private View viewCastTempPassEndedSignInInfo;
    private View viewSignInInfo;
    private View viewErrorBack;
    private View viewTempPassEndedSignIn;
    private View viewTempPassEndedSignInInfo;
    private View viewResume;
    private View viewPlayIcon;
    private View viewReplay;
    private View viewUpNextCancel;
    private View viewVideoPlayer;
    private View viewRestart;

    /**
     * source must be the root of the fragment's inflated layout; a required id not found under it
     * throws at once, leaving the fields assigned before that point set.
     */
    public PlaybackMobileFragment_ViewBinding(final PlaybackMobileFragment target, View source) {
        this.target = target;

        View view;
        // The description string is used only to name the field and method in the exception
        // message when the id is missing.
        view = Utils.findRequiredView(source, R.id.video_player, "field 'videoPlayerView' and method 'onVideoPlayerClicked'");
        target.videoPlayerView = Utils.castView(view, R.id.video_player, "field 'videoPlayerView'", MobileVideoPlayerView.class);
        viewVideoPlayer = view;
        // The debouncing listener ignores repeat taps in quick succession, so a fast double tap
        // does not run the fragment method twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onVideoPlayerClicked();
            }
        });
        // Views without a handler are only assigned, not kept in a field here, since unbind has no
        // listener to remove from them.
        target.videoCastPlayerControls = Utils.findRequiredViewAsType(source, R.id.videoCastPlayerControls, "field 'videoCastPlayerControls'", CastWindowedControls.class);
        view = Utils.findRequiredView(source, com.wetv.WEtviPhoneApp.R.id.iv_play_icon, "field 'ivPlayIcon' and method 'onPlayIconClicked'");
        target.ivPlayIcon = Utils.castView(view, com.wetv.WEtviPhoneApp.R.id.iv_play_icon, "field 'ivPlayIcon'", UpNextImageButton.class);
        viewPlayIcon = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPlayIconClicked();
            }
        });
        // The typed lookup throws if the view is missing or is not of the requested class.
        target.backgroundImage = Utils.findRequiredViewAsType(source, R.id.iv_background, "field 'backgroundImage'", ImageView.class);
        target.tvNotAvailable = Utils.findRequiredViewAsType(source, R.id.tv_not_available, "field 'tvNotAvailable'", TextView.class);
        target.errorMessageView = Utils.findRequiredViewAsType(source, R.id.tv_error, "field 'errorMessageView'", TextView.class);
        target.upNextTitle = Utils.findRequiredViewAsType(source, R.id.up_next_title, "field 'upNextTitle'", TextView.class);
        target.upNextExtraTitle = Utils.findRequiredViewAsType(source, R.id.up_next_extra_title, "field 'upNextExtraTitle'", TextView.class);
        target.upNextInfo = Utils.findRequiredViewAsType(source, R.id.up_next_info, "field 'upNextInfo'", TextView.class);
        target.upNextName = Utils.findRequiredViewAsType(source, R.id.up_next_name, "field 'upNextName'", TextView.class);
        view = Utils.findRequiredView(source, R.id.up_next_cancel, "field 'upNextCancel' and method 'onCancelUpNextClicked'");
        target.upNextCancel = Utils.castView(view, R.id.up_next_cancel, "field 'upNextCancel'", TextView.class);
        viewUpNextCancel = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCancelUpNextClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_replay, "field 'ivReplay' and method 'onReplayClicked'");
        target.ivReplay = Utils.castView(view, R.id.iv_replay, "field 'ivReplay'", ImageView.class);
        viewReplay = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onReplayClicked();
            }
        });
        target.adGotoFullScreenMode = Utils.findRequiredViewAsType(source, R.id.ad_go_to_full_screen, "field 'adGotoFullScreenMode'", ImageView.class);
        target.gotoFullScreenMode = Utils.findRequiredViewAsType(source, R.id.go_to_full_screen, "field 'gotoFullScreenMode'", ImageView.class);
        // back, adBack and errorBack are optional: findViewById returns null when the layout lacks
        // the id, castView is handed that null, and the listener step is skipped.
        view = source.findViewById(R.id.back);
        target.back = Utils.castView(view, R.id.back, "field 'back'", ImageView.class);
        if (view != null) {
            viewBack = view;
            // All three back views route to the same onBackClicked handler.
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onBackClicked();
                }
            });
        }
        view = source.findViewById(R.id.ad_back);
        target.adBack = Utils.castView(view, R.id.ad_back, "field 'adBack'", ImageView.class);
        if (view != null) {
            viewAdBack = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onBackClicked();
                }
            });
        }
        view = source.findViewById(R.id.error_back);
        target.errorBack = Utils.castView(view, R.id.error_back, "field 'errorBack'", ImageView.class);
        if (view != null) {
            viewErrorBack = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onBackClicked();
                }
            });
        }
        target.rvRelatedVideos = Utils.findRequiredViewAsType(source, R.id.rv_related_videos, "field 'rvRelatedVideos'", RecyclerView.class);
        target.relatedVideosContainer = Utils.findRequiredViewAsType(source, R.id.related_videos_container, "field 'relatedVideosContainer'", ViewGroup.class);
        target.continueWatchingOptions = Utils.findRequiredViewAsType(source, R.id.ll_continue_watching_options, "field 'continueWatchingOptions'", ViewGroup.class);
        view = Utils.findRequiredView(source, R.id.btn_resume, "field 'btnResume' and method 'onResumeClick'");
        target.btnResume = Utils.castView(view, R.id.btn_resume, "field 'btnResume'", CustomTextView.class);
        viewResume = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onResumeClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_restart, "field 'btnRestart' and method 'onRestartClick'");
        target.btnRestart = Utils.castView(view, R.id.btn_restart, "field 'btnRestart'", CustomTextView.class);
        viewRestart = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onRestartClick();
            }
        });
        target.watchedProgressView = Utils.findRequiredViewAsType(source, R.id.watchedProgressView, "field 'watchedProgressView'", WatchedProgressView.class);
        // Bound as a plain View without a type check, so the fragment sees only View methods on
        // it.
        target.playbackInfoContainer = Utils.findRequiredView(source, R.id.playback_info_container, "field 'playbackInfoContainer'");
        // The sign-in views have no fragment field and are looked up only to receive clicks; all
        // four info views call onSignInInfoClicked.
        view = source.findViewById(com.wetv.WEtviPhoneApp.R.id.sign_in_info);
        if (view != null) {
            viewSignInInfo = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onSignInInfoClicked();
                }
            });
        }
        view = source.findViewById(com.wetv.WEtviPhoneApp.R.id.temp_pass_ended_sign_in_info);
        if (view != null) {
            viewTempPassEndedSignInInfo = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onSignInInfoClicked();
                }
            });
        }
        view = source.findViewById(com.wetv.WEtviPhoneApp.R.id.cast_sign_in_info);
        if (view != null) {
            viewCastSignInInfo = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onSignInInfoClicked();
                }
            });
        }
        view = source.findViewById(com.wetv.WEtviPhoneApp.R.id.cast_temp_pass_ended_sign_in_info);
        if (view != null) {
            viewCastTempPassEndedSignInInfo = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onSignInInfoClicked();
                }
            });
        }
        // The two temp-pass-ended sign-in views, with and without the cast_ prefix, both call
        // onSignInClicked.
        view = source.findViewById(com.wetv.WEtviPhoneApp.R.id.temp_pass_ended_sign_in);
        if (view != null) {
            viewTempPassEndedSignIn = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onSignInClicked();
                }
            });
        }
        view = source.findViewById(com.wetv.WEtviPhoneApp.R.id.cast_temp_pass_ended_sign_in);
        if (view != null) {
            viewCastTempPassEndedSignIn = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onSignInClicked();
                }
            });
        }
    }

    /**
     * Valid only once after a successful constructor; a second call throws because target is
     * already null.
     */
    @Override
    public void unbind() {
        PlaybackMobileFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // target is cleared first, so the guard above trips on any later call.
        this.target = null;

        // Nulling the fragment's fields drops its references to these views, so it no longer keeps
        // the old views reachable.
        target.videoPlayerView = null;
        target.videoCastPlayerControls = null;
        target.ivPlayIcon = null;
        target.backgroundImage = null;
        target.tvNotAvailable = null;
        target.errorMessageView = null;
        target.upNextTitle = null;
        target.upNextExtraTitle = null;
        target.upNextInfo = null;
        target.upNextName = null;
        target.upNextCancel = null;
        target.ivReplay = null;
        target.adGotoFullScreenMode = null;
        target.gotoFullScreenMode = null;
        target.back = null;
        target.adBack = null;
        target.errorBack = null;
        target.rvRelatedVideos = null;
        target.relatedVideosContainer = null;
        target.continueWatchingOptions = null;
        target.btnResume = null;
        target.btnRestart = null;
        target.watchedProgressView = null;
        target.playbackInfoContainer = null;

        // Views found as required are non-null once the constructor finished, so their listeners
        // are removed without a check. Removing a listener also drops the anonymous listener's
        // reference to the fragment.
        viewVideoPlayer.setOnClickListener(null);
        viewVideoPlayer = null;
        viewPlayIcon.setOnClickListener(null);
        viewPlayIcon = null;
        viewUpNextCancel.setOnClickListener(null);
        viewUpNextCancel = null;
        viewReplay.setOnClickListener(null);
        viewReplay = null;
        // Optional views are checked because the constructor left the field null when the id was
        // absent.
        if (viewBack != null) {
            viewBack.setOnClickListener(null);
            viewBack = null;
        }
        if (viewAdBack != null) {
            viewAdBack.setOnClickListener(null);
            viewAdBack = null;
        }
        if (viewErrorBack != null) {
            viewErrorBack.setOnClickListener(null);
            viewErrorBack = null;
        }
        viewResume.setOnClickListener(null);
        viewResume = null;
        viewRestart.setOnClickListener(null);
        viewRestart = null;
        if (viewSignInInfo != null) {
            viewSignInInfo.setOnClickListener(null);
            viewSignInInfo = null;
        }
        if (viewTempPassEndedSignInInfo != null) {
            viewTempPassEndedSignInInfo.setOnClickListener(null);
            viewTempPassEndedSignInInfo = null;
        }
        if (viewCastSignInInfo != null) {
            viewCastSignInInfo.setOnClickListener(null);
            viewCastSignInInfo = null;
        }
        if (viewCastTempPassEndedSignInInfo != null) {
            viewCastTempPassEndedSignInInfo.setOnClickListener(null);
            viewCastTempPassEndedSignInInfo = null;
        }
        if (viewTempPassEndedSignIn != null) {
            viewTempPassEndedSignIn.setOnClickListener(null);
            viewTempPassEndedSignIn = null;
        }
        if (viewCastTempPassEndedSignIn != null) {
            viewCastTempPassEndedSignIn.setOnClickListener(null);
            viewCastTempPassEndedSignIn = null;
        }
    }
}
