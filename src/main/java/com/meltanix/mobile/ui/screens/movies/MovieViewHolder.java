/*
 * Row for a single movie Post. bind loads a wide image chosen by screen class and sets the title
 * from the "slot_1" field in the configured primary text color. It also makes the whole row
 * clickable so the movie is reported to the callback. A non-null callback passed to bind must be a
 * MovieClickListener, because the click handler casts it.
 */
package com.meltanix.mobile.ui.screens.movies;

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
import com.meltanix.mobile.R;
import com.meltanix.mobile.ui.screens.home.swimLane.BaseListViewHolder;
import com.meltanix.mobile.ui.screens.home.swimLane.BaseViewCallback;
import com.meltanix.mobile.ui.utils.ScreenQualifier;

public class MovieViewHolder extends BaseListViewHolder {

    /**
     * The click handler casts to this type, so passing any other non-null BaseViewCallback to bind
     * throws ClassCastException on the first click.
     */
    public interface MovieClickListener extends BaseViewCallback {

        void onMovieClicked(Post movie);
    }

    @BindView(R.id.iv_image)
    ImageView ivImage;

    @BindView(R.id.tv_movie_name)
    TextView tvMovieName;

    private String textFormat;
    private ScreenQualifier screenQualifier;

    public MovieViewHolder(View itemView, String textFormat, ScreenQualifier screenQualifier) {
        super(itemView);
        this.textFormat = textFormat;
        this.screenQualifier = screenQualifier;
    }

    @Override
    public void bind(final Post data, AuthEntitlements entitlementsData, final BaseViewCallback callback) {

        loadWideImage(ivImage, data);

        // Color.parseColor throws IllegalArgumentException if the configured primary text color
        // string is not a valid color.
        tvMovieName.setTextColor(Color.parseColor(AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getPrimaryTextColor()));
        Util.setTextValue(tvMovieName, data, textFormat, "slot_1", "");

        itemView.setClickable(true);
        // The lambda captures this call's data, so a recycled holder always reports the post from
        // its most recent bind.
        itemView.setOnClickListener(v -> notifyMovieClicked(callback, data, v));


    }

    private static void notifyMovieClicked(BaseViewCallback callback, Post data, View v) {
        // A null callback turns the click into a no-op.
        if (callback != null) {
            ((MovieClickListener) callback).onMovieClicked(data);
        }
    }

    private void loadWideImage(ImageView ivImage, Post data) {
        // The only difference between the branches is the boolean given to getImageWideUrl: false
        // for SW_600 tablets, true otherwise. The value 5 is passed to loadImage in both.
        if(screenQualifier == ScreenQualifier.SW_600){ // tablet
            ImageExtentionsKt.loadImage(ivImage,  Util.getImageWideUrl(data.getImages(), false), 5);
        } else { //mobile
            ImageExtentionsKt.loadImage(ivImage,  Util.getImageWideUrl(data.getImages(), true), 5);
        }
    }
}
