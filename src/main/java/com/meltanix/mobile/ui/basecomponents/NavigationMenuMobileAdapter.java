/*
 * Drives a RecyclerView navigation menu. setData loads the items and may drop a downloads entry;
 * getItemViewType maps each item's link type to a layout id, which onCreateViewHolder inflates;
 * onBindViewHolder fills each row with its title, styling, optional wide image and click handler.
 * Two conditions shape both layout and binding: whether the channel configuration allows premier
 * status, and the needUseRedesignedNavBar flag, which has to be set before rows are bound. A tap
 * goes through trackAndNotifyClick, which sends an analytics Select event and then calls the
 * listener. The dividerShown flag is shared across all bindings, so only one divider is turned on.
 */
package com.meltanix.mobile.ui.basecomponents;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravetec.core.AppClass;
import com.dravetec.core.adobe.AdobeHelper;
import com.dravetec.core.adobe.SharedAuthModelImpl;
import com.dravetec.core.analytics.controllers.AnalyticsManager;
import com.dravetec.core.analytics.events.Select;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.styling.StylingManager;
import com.dravetec.core.ui.fonts.CustomTextView;
import com.meltanix.mobile.MobileAppClass;
import com.meltanix.mobile.R;
import com.meltanix.mobile.model.NavigationItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.List;

public class NavigationMenuMobileAdapter extends RecyclerView.Adapter<NavigationMenuMobileAdapter.ViewHolder> {

    /**
     * Receives taps. When it is null, a tap neither sends analytics nor notifies anyone.
     */
    private NavigationItemClickListener clickListener;
    /**
     * Owned by the adapter. setData clears and refills this same list instead of replacing the
     * reference.
     */
    private List<NavigationItem> items;
    /**
     * Becomes true after the first secondary row on the non-premier or redesigned path shows its
     * divider. Nothing in this class sets it back to false, not even setData.
     */
    private boolean dividerShown;
    /**
     * Turns on the padding and style in applyNavItemStyle, and forces a per-type layout in
     * onCreateViewHolder even when premier status is allowed.
     */
    private boolean needUseRedesignedNavBar;
    private StylingManager stylingManager;

