/*
 * Lists TV providers in one of two modes and reports a tapped provider to a MvpdSelectedCallback.
 * Logo mode shows a grid of logos for preferred providers; name mode shows the names of all
 * providers. addProviders fills both lists from one input, and toggleMode flips isLogoMode and
 * redraws. Every count, bind and click reads the list that matches the current mode.
 */
package com.meltanix.mobile.ui.screens.signin;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dravetec.core.AppClass;
import com.dravetec.core.adobe.MvpdSelectedCallback;
import com.dravetec.core.model.amcn.feeds.schema.Mvpd;
import com.dravetec.core.ui.fonts.CustomTextView;
import com.dravetec.core.utils.Util;
import com.meltanix.mobile.MobileAppClass;
import com.meltanix.mobile.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

class ProvidersMobileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Giving each mode its own view type makes RecyclerView keep logo and name holders in separate
     * pools. After toggleMode, no holder of the wrong class reaches the casts in onBindViewHolder.
     */
    private static final int TYPE_LOGO = 0;
    private static final int TYPE_NAME = 1;

    private MvpdSelectedCallback callback;
    private List<Mvpd> preferredProviders;
    private List<Mvpd> allProviders;
    private boolean isLogoMode = true;

    ProvidersMobileAdapter(MvpdSelectedCallback callback) {
        this.callback = callback;
        allProviders = new ArrayList<>();
        preferredProviders = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The holder class follows isLogoMode rather than viewType; the two agree because
        // getItemViewType reads the same flag.
        return isLogoMode ? new LogoViewHolder(inflater.inflate(R.layout.item_mobile_provider_logo, parent, false)) : new NameViewHolder(inflater.inflate(R.layout.item_mobile_provider_name, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (isLogoMode) {
            // The logo URL is the dark-background 120px variant. Glide is told not to use its disk
            // cache for it.
            final String logo = preferredProviders.get(position).getLogo().getBackgroundDark().getHeight_120px();
            Glide.with(((LogoViewHolder) holder).itemView.getContext())
                    .load(logo)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(((LogoViewHolder) holder).logo);

            // The text color is applied only when the row's root view is itself a CustomTextView.
            if (holder.itemView instanceof CustomTextView)
                ((CustomTextView) holder.itemView).setTextColor(Color.parseColor(AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getPrimaryTextColor()));
            holder.itemView.setOnClickListener(view -> onLogoClicked(holder, view));
        } else {
            final String name = allProviders.get(position).getDisplayName();
            ((NameViewHolder) holder).name.setText(name);
            Util.setTextColor(((NameViewHolder) holder).name, AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getPrimaryTextColor());
            holder.itemView.setOnClickListener(view -> onNameClicked(holder, view));
        }
    }

    private void onLogoClicked(RecyclerView.ViewHolder holder, View view) {
        // getAdapterPosition returns NO_POSITION while the holder is being removed or a data
        // change is pending layout. The check stops such taps from indexing the list with -1.
        if (callback != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            callback.onSelected(preferredProviders.get(holder.getAdapterPosition()));
        }
    }

    private void onNameClicked(RecyclerView.ViewHolder holder, View view) {
        if (callback != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            callback.onSelected(allProviders.get(holder.getAdapterPosition()));
        }
    }

    public int getItemCount() {
        return isLogoMode ? preferredProviders.size() : allProviders.size();
    }

    @Override
    public int getItemViewType(int position) {
        return isLogoMode ? TYPE_LOGO : TYPE_NAME;
    }

    /**
     * Empties both lists without notifying the RecyclerView, so the caller has to trigger the
     * redraw.
     */
    public void clearProviders() {
        allProviders.clear();
        preferredProviders.clear();
    }

    /**
     * Appends rather than replaces and does not notify; calling it twice with the same list
     * duplicates rows. Input [A preferred, B, C preferred] adds three names and two logos (A, C),
     * giving a logo-mode count of 2.
     */
    public void addProviders(List<Mvpd> providers) {
        allProviders.addAll(providers);
        for (Mvpd provider: providers) {
            if (provider.isPreferredProvider()) preferredProviders.add(provider);
        }
    }

    /**
     * A full redraw is needed because the meaning of every position changes when the mode flips.
     */
    void toggleMode() {
        isLogoMode = !isLogoMode;
        notifyDataSetChanged();
    }

    boolean isLogoMode() {
        return isLogoMode;
    }


    static class LogoViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.provider_logo)
        ImageView logo;
        @BindView(R.id.layout)
        ConstraintLayout layout;

        LogoViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The background drawable comes from the app's drawables configuration and is applied
            // once per created holder, not on each bind.
            layout.setBackgroundResource(((MobileAppClass) MobileAppClass.get()).getDrawablesConfiguration().getMvpdPickerItemBackground());
        }

    }
}
