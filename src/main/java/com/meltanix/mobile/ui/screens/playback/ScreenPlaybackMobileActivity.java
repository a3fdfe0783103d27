/*
 * Full-screen playback activity for a Post. onCreate reads an optional show post from the
 * ADDITIONAL_EXTRAS bundle, sets the secure window flag when screen protection is on, and forces
 * full screen. For a post with an id, getMainFragment returns the playback fragment directly. For
 * a post with id 0 it returns null and fetches video-extras content, then swaps in a fragment for
 * the first returned post or shows a network error. Full screen is reapplied on each focus gain
 * and released in the finish transition.
 */
package com.meltanix.mobile.ui.screens.playback;

import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.FragmentTransaction;

import com.dravetec.core.AppClass;
import com.dravetec.core.model.amcn.feeds.schema.MetaData;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.ui.BaseFragment;
import com.dravetec.core.utils.Util;
import com.meltanix.mobile.R;
import com.meltanix.mobile.ui.basecomponents.BaseMobileActivity;
import com.meltanix.mobile.ui.basecomponents.playback.PlaybackFullScreenHelper;
import com.meltanix.mobile.ui.basecomponents.playback.PlaybackMobileFragment;
import com.meltanix.mobile.ui.utils.background.BackgroundBlack;

public class ScreenPlaybackMobileActivity extends BaseMobileActivity implements BackgroundBlack {

    private PlaybackFullScreenHelper fullScreenHelper;

    /**
     * Optional and may stay null when the extras lack it; it is passed unchanged to every
     * PlaybackMobileFragment created here.
     */
    private Post showPost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            Bundle additionalExtras = extras.getBundle("ADDITIONAL_EXTRAS");
            if(additionalExtras != null){
                this.showPost = (Post) additionalExtras.getSerializable("show_post");
            }
        }
        if (AppClass.get().isIsScreenProtect()) {
            // FLAG_SECURE keeps the window's content out of screenshots and off non-secure
            // displays.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        super.onCreate(savedInstanceState);
        // This is the only place fullScreenHelper is assigned, so onWindowFocusChanged and
        // applyFinishTransition rely on onCreate having run first.
        fullScreenHelper = PlaybackFullScreenHelper.get();
        fullScreenHelper.forceEnableFullscreen(true);
    }

    @Override
    protected BaseFragment getMainFragment(Post post) {
        // Returns null in this case; the real fragment is added later by showFirstPost once the
        // full post arrives.
        if(post != null && post.getId() == 0){//post without id: load the full post first
            loadVideoExtras(post);
            return null;
        }
        return PlaybackMobileFragment.newInstance(post, true, null, null, showPost, false);
    }

    private void loadVideoExtras(Post post) {
        contentRepository.getContent(
                contentRepository.getVideoExtrasEndpoint(),
                Util.INSTANCE.mergeArgs(null, post, null))
                .subscribe(this::showFirstPost,
                        this::handleLoadError);
    }

    /**
     * Replaces whatever is in fragmentContainer and records the new fragment as current. An empty
     * result shows the same network error as a failed request.
     */
    private void showFirstPost(MetaData metaData) throws Exception {
        Post post = metaData.getFirstPostOrNull();
        if(post != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            PlaybackMobileFragment fragment = PlaybackMobileFragment.newInstance(post, true, null, null, showPost, false);
            ft.replace(R.id.fragmentContainer, fragment);
            ft.commit();

            setCurrentFragment(fragment);
        } else {
            showNetworkError(getString(R.string.network_error_message));
        }
    }

    /**
     * Every load failure shows the generic network error message; the throwable itself is not
     * inspected.
     */
    private void handleLoadError(Throwable e) throws Exception {
        showNetworkError(getString(R.string.network_error_message));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            // Runs on every focus gain, for example after a dialog closes, so full-screen mode is
            // restored each time the window regains focus.
            fullScreenHelper.changeFullScreenMode(this);
        }
    }

    @Override
    protected void applyFinishTransition() {
        super.applyFinishTransition();
        // Undoes the forced full screen set in onCreate as the activity finishes.
        fullScreenHelper.forceEnableFullscreen(false);
        applyBranding();
    }

    private void applyBranding() {
        // Only on API 27 (O_MR1) is the requested orientation reset to the default when finishing.
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1){
            setRequestedOrientation(getDefaultScreenOrientation());
        }
    }

    @Override
    protected boolean isToolbarVisible() {
        return false;
    }

    @Override
    protected boolean shouldShowCastMiniControls() {
        return false;
    }

    @Override
    protected boolean shouldShowDownloadControls() {
        return false;
    }

    @Override
    protected boolean isReturnNavigation() {
        return true;
    }
}
