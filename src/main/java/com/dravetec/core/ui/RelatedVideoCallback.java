/*
 * Single-method callback that receives the Post of a clicked item.
 */
package com.dravetec.core.ui;

import com.dravetec.core.model.amcn.feeds.schema.Post;

public interface RelatedVideoCallback {
    void onItemClick(Post item);
}
