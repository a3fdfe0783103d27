/*
 * Binds a show's episode row. It colours the text slots and fills them from the post by layout
 * key, shows a slot 4 line, loads the wide image and shows watched progress. It also shows a play
 * button, an upsell button or neither. Colours come from the show branding accent, the colours
 * adapter and the configured primary text colour. Row taps and play taps both call
 * onEpisodeClicked on the callback cast to EpisodeClickListener. bind ends by calling bindExtras,
 * which does nothing here and lets subclasses add to the row after everything else is set.
 */
package com.meltanix.mobile.ui.screens.show;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.dravetec.core.AppClass;
import com.dravetec.core.extensions.ImageExtentionsKt;
import com.dravetec.core.model.amcn.feeds.schema.AmcnFieldShowBranding;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.model.auth.AuthEntitlements;
import com.dravetec.core.ui.customViews.WatchedProgressView;
import com.dravetec.core.utils.Util;
import com.meltanix.mobile.MobileAppClass;
import com.meltanix.mobile.R;
import com.meltanix.mobile.ui.basecomponents.uiadapters.ColorsAdapter;
import com.meltanix.mobile.ui.basecomponents.uiadapters.ShowScreenAdapter;
import com.meltanix.mobile.ui.screens.downloads.controls.DownloadImageButton;
import com.meltanix.mobile.ui.screens.home.swimLane.BaseListViewHolder;
import com.meltanix.mobile.ui.screens.home.swimLane.BaseViewCallback;
import com.meltanix.mobile.ui.utils.MobileUtils;

public class EpisodeViewHolder extends BaseListViewHolder {

    @BindView(R.id.episode_image)
    ImageView episodeImage;

    @BindView(R.id.watchedProgressView)
    WatchedProgressView watchedProgressView;

    @BindView(R.id.play)
    ImageButton playBtn;

    @BindView(R.id.upsellButton)
    ImageButton upsellBtn;

    @BindView(R.id.layout_content_list_item_slot_1)
    TextView layout_content_list_item_slot_1;


    @BindView(R.id.layout_content_list_item_slot_2)
    TextView layout_content_list_item_slot_2;

    @BindView(R.id.layout_content_list_item_slot_4)
    TextView layout_content_list_item_slot_4;

    @BindView(R.id.layout_content_list_item_slot_5)
    TextView layout_content_list_item_slot_5;

    @BindView(R.id.layout_content_list_item_slot_6)
    TextView layout_content_list_item_slot_6;

    @BindView(R.id.download_button)
    DownloadImageButton downloadButton;

    private ShowScreenAdapter showScreenAdapter;

    private AmcnFieldShowBranding showBranding;

    private String sourceKey;

    private ColorsAdapter colorsAdapter;

    /**
     * Both UI adapters are fetched once per holder and reused for every bind of this row.
     */
    public EpisodeViewHolder(View itemView, String sourceKey, AmcnFieldShowBranding showBranding) {
        super(itemView);

        this.sourceKey = sourceKey;
        this.showBranding = showBranding;
        colorsAdapter = MobileAppClass.Companion.getUiAdaptersProvider().provideColorsAdapter();
        showScreenAdapter = MobileAppClass.Companion.getUiAdaptersProvider().provideShowsScreenAdapter();
    }