    /**
     * Starts with an empty list, so getItemCount is 0 until setData is called.
     */
    NavigationMenuMobileAdapter(StylingManager stylingManager, NavigationItemClickListener clickListener) {
        items = new ArrayList<>();
        dividerShown = false;
        this.stylingManager = stylingManager;
        this.clickListener = clickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder itemHolder;
        View view;

        // Separate layouts per type are used only when premier status is disallowed or the
        // redesign flag is on. For example, with premier allowed and the flag off, a secondary
        // item still inflates item_mobile_humburger_menu_primary.
        if (!AppClass.getChannelConfiguration().isPremierStatusAllowed() || needUseRedesignedNavBar) {
            if (viewType == R.layout.item_mobile_humburger_menu_primary) {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_mobile_humburger_menu_primary, parent, false);
            } else if (viewType == R.layout.item_mobile_humburger_menu_secondary) {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_mobile_humburger_menu_secondary, parent, false);
            } else {
                // Any view type other than the two known layout ids falls back to the primary
                // layout.
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_mobile_humburger_menu_primary, parent, false);
            }
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_mobile_humburger_menu_primary, parent, false);
        }

        itemHolder = new ViewHolder(view);
        return (ViewHolder) itemHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Skips binding entirely when the list is empty.
        if (items.size() > 0) {
            NavigationItem item = items.get(position);
            // A null link type would throw here, because equals is called on it.
            if (item.getLinkType().equals("primary")) {
                // This has an effect only when the redesign flag is on, since applyNavItemStyle
                // does nothing otherwise.
                applyNavItemStyle(holder.menuItem, "display-primary-4");
                bindPrimaryItem(holder, item);
            } else {
                // Clears the end icon first, because a recycled row may still carry the download
                // icon that bindDownloadsItem set.
                bindSecondaryItem(holder);
                if (!AppClass.getChannelConfiguration().isPremierStatusAllowed() || needUseRedesignedNavBar) {
                    if (!dividerShown) {
                        holder.divider.setVisibility(View.VISIBLE);
                        // Color.parseColor throws IllegalArgumentException if the configured
                        // divider color string can't be parsed.
                        holder.divider.setBackgroundColor(Color.parseColor(AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationControlsColors().getDividerColor()));
                        dividerShown = true;
                    }
                    // The sign-out row shows text only. It reads sign_out when the user is signed
                    // in and not passively logged out, and sign_in otherwise.
                    if ("sign_out".equals(item.getPost().getMeta().getAmcnFieldPostName())) {
                        final String signOutText = holder.itemView.getContext().getString(AdobeHelper.isSignedIn() && !AdobeHelper.isUserPassivelyLoggedOut() ? R.string.sign_out : R.string.sign_in);
                        if (holder.image != null) {
                            // Cancels any pending Glide load on a recycled row, so a late image
                            // can't appear later and hide this text.
                            Glide.with(holder.image.getContext()).clear(holder.image);
                            holder.image.setVisibility(View.GONE);
                        }
                        holder.menuItem.setVisibility(View.VISIBLE);
                        holder.menuItem.setText(signOutText);
                    } else {
                        loadItemImage(item, holder);
                    }
                    if ("watch_ad_free".equals(item.getPost().getMeta().getAmcnFieldPostName())) {
                        applyNavItemStyle(holder.menuItem, "display-primary-1");
                    } else {
                        applyNavItemStyle(holder.menuItem, "display-primary-1");
                    }
                } else {
                    // On the premier layout path, the "premiere" row hides its text; every other
                    // row shows its text and then tries its image.
                    if (!"premiere".equals(item.getPost().getMeta().getAmcnFieldPostName())) {
                        holder.menuItem.setVisibility(View.VISIBLE);
                        loadItemImage(item, holder);
                    } else {
                        holder.menuItem.setVisibility(View.GONE);
                    }
                }
            }
            // Runs for every row after the type-specific binding, so the downloads entry ends up
            // with its title and download icon.
            bindDownloadsItem(holder, item, AdobeHelper.isPremierUser());
            // The lambda captures this row's item; rebinding the holder replaces the listener.
            holder.itemView.setOnClickListener((v) -> handleItemClick(item, v));
        }
    }

    private void handleItemClick(NavigationItem item, View view) {
        trackAndNotifyClick(item);
    }

    private void bindPrimaryItem(ViewHolder holder, NavigationItem item) {
        MobileAppClass.Companion.getUiAdaptersProvider().provideColorsAdapter()
                .setPrimaryNavigationItemTextColor(holder.menuItem);
        // The title is set unconditionally here; primary rows never load an image.
        holder.menuItem.setText(item.getTitle());
    }

    private void bindSecondaryItem(ViewHolder holder) {
        setEndIcon(holder.menuItem, 0);
        MobileAppClass.Companion.getUiAdaptersProvider().provideColorsAdapter()
                .setSecondaryNavigationItemTextColor(holder.menuItem);
    }

    /**
     * Applies only when the redesign flag is on. It sets start padding from the drawer content
     * padding, equal top and bottom spacing, and zero end padding, then applies the named style.
     */
    private void applyNavItemStyle(CustomTextView menuItem, String styleName) {
        if (needUseRedesignedNavBar) {
            int topVerticalSpacing = menuItem.getContext().getResources().getDimensionPixelSize(R.dimen.nav_item_vertical_spacing);
            menuItem.setPadding(menuItem.getContext().getResources().getDimensionPixelSize(R.dimen.mobile_drawer_content_padding),
                    topVerticalSpacing,
                    0,
                    topVerticalSpacing);
            stylingManager.applyStyle(menuItem, styleName);
        }
    }

    private void bindDownloadsItem(ViewHolder holder, NavigationItem item, boolean isSignedPremier) {
        // Matches on the post name, whereas setData matches the downloads entry by post title.
        if ("downloads".equals(item.getPost().getMeta().getAmcnFieldPostName())) {
            holder.menuItem.setText(item.getTitle());
            setEndIcon(holder.menuItem, R.drawable.nav_download_icon);
        }
    }

    private void setEndIcon(TextView tv, int image) {
        // Passing 0 as the resource id removes the end drawable.
        tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, image, 0);
    }

    private void trackAndNotifyClick(NavigationItem item) {
        if (clickListener != null) {
            // The analytics event is sent before the listener runs, keyed by the post name.
            AnalyticsManager.sendEvent(new Select(item.getPost().getMeta().getAmcnFieldPostName(), item.getPost()));
            clickListener.onNavigationItemClicked(item);
        }
    }

    private void loadItemImage(NavigationItem item, ViewHolder holder) {
        String imageUrl = getWideImageUrl(item.getPost());

        if (!TextUtils.isEmpty(imageUrl)) {
            // Disk caching is off, so the image is fetched again rather than read from disk cache.
            // Glide's listener decides whether the image or the title is shown.
            Glide.with(holder.image.getContext())
                    .load(imageUrl)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model,
                                                    Target<Drawable> target, boolean isFirstResource) {
                            holder.image.setVisibility(View.GONE);

                            holder.menuItem.setVisibility(View.VISIBLE);
                            holder.menuItem.setText(item.getTitle());

                            // Returning true tells Glide the failure has been handled, so Glide
                            // does not apply its own error handling to the target.
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                       DataSource dataSource, boolean isFirstResource) {
                            holder.image.setVisibility(View.VISIBLE);
                            holder.menuItem.setVisibility(View.GONE);

                            // Returning false lets Glide go on and set the drawable into
                            // holder.image.
                            return false;
                        }
                    }).into(holder.image);
        } else {
            //hide image view and show title
            if (holder.image != null) {
                holder.image.setVisibility(View.GONE);
            }

            if (holder.menuItem != null) {
                holder.menuItem.setVisibility(View.VISIBLE);
                holder.menuItem.setText(item.getTitle());
            }
        }
    }

    /**
     * Returns the full URL of the 318x72 wide image, or an empty string if the images, the wide
     * set or that size is missing. loadItemImage treats the empty string as a signal to show the
     * title.
     */
    private String getWideImageUrl(Post post) {
        if (post.getImages() != null &&
                post.getImages().getWide() != null &&
                post.getImages().getWide().get_318x72() != null) {
            return post.getImages().getWide().get_318x72().getFull();
        }
        return "";
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Nothing is rebound here, so rows that are already bound keep their old styling until they
     * are bound again.
     */
    public void setNeedUseRedesignedNavBar(boolean needNavBarRedesign) {
        this.needUseRedesignedNavBar = needNavBarRedesign;
    }

    @Override
    public int getItemViewType(int position) {
        // The layout id itself serves as the view type, so onCreateViewHolder can compare it
        // directly with layout resources.
        if (items.size() > 0) {
            NavigationItem item = items.get(position);
            switch (item.getLinkType()) {
                case "primary":
                    return R.layout.item_mobile_humburger_menu_primary;
                case "secondary":
                    return R.layout.item_mobile_humburger_menu_secondary;
                default:
                    return R.layout.item_mobile_humburger_menu_primary;
            }
        }
        return R.layout.item_mobile_humburger_menu_primary;
    }

    /**
     * This does not notify the RecyclerView; the caller must trigger a refresh.
     */
    public void setData(List<NavigationItem> data) {
        items.clear();
        items.addAll(data);

        // The downloads entry stays only when the user is not Voyager and downloads are allowed.
        // Otherwise the first item whose post title equals "downloads", ignoring case, is removed.
        if ((!SharedAuthModelImpl.INSTANCE.isVoyager()) && AppClass.getChannelConfiguration().isDownloadsAllowed()) {
            return;
        }

        for (NavigationItem iterator : items) {
            if ("downloads".equalsIgnoreCase(iterator.getPost().getMeta().getAmcnFieldPostTitle())) {
                items.remove(iterator);
                // Returning right after the removal means the for-each iterator never advances
                // past the change, and only the first match is removed.
                return;
            }
        }
    }

    public interface NavigationItemClickListener {
        void onNavigationItemClicked(NavigationItem navItem);
    }

    /**
     * Looks up its views by id once. findViewById returns null for any view the inflated layout
     * lacks.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private CustomTextView menuItem;
        private View divider;
        private ImageView image;

        ViewHolder(View itemView) {
            super(itemView);
            menuItem = (CustomTextView) itemView.findViewById(R.id.menuItem);
            divider = itemView.findViewById(com.wetv.WEtviPhoneApp.R.id.divider);
            image = (ImageView) itemView.findViewById(R.id.iv_image);
        }
    }
}
