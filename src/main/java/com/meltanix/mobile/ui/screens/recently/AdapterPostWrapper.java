/*
 * Pairs a feed post with a mutable flag that records whether its continue-watching options are
 * open, so the flag stays with the item and not with the recycled row.
 */
package com.meltanix.mobile.ui.screens.recently;

import com.dravetec.core.model.amcn.feeds.schema.Post;

public class AdapterPostWrapper {
    private Post post;
    private boolean optionsShown;

    public AdapterPostWrapper(Post post, boolean optionsShown) {
        this.post = post;
        this.optionsShown = optionsShown;
    }

    public Post getPost() {
        return post;
    }

    public boolean isOptionsShown() {
        return optionsShown;
    }

    public void setOptionsShown(boolean optionsShown) {
        this.optionsShown = optionsShown;
    }
}
