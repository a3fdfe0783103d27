/*
 * Turns a list of posts into settings rows. When the channel allows settings support, two extra
 * rows are appended: support and app version. getItemViewType picks a type from the post type
 * string or, for the extra rows, from the position. onCreateViewHolder builds the matching holder,
 * and onBindViewHolder fills it in. Clicks go to the SettingItemClickListener, and account actions
 * go to the AMC and MVPD callbacks. Flags set through the setters are read only when a row is
 * bound, so a change shows after the next rebind. setData is the only setter that triggers one.
 */
package com.meltanix.mobile.ui.screens.settings.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravetec.core.AppClass;
import com.dravetec.core.adobe.AdobeHelper;
import com.dravetec.core.adobe.SharedAuthModelImpl;
import com.dravetec.core.extensions.AndroidExtensionsKt;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.model.amcn.feeds.schema.posts.AccountUpSellVoyagerPost;
import com.meltanix.mobile.MobileAppClass;
import com.meltanix.mobile.R;
import com.meltanix.mobile.ui.PurchaseManager;
import com.meltanix.mobile.ui.screens.settings.AccountSignOutVoyagerVH;
import com.meltanix.mobile.ui.screens.settings.AccountUpSellVoyagerVH;
import com.meltanix.mobile.ui.screens.settings.AmcAccountViewHolder;
import com.meltanix.mobile.ui.screens.settings.MvpdAccountViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SettingsMobileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int defaultViewType = 1;
    /**
     * Type for the support row. It is a final field with a constant initializer, so it can serve
     * as a switch case label.
     */
    private final int supportViewType = 2;
    private SettingItemClickListener clickListener;
    private List<Post> posts = new ArrayList<>();
    private boolean amcSignedIn;
    private boolean hideJoinButton;
    /**
     * Read only while binding plain and support rows, so rows that are already bound keep their
     * old arrow state.
     */
    private boolean showRightArrow = false;

    private AmcAccountViewHolder.AmcAccountCallback amcCallback;
    private MvpdAccountViewHolder.MvpdAccountCallback mvpdCallback;

    /**
     * Every method has an empty default body, so an implementer overrides only the clicks it
     * handles.
     */
    public interface SettingItemClickListener {
        default void onSettingItemClicked(Post post) {}

        default void onSupportClicked() {}

        default void onAdvertisingTargetingClicked() {}
    }

    public SettingsMobileAdapter(SettingItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types used: 0 plain, 2 support, 3 MVPD account, 4 AMC Premiere account, 5 app version, 6
        // Voyager up-sell, 7 advertising choices.
        switch (viewType) {
            case 0:
            case supportViewType:
            case 5:
            case 7:// plain settings, support, app version and advertising items share the settings layout
            break;
            case 4:
                {
                    // This holder is not an AmcAccountViewHolder, so the type 4 branch of
                    // onBindViewHolder leaves it unbound. It receives mvpdCallback as the field
                    // holds it at this moment.
                    if(SharedAuthModelImpl.INSTANCE.isVoyager() && !SharedAuthModelImpl.INSTANCE.isAdobeSignedIn()){
                        return AccountSignOutVoyagerVH.inflate(parent, mvpdCallback);
                    }else{
                        View view1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_amc_account, parent, false);
                        // The wrapper reads amcCallback only when a button is clicked, so
                        // setAmcCallback may be called after the holder exists but must come
                        // before any click.
                        return new AmcAccountViewHolder(view1, new AmcAccountViewHolder.AmcAccountCallback() {
                            @Override
                            public void onJoinClick() {
                                amcCallback.onJoinClick();
                            }

                            @Override
                            public void onAmcSignInClick() {
                                amcCallback.onAmcSignInClick();
                            }

                            @Override
                            public void onLearnMoreClick() {
                                amcCallback.onLearnMoreClick();
                            }
                        });
                    }
                }
            case 3:
                {// MVPD signin button
                    View view1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mvpd_account, parent, false);
                    // Like the AMC wrapper, this reads mvpdCallback at click time, so mvpdCallback
                    // must be set before a sign-in or sign-out click.
                    return new MvpdAccountViewHolder(view1, new MvpdAccountViewHolder.MvpdAccountCallback() {
                        @Override
                        public void onMvpdSignInClick() {
                            mvpdCallback.onMvpdSignInClick();
                        }

                        @Override
                        public void onMvpdSignOutClick() {
                            mvpdCallback.onMvpdSignOutClick();
                        }
                    });
                }
            case 6:// Voyager up-sell item
                    // Unlike the wrappers above, this passes the current amcCallback value once,
                    // so it must already be set when the row is created.
                    return AccountUpSellVoyagerVH.inflate(parent, amcCallback);
            default:
                return null;
        }
        // The bind code casts itemView to TextView, so this layout's root is expected to be a
        // TextView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mobile_settings, parent, false);
        return new SettingsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Post item;
        // Without the extra rows every position has a post. With them, the last two positions have
        // none. With 5 posts the count is 7, positions 0 to 4 get posts, and positions 5 and 6 get
        // null.
        if (!AppClass.getChannelConfiguration().isSettingsSupportAllowed()) {
            item = posts.get(position);
        } else {
            item = !posts.isEmpty() && position < getItemCount() - 2 ? posts.get(position) : null;
        }
        switch (getItemViewType(position)) {
            // Placing default with case 0 means any unlisted type is bound as a plain row.
            default:
            case 0:
                if (item != null) {
                    ((TextView) holder.itemView).setText(item.getMeta().getAmcnFieldPostTitle());
                    MobileAppClass.Companion.getUiAdaptersProvider().provideColorsAdapter().setSettingsItemTextColor((TextView) holder.itemView);
                }
                if (holder != null && holder.itemView != null) {
                    // The holder is passed rather than the current position, so the post is looked
                    // up when the click happens.
                    holder.itemView.setOnClickListener(view -> onItemClicked(holder, view));
                }
                // The arrow is set or cleared on every bind, because a recycled view may still
                // carry the previous state.
                updateArrowIcon(holder.itemView);
                break;
            case supportViewType:
                ((TextView) holder.itemView).setText(R.string.settings_item_support);
                MobileAppClass.Companion.getUiAdaptersProvider().provideColorsAdapter().setSettingsItemTextColor((TextView) holder.itemView);
                holder.itemView.setOnClickListener(this::onSupportClicked2);
                updateArrowIcon(holder.itemView);
                break;
            case 4:
                {// AMC signin button
                    // The flags come from adapter fields and AdobeHelper at bind time, so a change
                    // in sign-in or premier state shows only after this row is bound again.
                    if (item != null && holder instanceof AmcAccountViewHolder) {
                        ((AmcAccountViewHolder) holder).setAmcSignedIn(isAmcSignedIn());
                        ((AmcAccountViewHolder) holder).setAmcPremiere(AdobeHelper.isPremierUser());
                        ((AmcAccountViewHolder) holder).setNeedHideSignInButton(shouldHideSignInButton());
                        ((AmcAccountViewHolder) holder).setNeedHideJoinButton(isJoinButtonHidden());
                        ((AmcAccountViewHolder) holder).bind(item);
                    }
                }
                break;
            case 5:
                {// string version of the app
                    // The app's installed version is read from the package manager and inserted
                    // into the format string.
                    String version = AppClass.get().getString(R.string.account_version_pattern, AndroidExtensionsKt.getVersion(AppClass.get().getPackageManager()));
                    ((TextView) holder.itemView).setText(version);
                    MobileAppClass.Companion.getUiAdaptersProvider().provideColorsAdapter().setSettingsItemTextColor((TextView) holder.itemView);
                }
                break;
            case 3:
            {// MVPD signin button
                    // The cast needs no check, because onCreateViewHolder always makes an
                    // MvpdAccountViewHolder for type 3.
                    if (item != null) {
                        ((MvpdAccountViewHolder) holder).bind(item);
                    }
            }
            break;
            case 6:// Voyager up-sell item
                // Nothing to bind; the up-sell holder is set up completely when it is inflated.
                break;
            case 7:
                if (item != null) {
                    ((TextView) holder.itemView).setText(item.getMeta().getAmcnFieldPostTitle());
                    MobileAppClass.Companion.getUiAdaptersProvider().provideColorsAdapter().setSettingsItemTextColor((TextView) holder.itemView);
                }
                holder.itemView.setOnClickListener(this::onAdvertisingClicked);
                break;
        }
    }

    private void onItemClicked(RecyclerView.ViewHolder holder, View view) {
        // Reads the post at the holder's current adapter position rather than the bound position,
        // so clicks follow later inserts and moves. A click while it is NO_POSITION is ignored.
        int position = holder.getAdapterPosition();
        if (clickListener != null && posts != null && position != RecyclerView.NO_POSITION && posts.get(position) != null) {
            clickListener.onSettingItemClicked(posts.get(position));
        }
    }

    private void onSupportClicked2(View view) {
        if (clickListener != null) {
            clickListener.onSupportClicked();
        }
    }

    private void onAdvertisingClicked(View view) {
        if (clickListener != null) {
            clickListener.onAdvertisingTargetingClicked();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The up-sell check runs first, so an AccountUpSellVoyagerPost is type 6 whatever its post
        // type. The string checks ignore case, so "Sign_In" also becomes type 3.
        if (!posts.isEmpty() && position < posts.size() && posts.get(position) instanceof AccountUpSellVoyagerPost) { // Voyager up-sell item
            return 6;
        }
        // The position < posts.size() bound covers every post, with or without the support and
        // version rows.
        if (!posts.isEmpty() && position < posts.size() && (posts.get(position).getPostType().equalsIgnoreCase("sign_in") || posts.get(position).getPostType().equalsIgnoreCase("sign_out"))) { // for MVPD user
            return 3;
        }
        if (!posts.isEmpty() && position < posts.size() && (posts.get(position).getPostType().equalsIgnoreCase("premiere_sign_in") || posts.get(position).getPostType().equalsIgnoreCase("premiere_sign_out"))) { // AMC Premiere account item
            return 4;
        }
        if (!posts.isEmpty() && position < posts.size() && posts.get(position).getPostType().equalsIgnoreCase("your-advertising-choices")) { // 'your advertising choices' item
            return 7;
        }
        // Rows without a matching post type fall through to here. With 5 posts and support
        // allowed, position 5 becomes the support row (2), position 6 the version row (5), and any
        // other unmatched post a plain row (0).
        if (AppClass.getChannelConfiguration().isSettingsSupportAllowed() && position == getItemCount() - 2) {
            return supportViewType;
        } else if (AppClass.getChannelConfiguration().isSettingsSupportAllowed() && position == getItemCount() - 1) {
            return 5; // string version of the app
        } else {
            return 0;
        }
    }

    @Override
    public int getItemCount() {
        int count = posts.size();
        if (AppClass.getChannelConfiguration().isSettingsSupportAllowed()) {
            // Makes room for the support and version rows, which have no posts behind them.
            count += 2;
        }
        return count;
    }

    private boolean shouldHideSignInButton() {
        // Hides sign-in when the MVPD subscription can be upgraded and the user is not already
        // Premiere, or whenever PurchaseManager reports the authorization as invalid.
        return (AdobeHelper.isMvpdSubUpgradable() && !AdobeHelper.isPremierUser()) || !PurchaseManager.isAuthZValid();
    }

    private void updateArrowIcon(View view) {
        if (showRightArrow) {
            ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right_arrow, 0);
        } else {
            ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * Copies the elements into the adapter's own list, so later changes to the caller's list have
     * no effect. It then rebinds every row, which also applies any flags changed since the last
     * bind.
     */
    public void setData(List<Post> posts) {
        this.posts.clear();
        this.posts.addAll(posts);
        this.notifyDataSetChanged();
    }

    void setAmcCallback(AmcAccountViewHolder.AmcAccountCallback amcCallback) {
        this.amcCallback = amcCallback;
    }

    void setMvpdCallback(MvpdAccountViewHolder.MvpdAccountCallback mvpdCallback) {
        this.mvpdCallback = mvpdCallback;
    }

    void setAmcSignedIn(boolean user) {
        // Does not notify the adapter. Account rows pick up the value only when they are bound
        // again.
        amcSignedIn = user;
    }

    private boolean isJoinButtonHidden() {
        return hideJoinButton;
    }

    public void needToHideJoinButton(boolean value) {
        // Read when an AMC account row is bound, so it takes effect on the next rebind.
        hideJoinButton = value;
    }

    private boolean isAmcSignedIn() {
        return amcSignedIn;
    }

    public void setNeedToShowRightArrowInsideItem(boolean showRightArrow) {
        this.showRightArrow = showRightArrow;
    }
}
