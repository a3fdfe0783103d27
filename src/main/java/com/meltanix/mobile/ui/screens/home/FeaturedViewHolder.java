/*
 * Binds one featured hero post to its row: a background image chosen by screen size, orientation
 * and channel settings, an optional show logo, label colors, and play and details buttons. bind
 * runs these steps in a fixed order. Then, only on a tabbed home page, it overlays the upsell
 * flag, the upsell banner and a premiere badge, which depend on the premier status read when the
 * holder was created. Every click goes to the callback passed to bind, which must be a
 * FeaturedHeroListener. The constructor flags for compact layout, details button and upsell banner
 * stay fixed for the holder's life.
 */
package com.meltanix.mobile.ui.screens.home;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dravetec.core.AppClass;
import com.dravetec.core.adobe.AdobeHelper;
import com.dravetec.core.extensions.ImageExtentionsKt;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.model.auth.AuthEntitlements;
import com.dravetec.core.ui.fonts.CustomTextView;
import com.dravetec.core.ui.fonts.FontCache;
import com.dravetec.core.utils.Util;
import com.meltanix.mobile.MobileAppClass;
import com.meltanix.mobile.R;
import com.meltanix.mobile.ui.basecomponents.uiadapters.ColorsAdapter;
import com.meltanix.mobile.ui.basecomponents.uiadapters.HomeScreenAdapter;
import com.meltanix.mobile.ui.screens.home.swimLane.BaseListViewHolder;
import com.meltanix.mobile.ui.screens.home.swimLane.BaseViewCallback;
import com.meltanix.mobile.ui.utils.MobileUtils;
import com.meltanix.mobile.ui.utils.ScreenQualifier;

public class FeaturedViewHolder extends BaseListViewHolder {

    private ImageView backgroundImage;
    private ImageView logoImage;
    public TextView tvSlot1;
    public TextView availabilityInfo;
    public TextView tvSlot2;
    private ConstraintLayout upsellLayout;
    private TextView premiereBadge;
    private CustomTextView upsellTitle;
    private TextView playEpisodeButton;
    private TextView showDetailsButton;
    /**
     * Read once from AdobeHelper at construction, so a later change of premier status only shows
     * in new holders.
     */
    private boolean premierUser;
    private boolean showDetails;
    private boolean compact;
    private boolean upsellEnabled;
    private String screenName;
    private HomeScreenAdapter homeScreenAdapter;
    private ColorsAdapter colorsAdapter;

    public FeaturedViewHolder(View view, String screenName, boolean upsellEnabled, boolean compact, boolean showDetails) {
        super(view);
        // Views absent from the layout come back null; only the play and details buttons are
        // null-checked before use.
        backgroundImage = view.findViewById(R.id.itemBackground);
        logoImage = view.findViewById(R.id.itemLogo);
        tvSlot1 = view.findViewById(R.id.tvSlot1);
        availabilityInfo = view.findViewById(R.id.availability_info);
        tvSlot2 = view.findViewById(R.id.tvSlot2);
        upsellLayout = view.findViewById(R.id.amc_upsell);
        premiereBadge = view.findViewById(R.id.tv_premiere_badge);
        upsellTitle = view.findViewById(R.id.tv_upsell_title);
        playEpisodeButton = view.findViewById(R.id.tv_play_episode);
        showDetailsButton = view.findViewById(R.id.tv_show_details);
        premierUser = AdobeHelper.isPremierUser();
        this.upsellEnabled = upsellEnabled;
        this.screenName = screenName;
        this.showDetails = showDetails;
        this.compact = compact;
        homeScreenAdapter = MobileAppClass.Companion.getUiAdaptersProvider().provideHomeScreenAdapter();
        colorsAdapter = MobileAppClass.Companion.getUiAdaptersProvider().provideColorsAdapter();
    }