    @Override
    public void bind(@NonNull Post post, AuthEntitlements authEntitlements, BaseViewCallback callback) {

        // The accent colour is worked out again on each bind from the branding given to the
        // constructor, so every post bound to this holder gets the same colour.
        final int accentColor = MobileUtils.getAccentColor(showBranding);
        layout_content_list_item_slot_4.setTextColor(accentColor);
        layout_content_list_item_slot_5.setTextColor(accentColor);

        colorsAdapter.setShowDetailsEpisodeSlot1Color(layout_content_list_item_slot_1);
        layout_content_list_item_slot_2.setTextColor(Color.parseColor(AppClass
                .getConfig()
                .getNetwork()
                .getNetworkBranding()
                .getApplicationTextColors()
                .getPrimaryTextColor()));
        colorsAdapter.setShowDetailsEpisodeSlot6Color(layout_content_list_item_slot_6);

        Util.setTextValue(layout_content_list_item_slot_1, post, sourceKey, "slot_1", " ");
        Util.setTextValue(layout_content_list_item_slot_2, post, sourceKey, "slot_2", "");
        Util.setTextValue(layout_content_list_item_slot_5, post, sourceKey, "slot_5", "");
        Util.setTextValue(layout_content_list_item_slot_6, post, sourceKey, "slot_6", "");

        // Slot 4 is hidden when the post has no slot_4 text. Otherwise any non-premiere badging is
        // appended after a space, so text "A" with badging "B" shows "A B". getMeta() must not be
        // null here.
        String latePremiere = Util.getTextValue(post, sourceKey, "slot_4");

        if (TextUtils.isEmpty(latePremiere)) {
            layout_content_list_item_slot_4.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(post.getMeta().getAmcnFieldNonpremiereBadging())){

                latePremiere = latePremiere + " " + post.getMeta().getAmcnFieldNonpremiereBadging();
            }

            layout_content_list_item_slot_4.setVisibility(View.VISIBLE);
            layout_content_list_item_slot_4.setText(latePremiere);
        }

        // A null relation show name does not match here. Slots hidden here are made
        // visible again only where the code below resets them, so a recycled row can keep them
        // hidden.
        if("sundance-film-festival".equals(post.getMeta().getAmcnFieldRelationShowName())){
            layout_content_list_item_slot_1.setVisibility(View.GONE);
            layout_content_list_item_slot_4.setVisibility(View.GONE);
            layout_content_list_item_slot_5.setVisibility(View.GONE);
            layout_content_list_item_slot_6.setVisibility(View.GONE);
        }

        String specified;
        // The episode image always uses the wide URL with flag false, whatever the screen or
        // orientation.
        specified = Util.getImageWideUrl(post.getImages(), false);

        showScreenAdapter.bindAdditionalEpisodeInfo(itemView, post, sourceKey);
        colorsAdapter.setShowDetailsEpisodeColors(itemView);
        ImageExtentionsKt.loadImage(episodeImage, specified, 5);

        // Season extras hide slot 1 and show the slot_1 text in slot 2, overwriting the slot_2
        // text set above. getPostType() must not be null, since equals is called on it.
        if (post.getPostType().equals("season_extras")) {
            layout_content_list_item_slot_1.setVisibility(View.GONE);
            layout_content_list_item_slot_2.setVisibility(View.VISIBLE);

            Util.setTextValue(layout_content_list_item_slot_2, post, sourceKey, "slot_1", "");
        }
        watchedProgressView.showProgressIfNeeded(post);

        // Play takes priority. A post the user can play now shows only play, a post playable for
        // premiere shows only upsell, and any other post hides both. Each branch sets both
        // buttons, so a recycled row never keeps the previous post's buttons.
        if (Util.isPostPlayableForCurrentUserState(post, authEntitlements)) {
            playBtn.setVisibility(View.VISIBLE);
            upsellBtn.setVisibility(View.GONE);
        } else if (Util.isPostPlayableForPremiere(post)) {
            upsellBtn.setVisibility(View.VISIBLE);
            playBtn.setVisibility(View.GONE);
        } else {
            playBtn.setVisibility(View.GONE);
            upsellBtn.setVisibility(View.GONE);
        }

        // Listeners are set again on each bind, so a recycled row calls back with the post it
        // currently shows.
        itemView.setOnClickListener(view -> onItemClicked(callback, post, view));

        playBtn.setOnClickListener(view -> onPlayClicked(callback, post, view));

        bindExtras(post, callback);
    }

    /**
     * Row taps are ignored while the holder has no adapter position. The static play handler does
     * no such check.
     */
    private void onItemClicked(BaseViewCallback callback, Post post, View view) {
        if (callback != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
            ((EpisodeClickListener) callback).onEpisodeClicked(post);
        }
    }

    private static void onPlayClicked(BaseViewCallback callback, Post post, View view) {
        if (callback != null) {
            ((EpisodeClickListener) callback).onEpisodeClicked(post);
        }
    }

    /**
     * bind calls this last, after the buttons and listeners are set. DownloadEpisodesViewHolder
     * overrides it to wire the download button.
     */
    void bindExtras(Post post, BaseViewCallback callback) {
        // empty here
    }


}
