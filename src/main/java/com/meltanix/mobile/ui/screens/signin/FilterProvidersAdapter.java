/*
 * Shows a searchable list of TV providers by display name and reports the tapped one to a
 * MvpdSelectedCallback. setProviders loads the full list into both allProviders and
 * filteredProviders. The Filter from getFilter then rebuilds filteredProviders from allProviders
 * on each query. Rows are bound and clicked from filteredProviders, so a row's position indexes
 * the list currently on screen.
 */
package com.meltanix.mobile.ui.screens.signin;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import com.dravetec.core.AppClass;
import com.dravetec.core.adobe.MvpdSelectedCallback;
import com.dravetec.core.model.amcn.feeds.schema.Mvpd;
import com.dravetec.core.utils.Util;
import com.meltanix.mobile.R;

import java.util.ArrayList;
import java.util.List;

class FilterProvidersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * Optional listener; when it is null, row taps do nothing.
     */
    private MvpdSelectedCallback callback;
    private List<Mvpd> allProviders = new ArrayList<>();
    private List<Mvpd> filteredProviders = new ArrayList<>();

    FilterProvidersAdapter(MvpdSelectedCallback callback) {
        this.callback = callback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new NameViewHolder(inflater.inflate(R.layout.item_mobile_provider_name, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Row text and the click target both come from filteredProviders, which is the list the
        // filter last published.
        final String name = filteredProviders.get(position).getDisplayName();
        ((NameViewHolder) holder).name.setText(name);
        Util.setTextColor(((NameViewHolder) holder).name, AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getPrimaryTextColor());

        // The listener reads the holder's position at tap time instead of capturing position, so
        // it follows rows that move without being rebound.
        holder.itemView.setOnClickListener(view -> onItemClicked(holder, view));
    }

    private void onItemClicked(RecyclerView.ViewHolder holder, View view) {
        if (callback != null) {
            callback.onSelected(filteredProviders.get(holder.getLayoutPosition()));
        }
    }

    public int getItemCount() {
        return filteredProviders.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                List<Mvpd> result;
                // An empty query yields a copy of allProviders, so later clear() calls in
                // setProviders touch only one list.
                if (charString.isEmpty()) {
                    result = new ArrayList<>(allProviders);
                } else {
                    List<Mvpd> filteredList = new ArrayList<>();
                    for (Mvpd provider : allProviders) {
                        // Matching is a case-insensitive substring test: the query "cab" keeps
                        // "Alpha Cable" and "Metro Cable" but drops "Beta TV".
                        if (provider.getDisplayName().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(provider);
                        }
                    }

                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // performFiltering runs off the main thread and publishResults runs on it, so the
                // list is swapped only here. The cast holds because both branches of
                // performFiltering store an ArrayList.
                filteredProviders = (ArrayList<Mvpd>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }


    /**
     * Replaces the contents of both lists, so the unfiltered set is shown. A query still in the
     * search box is not reapplied until the filter runs again.
     */
    public void setProviders(List<Mvpd> providers) {
        allProviders.clear();
        filteredProviders.clear();
        allProviders.addAll(providers);
        filteredProviders.addAll(providers);
        notifyDataSetChanged();
    }


}
