/*
 * Base holder for list rows: it binds annotated views at construction, and subclasses fill the row
 * from a post, entitlements and a callback.
 */
package com.meltanix.mobile.ui.screens.home.swimLane;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.model.auth.AuthEntitlements;

public abstract class BaseListViewHolder extends RecyclerView.ViewHolder {

    public BaseListViewHolder(View itemView) {
        super(itemView);
        // Runs in the constructor so that subclass view fields are set before any bind call uses
        // them.
        ButterKnife.bind(this, itemView);
    }

    public abstract void bind(Post item, AuthEntitlements entitlements, BaseViewCallback callback);

}
