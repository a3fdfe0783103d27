/*
 * Row holder for a single provider name, used by both provider adapters; the constructor binds the
 * name TextView from the row's provider_name id.
 */
package com.meltanix.mobile.ui.screens.signin;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.meltanix.mobile.R;

class NameViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.provider_name)
    TextView name;

    public NameViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

}
