/*
 * Shows the TV-provider account row, deriving signed-in state from a post type of "sign_out"
 * (ignoring case) and passive logout from AdobeHelper. bind recomputes both flags, and the auth
 * click later reads them to choose between the sign-out and sign-in callbacks. The provider logo
 * appears and the title's bottom padding drops to zero only while signed in.
 */
package com.meltanix.mobile.ui.screens.settings;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravetec.core.adobe.AdobeHelper;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.utils.Util;
import com.meltanix.mobile.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class MvpdAccountViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.tv_mvpd_title)
    TextView mvpdTitleTextView;

    @BindView(R.id.img_mvpd_logo)
    ImageView mvpdLogoImageView;

    @BindView(R.id.tv_mvpd_auth)
    TextView mvpdAuthTextView;

    private MvpdAccountCallback callback;

    /**
     * Both flags are refreshed by every bind and read by mvpdAuthClick, so a click uses the state
     * from the last bind.
     */
    private boolean mvpdSignedIn;
    private boolean passivelyLoggedOut;

    public MvpdAccountViewHolder(View itemView, MvpdAccountCallback callback) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        this.callback = callback;
    }

    @OnClick(R.id.tv_mvpd_auth)
    void mvpdAuthClick() {
        // Sign-out fires only when signed in and not passively logged out; signed in but passively
        // logged out, or not signed in, both lead to sign-in.
        if (mvpdSignedIn && !passivelyLoggedOut) {
            callback.onMvpdSignOutClick();
        } else {
            callback.onMvpdSignInClick();
        }
    }

    public void bind(Post post) {
        mvpdSignedIn = post.getPostType().equalsIgnoreCase("sign_out");
        passivelyLoggedOut = AdobeHelper.isUserPassivelyLoggedOut();

        mvpdLogoImageView.setVisibility(mvpdSignedIn ? View.VISIBLE : View.GONE);
        if (mvpdSignedIn) {
            // The logo URL comes from AdobeHelper, not from the post.
            loadImage(mvpdLogoImageView, AdobeHelper.getMvpdLogoUrl());
        }

        // Bottom padding is zero when signed in, letting the logo follow directly; otherwise it
        // uses the account_mvpd_title_spacing dimension.
        mvpdTitleTextView.setPadding(0, 0, 0,
                mvpdSignedIn ?
                        0 : mvpdTitleTextView.getContext().getResources().getDimensionPixelSize(R.dimen.account_mvpd_title_spacing));
        Util.setTextValue(mvpdTitleTextView, post, "layout_page", "slot_1", "");

        // Passive logout overrides the slot_2 text with the upper-cased sign_in string, matching
        // the sign-in action the click will take.
        if (passivelyLoggedOut) {
            mvpdAuthTextView.setText(mvpdAuthTextView.getContext().getString(R.string.sign_in).toUpperCase());
        } else {
            Util.setTextValue(mvpdAuthTextView, post, "layout_page", "slot_2", "");
        }
    }

    private void loadImage(ImageView imageView, String url) {
        Glide.with(imageView.getContext())
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    public interface MvpdAccountCallback {
        void onMvpdSignInClick();

        void onMvpdSignOutClick();
    }
}
