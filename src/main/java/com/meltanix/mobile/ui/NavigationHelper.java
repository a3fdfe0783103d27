/*
 * Contract for turning a feed post, optionally with an explicit type and extra arguments, into an
 * Intent for its screen.
 */
package com.meltanix.mobile.ui;

import android.content.Intent;
import android.os.Bundle;

import com.dravetec.core.model.amcn.feeds.schema.Post;

public interface NavigationHelper {

    public Intent getIntentForPost(Post post, String postType);
    public Intent getIntentForPost(Post post, String postType, Bundle args);
    public Intent getIntentForPost(Post post);
}
