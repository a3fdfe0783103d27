/*
 * Callback for starting an SSO or REST login before playback of a post.
 */
package com.dravetec.core.adobe;

import android.os.Bundle;

import com.dravetec.core.model.amcn.feeds.schema.Post;

public interface PrePlaybackDelegate {

    void ssoLogin(Post post, Bundle bundle);

    void restLogin(Post post, Bundle bundle);
}
