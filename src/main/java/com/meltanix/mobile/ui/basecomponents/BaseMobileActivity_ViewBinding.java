/*
 * Binds the views of a BaseMobileActivity layout to the activity's fields with ButterKnife
 * lookups, and wires click and text listeners that forward to the activity's handler methods. The
 * constructor looks up every id under one root view and fails with the given description if a
 * required view is missing or has the wrong type. It keeps its own references to each view that
 * got a listener, so unbind can detach exactly those listeners. unbind then nulls every field it
 * set, and a second unbind throws.
 */
package com.meltanix.mobile.ui.basecomponents;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravetec.core.ui.fonts.CustomTextView;
import com.meltanix.mobile.R;
import com.meltanix.mobile.ui.ChromeCastButton;
import com.meltanix.mobile.ui.basecomponents.chromecast.chromecastui.minicontrols.CastMiniMobileControls;
import com.meltanix.mobile.ui.screens.downloads.controls.DownloadsMiniControlsView;
import com.meltanix.mobile.ui.utils.AmcPremierUpsell;
import com.google.android.material.navigation.NavigationView;

public class BaseMobileActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, and that null is the marker that makes a repeated unbind throw.
     */
    private BaseMobileActivity activity;
    /**
     * Views that received listeners, kept only so unbind can detach the listeners from the same
     * views.
     */
    private View mvpdLogoView;
    private View searchView;
    /**
     * The one watcher instance added to the search field, stored because removeTextChangedListener
     * needs that same instance.
     */
    private TextWatcher searchTextWatcher;
    private View clearButtonView;
    private View signInView;
    private View tvSignInView;

    public BaseMobileActivity_ViewBinding(BaseMobileActivity activity) {
        // Uses the window's decor view as the root, so ids are looked up across the activity's
        // whole window content.
        this(activity, activity.getWindow().getDecorView());
    }

    public BaseMobileActivity_ViewBinding(final BaseMobileActivity activity, View view) {
        this.activity = activity;

        activity.loadingFragment = Utils.findRequiredViewAsType(view, R.id.loadingFragment, "field 'loadingFragment'", RelativeLayout.class);
        activity.channelLogo = Utils.findRequiredViewAsType(view, com.wetv.WEtviPhoneApp.R.id.channelLogo, "field 'channelLogo'", ImageView.class);
        activity.navChannelLogo = Utils.findRequiredViewAsType(view, R.id.navChannelLogo, "field 'navChannelLogo'", ImageView.class);
        // Looked up first as a plain View because it needs both a typed field and a click
        // listener; the description string ends up in the failure message.
        View view1 = Utils.findRequiredView(view, R.id.mvpdLogo, "field 'mvpdLogo' and method 'onMvpdLogoClicked'");
        activity.mvpdLogo = Utils.castView(view1, R.id.mvpdLogo, "field 'mvpdLogo'", ImageView.class);
        this.mvpdLogoView = view1;
        // The debouncing listener drops rapid repeated clicks before doClick forwards to the
        // activity.
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                activity.onMvpdLogoClicked();
            }
        });
        activity.castToDevice = Utils.findRequiredViewAsType(view, R.id.castToDevice, "field 'castToDevice'", ChromeCastButton.class);
        activity.toolbar = Utils.findRequiredViewAsType(view, com.wetv.WEtviPhoneApp.R.id.toolbar, "field 'toolbar'", Toolbar.class);
        activity.drawer = Utils.findRequiredViewAsType(view, R.id.drawer_layout, "field 'drawer'", DrawerLayout.class);
        activity.toolbarLayout = Utils.findRequiredViewAsType(view, R.id.toolbarLayout, "field 'toolbarLayout'", ConstraintLayout.class);
        activity.navigationView = Utils.findRequiredViewAsType(view, R.id.nav_view, "field 'navigationView'", NavigationView.class);
        activity.rvMenuList = Utils.findRequiredViewAsType(view, R.id.rvMenuList, "field 'rvMenuList'", RecyclerView.class);
        // The search field gets two handlers: a tap opens the search screen, and every text edit
        // is forwarded.
        View view2 = Utils.findRequiredView(view, R.id.etSearch, "field 'etSearch', method 'openSearchScreen', and method 'searchFieldChanged'");
        activity.etSearch = Utils.castView(view2, R.id.etSearch, "field 'etSearch'", EditText.class);
        this.searchView = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                activity.openSearchScreen();
            }
        });
        // Only afterTextChanged forwards anything; the other two callbacks are left empty.
        this.searchTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                activity.searchFieldChanged(editable);
            }
        };
        ((TextView) view2).addTextChangedListener(this.searchTextWatcher);
        View view3 = Utils.findRequiredView(view, R.id.btn_clear, "field 'clearButton' and method 'clearClick'");
        activity.clearButton = Utils.castView(view3, R.id.btn_clear, "field 'clearButton'", Button.class);
        this.clearButtonView = view3;
        view3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                activity.clearClick();
            }
        });
        activity.ibSearch = Utils.findRequiredViewAsType(view, R.id.ib_search, "field 'ibSearch'", ImageButton.class);
        // Two different sign-in views both route to onSignInClicked, each with its own listener
        // and stored reference, so both must be detached in unbind.
        View view4 = Utils.findRequiredView(view, R.id.sign_in, "field 'signInButton' and method 'onSignInClicked'");
        activity.signInButton = Utils.castView(view4, R.id.sign_in, "field 'signInButton'", TextView.class);
        this.signInView = view4;
        view4.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                activity.onSignInClicked();
            }
        });
        View view5 = Utils.findRequiredView(view, R.id.tv_sign_in, "field 'tvNavigationSignIn' and method 'onSignInClicked'");
        activity.tvNavigationSignIn = Utils.castView(view5, R.id.tv_sign_in, "field 'tvNavigationSignIn'", TextView.class);
        this.tvSignInView = view5;
        view5.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                activity.onSignInClicked();
            }
        });
        activity.tvNavigationSignInLabel = Utils.findRequiredViewAsType(view, R.id.tv_sign_in_label, "field 'tvNavigationSignInLabel'", CustomTextView.class);
        activity.mCastMiniMobileControls = Utils.findRequiredViewAsType(view, R.id.cast_mini_controller, "field 'mCastMiniMobileControls'", CastMiniMobileControls.class);
        activity.mDownloadsMiniControls = Utils.findRequiredViewAsType(view, R.id.downloads_mini_controller, "field 'mDownloadsMiniControls'", DownloadsMiniControlsView.class);
        activity.premierUpsell = Utils.findRequiredViewAsType(view, R.id.amc_premier_upsell, "field 'premierUpsell'", AmcPremierUpsell.class);
        activity.screen = Utils.findRequiredViewAsType(view, R.id.fragmentContainer, "field 'screen'", ViewGroup.class);
    }

    @Override
    public void unbind() {
        // Read into a local first so the null check and the clearing below work on one value.
        BaseMobileActivity activity = this.activity;
        if (activity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the fields are nulled, so any later unbind call hits the exception above.
        this.activity = null;

        // Every activity field assigned in the constructor is set back to null here, so the
        // activity no longer holds these views after unbinding.
        activity.loadingFragment = null;
        activity.channelLogo = null;
        activity.navChannelLogo = null;
        activity.mvpdLogo = null;
        activity.castToDevice = null;
        activity.toolbar = null;
        activity.drawer = null;
        activity.toolbarLayout = null;
        activity.navigationView = null;
        activity.rvMenuList = null;
        activity.etSearch = null;
        activity.clearButton = null;
        activity.ibSearch = null;
        activity.signInButton = null;
        activity.tvNavigationSignIn = null;
        activity.tvNavigationSignInLabel = null;
        activity.mCastMiniMobileControls = null;
        activity.mDownloadsMiniControls = null;
        activity.premierUpsell = null;
        activity.screen = null;
        // Listeners are removed as well, because each listener holds the activity and would keep
        // it reachable through the views.
        this.mvpdLogoView.setOnClickListener(null);
        this.mvpdLogoView = null;
        this.searchView.setOnClickListener(null);
        ((TextView) this.searchView).removeTextChangedListener(this.searchTextWatcher);
        this.searchTextWatcher = null;
        this.searchView = null;
        this.clearButtonView.setOnClickListener(null);
        this.clearButtonView = null;
        this.signInView.setOnClickListener(null);
        this.signInView = null;
        this.tvSignInView.setOnClickListener(null);
        this.tvSignInView = null;
    }
}
