/*
 * Base for screens that are set up in onCreate, tracked while resumed, and told by subclasses how
 * to navigate. onCreate injects appFragmentManager through the application's data component and
 * reads a Post from the launching intent's "SELECTED_POST" extra. A network-state receiver is
 * registered in onResume and unregistered in onPause. The public navigateToActivity overloads fill
 * in the list name and null args, then end in the protected three-argument form that subclasses
 * implement.
 */
package com.dravetec.core.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dravetec.core.AppClass;
import com.dravetec.core.NetworkStateReceiver;
import com.dravetec.core.model.amcn.feeds.schema.Manifest;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.model.amcn.feeds.schema.config.Config;
import com.dravetec.core.ui.base.CoreBaseActivity;
import com.dravetec.core.utils.AppFragmentManager;

import javax.inject.Inject;

public abstract class BaseActivity extends CoreBaseActivity {
    /**
     * Set during onCreate by the data component and null before that, so subclasses should not
     * read it earlier.
     */
    @Inject
    AppFragmentManager appFragmentManager;

    /**
     * Stays null when the launching intent has no extras or no "SELECTED_POST" entry.
     */
    private Post selectedPost;

    /**
     * One instance is kept so that the object registered in onResume is the same one unregistered
     * in onPause.
     */
    private NetworkStateReceiver networkStateReceiver;

    protected AppFragmentManager getAppFragmentManager() {
        return appFragmentManager;
    }

    public abstract void initNavigationMenu(@NonNull final Manifest.Module module);
    public abstract void onConfigLoaded(@NonNull final Config config);

    public abstract Intent getIntentForPost(@Nullable Post item, @Nullable String listName);
    public abstract Intent getIntentForPost(@Nullable Post item, @Nullable String listName, @Nullable Bundle bundle);

    public abstract void navigateToActivity(Post post, String listName, Bundle args, boolean isNavigate);

    protected abstract void navigateToActivity(@Nullable Post item, String manifestType, @Nullable Bundle args);
    protected abstract BaseFragment getMainFragment(@Nullable Post selectedPost);
    protected abstract int getContainerId();


    /**
     * Only the fragment currently in the getContainerId() container is removed; if the container
     * is empty nothing happens.
     */
    protected void removeCurrentFragment() {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(getContainerId());
        if (null != currentFragment) {
            getSupportFragmentManager().beginTransaction().remove(currentFragment).commit();
        }
    }

    /**
     * post must be non-null because its post type is read and used as the list name.
     */
    public void navigateToActivity(Post post) {
        navigateToActivity(post, post.getPostType());
    }

    /**
     * Passes null args to the protected three-argument navigateToActivity.
     */
    public void navigateToActivity(Post post, String listName) {
        navigateToActivity(post, listName, null);
    }

    public void startActivityForIntent(Intent intent) {
        startActivity(intent);
    }


    private void initNetworkStateReceiver() {
        if (networkStateReceiver == null) {
            networkStateReceiver = new NetworkStateReceiver();
        }
    }

    public abstract BaseFragment getCurrentFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // After the superclass setup, the next statement injects this activity; its cast assumes
        // the application object is an AppClass.
        super.onCreate(savedInstanceState);

        ((AppClass) getApplication()).getDataComponent().inject(this);

        // Both the intent and its extras are checked; the stored value is cast to Post.
        if (getIntent() != null &&  getIntent().getExtras() != null) {
            selectedPost = (Post) getIntent().getExtras().getSerializable("SELECTED_POST");
        }

        // The receiver must exist before the first onResume registers it.
        initNetworkStateReceiver();
    }

    protected Post getSelectedPost() {
        return selectedPost;
    }

    @Override
    protected void onPause() {
        // Unregistering here balances the registerReceiver call in onResume, so each resume and
        // pause cycle registers the receiver once.
        unregisterReceiver(networkStateReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listens only for the connectivity-change broadcast action.
        registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