    @Override
    public void bind(Post post, AuthEntitlements entitlements, BaseViewCallback callback) {
        loadBackground(post, backgroundImage);
        loadLogo(post, logoImage);
        colorsAdapter.setFeaturedLabelsColors(tvSlot1, availabilityInfo, tvSlot2);
        // Runs before the tabbed-home branch, so in that branch the visibility, size, typeface and
        // text that bindUpsellFlag gives tvSlot1 are applied last.
        homeScreenAdapter.setFeaturedHeroItem(this, post, screenName);
        updateButtonVisibility(post, compact, showDetails);
        bindClickListeners(callback, post);

        if (AppClass.getChannelConfiguration().shouldUseTabbedHomePage()) {
            // The order matters: bindPremiereBadge can hide the banner that bindUpsellTitle just
            // showed, so for a premier user the badge wins.
            bindUpsellFlag(post);
            bindUpsellTitle(post);
            bindPremiereBadge(post);
            upsellLayout.setOnClickListener(v -> dispatchUpsellClick(callback, post, v));
        }
    }

    /**
     * The callback is cast to FeaturedHeroListener at click time. A callback of another
     * BaseViewCallback type throws ClassCastException then, and a null one does nothing.
     */
    private static void dispatchUpsellClick(BaseViewCallback callback, Post post, View v) {
        if (callback != null) {
            ((FeaturedHeroListener) callback).onAmcUpsellClicked(post);
        }
    }

    private void bindClickListeners(BaseViewCallback callback, Post post) {
        // Listeners are replaced on each bind, so a recycled row reports the post it now shows. A
        // tap on the whole row reports onShowClicked with false; the details button reports it
        // with true.
        itemView.setOnClickListener(v -> dispatchItemClick(callback, post, v));
        if (playEpisodeButton != null && showDetailsButton != null) {
            playEpisodeButton.setOnClickListener(v -> dispatchPlayClick(callback, post, v));
            showDetailsButton.setOnClickListener(v -> dispatchDetailsClick(callback, post, v));
        }
    }

    private static void dispatchItemClick(BaseViewCallback callback, Post post, View v) {
        if (callback != null) {
            ((FeaturedHeroListener) callback).onShowClicked(post, false);
        }
    }

    private static void dispatchPlayClick(BaseViewCallback callback, Post post, View v) {
        if (callback != null) {
            ((FeaturedHeroListener) callback).onPlayEpisodeClicked(post);
        }
    }

    private static void dispatchDetailsClick(BaseViewCallback callback, Post post, View v) {
        if (callback != null) {
            ((FeaturedHeroListener) callback).onShowClicked(post, true);
        }
    }

    private void loadBackground(Post post, ImageView imageView) {
        Context context = imageView.getContext();
        String imageUrl = getImageUrl(post, context);
        ImageExtentionsKt.loadImage(imageView, imageUrl, getCornerRadius(context));
    }

    /**
     * Phone screens (the DEFAULT qualifier) use a radius of 2, and larger screens use 5.
     */
    private int getCornerRadius(Context context) {
        boolean phone = MobileUtils.getScreenQualifier(context).equals(ScreenQualifier.DEFAULT);
        return phone ? 2 : 5;
    }

    /**
     * Phones with premier status allowed try the long image, then the standard one; other phones
     * try standard, then portrait wide. Larger screens take ultra-wide in landscape and
     * non-portrait wide otherwise.
     */
    private String getImageUrl(Post post, Context context) {
        boolean phone = MobileUtils.getScreenQualifier(context).equals(ScreenQualifier.DEFAULT);
        String imageUrl;
        if (phone) {
            if (AppClass.getChannelConfiguration().isPremierStatusAllowed()) {
                imageUrl = Util.getLongImageUrl(post.getImages());
                if (TextUtils.isEmpty(imageUrl)) {
                    imageUrl = Util.getStandardImageUrl(post.getImages());
                }
            } else {
                imageUrl = Util.getStandardImageUrl(post.getImages());
                if (TextUtils.isEmpty(imageUrl)) {
                    boolean portrait = true;
                    imageUrl = Util.getImageWideUrl(post.getImages(), portrait);
                }
            }
        } else {
            Resources resources = context.getResources();
            imageUrl = resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                    ? Util.getImageUltraWideUrl(post.getImages()) :
                    Util.getImageWideUrl(post.getImages(), false);
        }
        return imageUrl;
    }

