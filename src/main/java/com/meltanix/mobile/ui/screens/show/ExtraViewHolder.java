/*
 * Binds a trailer or extra post into one row. It colors the title with the network's primary text
 * color and fills it from the layout key's slot_2 field. It then loads the post's wide image and
 * routes taps on both the row and the play button to one handler. Finally the show-screen UI
 * adapter adds extra info to the row.
 */
package com.meltanix.mobile.ui.screens.show;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.dravetec.core.AppClass;
import com.dravetec.core.extensions.ImageExtentionsKt;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.model.auth.AuthEntitlements;
import com.dravetec.core.utils.Util;
import com.meltanix.mobile.MobileAppClass;
import com.meltanix.mobile.R;
import com.meltanix.mobile.ui.basecomponents.uiadapters.ShowScreenAdapter;
import com.meltanix.mobile.ui.screens.home.swimLane.BaseListViewHolder;
import com.meltanix.mobile.ui.screens.home.swimLane.BaseViewCallback;

public class ExtraViewHolder extends BaseListViewHolder {

    @BindView(R.id.trailer_name)
    TextView trailerName;
    @BindView(R.id.trailer_image)
    ImageView trailerImage;
    @BindView(R.id.play)
    ImageView playBtn;
    private ShowScreenAdapter showScreenAdapter;
    private String layoutKey;

    public ExtraViewHolder(View itemView, String key) {
        super(itemView);
        layoutKey = key;
        // Each holder asks the app's UI adapter provider for its own ShowScreenAdapter when it is
        // created.
        showScreenAdapter = MobileAppClass.Companion.getUiAdaptersProvider().provideShowsScreenAdapter();
    }

    @Override
    public void bind(Post post, AuthEntitlements entitlements, BaseViewCallback viewCallback) {
        // Color.parseColor throws IllegalArgumentException if the configured color string cannot
        // be parsed, so binding fails on a bad config value.
        trailerName.setTextColor(Color.parseColor(AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getPrimaryTextColor()));//set the primary text color
        Util.setTextValue(trailerName, post, layoutKey, "slot_2", "");
        String imageUrl = Util.getImageWideUrl(post.getImages(), true);
        ImageExtentionsKt.loadImage(trailerImage, imageUrl, 5);
        // One listener serves both the whole row and the play button, so either tap gives the same
        // callback.
        View.OnClickListener listener = view -> {
            onTrailerClicked(viewCallback, post, view);
        };
        itemView.setOnClickListener(listener);
        playBtn.setOnClickListener(listener);
        // Runs after the title and image are set, with the same layout key the holder was created
        // with.
        showScreenAdapter.bindAdditionalExtrasInfo(itemView, post, layoutKey);
    }

    /**
     * A null callback ignores the tap; a callback that is not an EpisodeClickListener throws
     * ClassCastException at click time.
     */
    private static void onTrailerClicked(BaseViewCallback viewCallback, Post post, View view) {
        if (viewCallback != null) {
            EpisodeClickListener callback = (EpisodeClickListener) viewCallback;
            callback.onEpisodeClicked(post);
        }
    }
}
