/*
 * Shows a vertical list of posts, each row with an image and a title, and passes taps back to a
 * listener. setData replaces the held list and redraws every row. setSourceKey picks the layout
 * key that Util.setTextValue uses to fill the title from the post's "slot_3" value. Each bind
 * loads the image, colours the title with the configured primary text colour and sets a click
 * listener. The image URL depends on the screen qualifier and the orientation, and the listener
 * looks up the post at the holder's current position.
 */
package com.meltanix.mobile.ui.screens.shorts;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dravetec.core.AppClass;
import com.dravetec.core.extensions.ImageExtentionsKt;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.utils.Util;
import com.meltanix.mobile.R;
import com.meltanix.mobile.ui.utils.MobileUtils;
import com.meltanix.mobile.ui.utils.ScreenQualifier;

import java.util.ArrayList;
import java.util.List;

public class ShortsMobileAdapter extends RecyclerView.Adapter<ShortsMobileAdapter.ViewHolder> {

    private final ScreenQualifier screenQualifier;
    /**
     * The adapter owns this list, and setData fills it with the caller's items instead of keeping
     * the caller's list object.
     */
    private List<Post> posts = new ArrayList<>();

    /**
     * This stays null until setSourceKey is called. The fragment sets it before it starts loading
     * posts.
     */
    private String sourceKey;

    private ShortClickListener clickListener;

    public ShortsMobileAdapter(Context context,
                               ShortClickListener clickListener) {
        screenQualifier = MobileUtils.getScreenQualifier(context);
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public ShortsMobileAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mobile_short, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ShortsMobileAdapter.ViewHolder holder, int position) {
        Post post = posts.get(position);

        loadPostImage(holder.ivImage, post);

        holder.tvShortName.setTextColor(
                Color.parseColor(AppClass.getConfig()
                        .getNetwork()
                        .getNetworkBranding()
                        .getApplicationTextColors()
                        .getPrimaryTextColor()));

        Util.setTextValue(holder.tvShortName,
                post,
                sourceKey,
                "slot_3",
                "");

        // The position is read when the click happens rather than taken from the bind call, so a
        // row that has moved after insertions or removals still reports its current post.
        // NO_POSITION, which a row has while it is removed or not yet laid out, is ignored.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int adapterPosition = holder.getAdapterPosition();
                if (clickListener != null && adapterPosition != RecyclerView.NO_POSITION){
                    clickListener.onShortClicked(posts.get(adapterPosition));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    private void loadPostImage(ImageView imageView, Post post) {
        ImageExtentionsKt.loadImage(imageView, getPostImageUrl(post, imageView.getContext()), 5);
    }

    /**
     * The DEFAULT qualifier prefers the standard image and falls back to the wide image with flag
     * true when the standard URL is empty. Other qualifiers take the ultra-wide image in landscape
     * and the wide image with flag false in portrait.
     */
    private String getPostImageUrl(Post post, Context context) {
        String postImageUrl;
        if (MobileUtils.getScreenQualifier(context).equals(ScreenQualifier.DEFAULT)) {
            postImageUrl = Util.getStandardImageUrl(post.getImages());
            if (TextUtils.isEmpty(postImageUrl)) {
                postImageUrl = Util.getImageWideUrl(post.getImages(), true);
            }
        } else {
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                postImageUrl = Util.getImageUltraWideUrl(post.getImages());
            } else {
                postImageUrl = Util.getImageWideUrl(post.getImages(), false);
            }
        }
        return postImageUrl;
    }

    /**
     * notifyDataSetChanged rebinds every visible row. A null argument would make addAll throw
     * after the old items were already cleared.
     */
    public void setData(List<Post> posts) {
        this.posts.clear();
        this.posts.addAll(posts);
        notifyDataSetChanged();
    }

    void setSourceKey(String sourceKey) {
        this.sourceKey = sourceKey;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_image)
        ImageView ivImage;
        @BindView(com.wetv.WEtviPhoneApp.R.id.tv_short_name)
        TextView tvShortName;

        ViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }
    }

    public interface ShortClickListener {
        void onShortClicked(Post post);
    }
}