    private void loadLogo(Post post, ImageView imageView) {
        String logoUrl = getLogoUrl(post);
        // getLogoUrl never returns null, so the empty check covers every missing link. INVISIBLE
        // keeps the logo's space so the layout does not shift.
        if (logoUrl.isEmpty()) {
            imageView.setVisibility(View.INVISIBLE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            ImageExtentionsKt.loadImage(imageView, logoUrl, 1);
        }
    }

    /**
     * Walks the branding chain and returns the full logo URL, or an empty string when the post or
     * any link in the chain is null.
     */
    private String getLogoUrl(Post post) {
        if (post != null
                && post.getMeta() != null
                && post.getMeta().getAmcnFieldShowBranding() != null
                && post.getMeta().getAmcnFieldShowBranding().getLogo() != null
                && post.getMeta().getAmcnFieldShowBranding().getLogo().getFull() != null) {
            return post.getMeta().getAmcnFieldShowBranding().getLogo().getFull();
        }
        return "";
    }

    /**
     * Both buttons are optional in the layout; if either one is missing, neither visibility is
     * changed.
     */
    private void updateButtonVisibility(Post post, boolean compact, boolean showDetails) {
        if (playEpisodeButton != null && showDetailsButton != null) {
            // An episode id of "-1" means no episode, so the play button is hidden; a post without
            // metadata is treated the same way.
            boolean hasEpisodeId = post.getMeta() != null
                    && !"-1".equals(post.getMeta().getAmcnFieldRelationEpisodeId());
            // Only a compact holder can show play, and a null episode id counts as present. A
            // compact holder with a null id shows the button; one with -1 or no metadata hides it.
            playEpisodeButton.setVisibility(compact && hasEpisodeId ? View.VISIBLE : View.GONE);
            showDetailsButton.setVisibility(showDetails ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Applied on every bind, so a recycled row resets its text size and typeface; the size is 12
     * for compact and 9 otherwise.
     */
    private void bindUpsellFlag(Post post) {
        Resources resources = AppClass.get().getResources();
        tvSlot1.setTextSize(compact ? 12 : 9);
        tvSlot1.setTypeface(FontCache.getTypeface(resources.getString(R.string.general_heavy), AppClass.get()));

        // The flag shows only for a non-premier user with a non-empty upsell flag, and only the
        // non-compact style gets the flag background.
        if (!premierUser
                && (post.getMeta() != null && post.getMeta().getShowUpsell() != null)
                && (post.getMeta().getShowUpsell().getUpsellFlag() != null && !post.getMeta().getShowUpsell().getUpsellFlag().isEmpty())) {
            tvSlot1.setVisibility(View.VISIBLE);
            if (!compact) {
                tvSlot1.setBackgroundResource(R.drawable.content_flag_background);
            }
            tvSlot1.setText(post.getMeta().getShowUpsell().getUpsellFlag());
        } else {
            // Hidden rows also drop the flag background.
            tvSlot1.setBackgroundResource(android.R.color.transparent);
            tvSlot1.setVisibility(View.GONE);
        }
    }

    private void bindUpsellTitle(Post post) {
        // Cleared first, so a recycled row never keeps the previous post's banner text.
        upsellTitle.setText("");
        // The banner needs upsell enabled at construction and non-empty text in hero slot 6.
        if (upsellEnabled && post.getLabels() != null && post.getLabels().getLayoutHero() != null && !TextUtils.isEmpty(post.getLabels().getLayoutHero().getSlot6())) {
            upsellLayout.setVisibility(View.VISIBLE);
            upsellTitle.setText(post.getLabels().getLayoutHero().getSlot6());
        } else {
            upsellLayout.setVisibility(View.GONE);
        }
    }

    private void bindPremiereBadge(Post post) {
        // For a premier user, hero slot 6 text appears as a badge, and the upsell banner is hidden
        // in its place.
        if (premierUser && post.getLabels() != null && post.getLabels().getLayoutHero() != null && !TextUtils.isEmpty(post.getLabels().getLayoutHero().getSlot6())) {
            premiereBadge.setVisibility(View.VISIBLE);
            upsellLayout.setVisibility(View.GONE);
            premiereBadge.setText(post.getLabels().getLayoutHero().getSlot6());
        } else {
            premiereBadge.setVisibility(View.GONE);
        }
    }

    /**
     * Every click path in this holder casts its callback to this interface.
     */
    public interface FeaturedHeroListener extends BaseViewCallback {
        void onShowClicked(Post post, boolean fromDetailsButton);

        void onContinueWatchingItemClicked(Post post, boolean playEpisode);

        void onAmcUpsellClicked(Post post);

        void onPlayEpisodeClicked(Post post);
    }
}
