/*
 * Shows a list of Post items as rows with a thumbnail and a title in a RecyclerView. setData
 * replaces the adapter's own list by copying the given elements into it and then redraws every
 * row. Each bind loads the thumbnail, colours and fills the title, and installs a touch listener.
 * That listener turns a swipe down and a single tap into calls on the RelatedVideoClickListener
 * passed to the constructor, which may be null.
 */
package com.meltanix.mobile.ui.basecomponents.playback;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dravetec.core.AppClass;
import com.dravetec.core.extensions.ImageExtentionsKt;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.utils.Util;
import com.meltanix.mobile.R;
import com.meltanix.mobile.ui.utils.OnSwipeTouchListener;

import java.util.ArrayList;
import java.util.List;

public class RelatedVideosAdapter extends
        RecyclerView.Adapter<RelatedVideosAdapter.ViewHolder> {
    private List<Post> posts = new ArrayList<>();
    private RelatedVideoClickListener clickListener;

    public RelatedVideosAdapter(RelatedVideoClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_related_video, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder vh, int position) {
        final Post post = posts.get(position);
        loadThumbnail(post, vh.ivExtraThumb);

        // The colour is read from the app config on every bind; parseColor throws if the
        // configured string is not a colour it recognises.
        vh.tvExtraTitle.setTextColor(Color.parseColor(AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getPrimaryTextColor()));

        Util.setTextValue(vh.tvExtraTitle, post, "layout_video", "slot_1", "");

        // A new touch listener replaces the holder's previous one on each rebind; swipes and taps
        // both go through it instead of a click listener.
        vh.itemView.setOnTouchListener(new OnSwipeTouchListener(AppClass.get().getApplicationContext()) {
            @Override
            public void onSwipeDown() {
                if (null != clickListener) {
                    clickListener.onRelatedItemSwipeBottom();
                }
            }

            @Override
            public void onSingleTap() {
                // The position is read at tap time rather than taken from the bind call, since
                // items can shift after binding; NO_POSITION means the holder is no longer tied to
                // an item, and the tap is ignored.
                int position = vh.getAdapterPosition();
                if (null != clickListener && position != RecyclerView.NO_POSITION) {
                    clickListener.onRelatedVideoClicked(posts.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    public void setData(List<Post> posts) {
        this.posts.clear();
        // A null argument is treated as empty, so the adapter ends up with no items instead of
        // failing in addAll.
        if (null == posts) posts = new ArrayList<>();
        this.posts.addAll(posts);
        notifyDataSetChanged();
    }

    private void loadThumbnail(Post post, ImageView ivExtraThumb) {
        String url = Util.getImageWideUrl(post.getImages(), true);
        ImageExtentionsKt.loadImage(ivExtraThumb, url, 5);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_thumb)
        ImageView ivExtraThumb;
        @BindView(R.id.tv_extra_title)
        TextView tvExtraTitle;

        ViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }

    public interface RelatedVideoClickListener {
        void onRelatedVideoClicked(Post video);

        void onRelatedItemSwipeBottom();
    }
}
