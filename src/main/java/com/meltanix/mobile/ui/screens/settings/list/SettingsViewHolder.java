package com.meltanix.mobile.ui.screens.settings.list;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Bare RecyclerView holder that only wraps a settings row view and binds no state of its own.
 */
class SettingsViewHolder extends RecyclerView.ViewHolder {

    SettingsViewHolder(View view) {
        super(view);
    }
}
