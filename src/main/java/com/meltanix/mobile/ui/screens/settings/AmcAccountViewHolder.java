/*
 * Renders an account card from a Post, choosing between a premiere layout and a non-premiere
 * layout with join, learn-more and sign-in prompts. Callers set the four flags through the setters
 * before calling bind, which reads them; the flags persist on the recycled holder until set again.
 * Texts come from the post's layout_page slots, the premiere banner is loaded with Glide in every
 * case, and taps on join, learn more and sign in are forwarded to the callback.
 */
package com.meltanix.mobile.ui.screens.settings;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.utils.Util;
import com.meltanix.mobile.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class AmcAccountViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.root)
    ConstraintLayout root;
    @BindView(R.id.tv_join_today)
    TextView joinTextView;
    @BindView(R.id.tv_learn_more)
    TextView learnMoreTextView;
    @BindView(R.id.tv_have_an_account)
    TextView haveAccountTextView;
    @BindView(R.id.tv_sign_in)
    TextView signInTextView;
    @BindView(R.id.tv_subs_info)
    TextView subsInfoTextView;
    @BindView(R.id.image_premiere_image)
    ImageView premiereImageView;

    /**
     * Invoked directly by the click methods with no null check, so the constructor must receive a
     * non-null callback.
     */
    private AmcAccountCallback callback;

    private boolean needHideSignInButton;
    private boolean needHideJoinButton;
    private boolean amcSignedIn;
    private boolean amcPremiere;

    public AmcAccountViewHolder(View itemView, AmcAccountCallback callback) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        this.callback = callback;
    }

    @OnClick(R.id.tv_sign_in)
    void signInClick() {
        callback.onAmcSignInClick();
    }

    @OnClick(R.id.tv_learn_more)
    void learnMoreClick() {
        callback.onLearnMoreClick();
    }

    @OnClick(R.id.tv_join_today)
    void joinClick() {
        callback.onJoinClick();
    }

    public void bind(Post post) {
        // The banner is loaded before the branch, so both layouts show it.
        bindPremiereBanner(post);

        if (amcPremiere) {
            bindPremiere(post);
        } else {
            // Passes the field's own value; bindNonPremiere reads its parameter rather than the
            // field.
            bindNonPremiere(needHideSignInButton, post);
        }
    }

    private void bindPremiere(Post post) {
        // Premiere hides every action text and uses slot_2 for the subscription info, whereas the
        // non-premiere path uses slot_1.
        root.setBackgroundResource(R.drawable.yellow_gradient);
        learnMoreTextView.setVisibility(View.GONE);
        joinTextView.setVisibility(View.GONE);
        haveAccountTextView.setVisibility(View.GONE);
        signInTextView.setVisibility(View.GONE);
        Util.setTextValue(subsInfoTextView, post, "layout_page", "slot_2", "");
    }

    private void bindNonPremiere(boolean needHideSignInButton, Post post) {
        bindSubsInfo(post);

        // The sign-in prompt hides when the user is already signed in or the caller asked to hide
        // it; only when both are false is it shown.
        if (amcSignedIn || needHideSignInButton)
            hideSignInPrompt();
        else {
            showSignInPrompt();
        }

        // Background and visibilities are reset on every non-premiere bind, because a recycled
        // holder may still carry the premiere state that hid these views.
        root.setBackgroundResource(R.drawable.gray_gradient);
        learnMoreTextView.setVisibility(View.VISIBLE);
        joinTextView.setVisibility(needHideJoinButton ? View.GONE : View.VISIBLE);
    }

    private void bindPremiereBanner(Post post) {
        String premiereBannerHd = "";
        // Walks the nested image fields one level at a time; any missing level leaves the URL as
        // an empty string.
        if (post.getImages() != null
                && post.getImages().getAmcnFieldPageBranding() != null
                && post.getImages().getAmcnFieldPageBranding().getPremiereBannerHd() != null
                && post.getImages().getAmcnFieldPageBranding().getPremiereBannerHd().getFull() != null) {
            premiereBannerHd = post.getImages().getAmcnFieldPageBranding().getPremiereBannerHd().getFull();
        }

        loadImage(premiereImageView, premiereBannerHd);
    }

    private void hideSignInPrompt() {
        haveAccountTextView.setVisibility(View.GONE);
        signInTextView.setVisibility(View.GONE);
    }

    private void showSignInPrompt() {
        haveAccountTextView.setVisibility(View.VISIBLE);
        signInTextView.setVisibility(View.VISIBLE);
    }

    private void loadImage(ImageView imageView, String url) {
        // DiskCacheStrategy.ALL tells Glide to cache both the original download and the resized
        // result on disk.
        Glide.with(imageView.getContext())
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    /**
     * Maps layout_page slots 1 to 5 onto subscription info, join, learn more, have-account and
     * sign-in texts in that order.
     */
    private void bindSubsInfo(Post post) {
        Util.setTextValue(subsInfoTextView, post, "layout_page", "slot_1", "");
        Util.setTextValue(joinTextView, post, "layout_page", "slot_2", "");
        Util.setTextValue(learnMoreTextView, post, "layout_page", "slot_3", "");
        Util.setTextValue(haveAccountTextView, post, "layout_page", "slot_4", "");
        Util.setTextValue(signInTextView, post, "layout_page", "slot_5", "");
    }

    /**
     * The setters only store flags; the view changes on the next bind.
     */
    public void setAmcSignedIn(boolean amcSignedIn) {
        this.amcSignedIn = amcSignedIn;
    }

    public void setAmcPremiere(boolean premiere) {
        this.amcPremiere = premiere;
    }

    public void setNeedHideSignInButton(boolean needHideSignInButton) {
        this.needHideSignInButton = needHideSignInButton;
    }

    public void setNeedHideJoinButton(boolean needHideJoinButton) {
        this.needHideJoinButton = needHideJoinButton;
    }

    public interface AmcAccountCallback {
        void onJoinClick();

        void onAmcSignInClick();

        void onLearnMoreClick();
    }
}
