/*
 * Shows a horizontal-style list of extra posts for the content detail screen, each row with a
 * thumbnail and a title. Rows are inflated and bound per position, the title and any additional
 * info are delegated to a screen adapter from the UI adapters provider, and taps are forwarded to
 * an ExtrasClickedListener with the tapped Post. setData and setSectionTitle feed the state that
 * onBindViewHolder reads.
 */
package com.meltanix.mobile.ui.screens.content_detail;

import android.graphics.Color;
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
import com.meltanix.mobile.MobileAppClass;
import com.meltanix.mobile.R;
import com.meltanix.mobile.ui.basecomponents.uiadapters.ContentDetailsScreenAdapter;

import java.util.ArrayList;
import java.util.List;

public class ContentDetailExtrasAdapter extends RecyclerView.Adapter<ContentDetailExtrasAdapter.ViewHolder> {

    /**
     * Owned copy of the caller's list; setData replaces its contents rather than keeping the
     * caller's reference.
     */
    private List<Post> posts = new ArrayList<>();
    private ExtrasClickedListener clickListener;
    private ContentDetailsScreenAdapter screenAdapter;
    /**
     * Passed to the screen adapter on every bind; the empty default means rows bound before
     * setSectionTitle get an empty section title.
     */
    private String sectionTitle = "";

    public ContentDetailExtrasAdapter(ExtrasClickedListener clickListener) {
        this.clickListener = clickListener;
        // Resolved once per adapter, so every row uses the same screen adapter instance.
        this.screenAdapter = MobileAppClass.Companion.getUiAdaptersProvider().provideContentDetailsScreenAdapter();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_mobile_content_extra, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Post current = posts.get(position);

        loadThumbnail(current, holder.ivExtraThumb);
        // The text color string is read from config and parsed on every bind; Color.parseColor
        // throws on a string it cannot parse, which would fail the bind.
        holder.tvExtraTitle.setTextColor(Color.parseColor(AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getPrimaryTextColor()));
        screenAdapter.bindExtraTitle(holder.tvExtraTitle, current, sectionTitle);
        // The listener reads the holder's position at click time instead of capturing position, so
        // a row that moved after binding still maps to its current post.
        holder.itemView.setOnClickListener(v -> onItemClicked(holder, v));
        screenAdapter.bindAdditionalExtrasInfo(holder.itemView, current, sectionTitle);
    }

    private void onItemClicked(ViewHolder holder, View v) {
        if (clickListener != null) {
            // getAdapterPosition returns NO_POSITION (-1) while the holder is detached or
            // mid-update; such a click is ignored.
            int position = holder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                clickListener.onExtrasClicked(posts.get(position));
            }
        }
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    public void setData(List<Post> posts) {
        // Clearing then adding copies the elements, so later edits to the caller's list do not
        // change what the adapter shows.
        this.posts.clear();
        this.posts.addAll(posts);

        // Full refresh: every visible row is rebound, which also picks up a section title set
        // beforehand.
        notifyDataSetChanged();
    }

    private void loadThumbnail(Post post, ImageView ivBackground) {
        ImageExtentionsKt.loadImage(ivBackground, Util.getImageWideUrl(post.getImages(), true), 5);
    }

    /**
     * No notify here; the title only reaches rows on their next bind, so set it before setData to
     * have it applied to all rows.
     */
    void setSectionTitle(String title) {
        sectionTitle = title;
    }

    public interface ExtrasClickedListener {
        void onExtrasClicked(Post post);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_thumb)
        ImageView ivExtraThumb;

        @BindView(R.id.tv_extra_title)
        TextView tvExtraTitle;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            // Butter Knife fills ivExtraThumb and tvExtraTitle here via the generated ViewBinding
            // class.
            ButterKnife.bind(this, itemView);
        }
    }
}
