/*
 * Shows a list of strings as radio buttons with one checked row, tracked in selectedPosition
 * rather than in the views. Binding sets each button's checked state from selectedPosition. When
 * the user checks a row, the adapter stores that position, passes the row's string to the listener
 * and rebinds every row so the previous choice unchecks.
 */
package com.dravetec.core.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.recyclerview.widget.RecyclerView;

import com.dravetec.common.R;

import java.util.List;

/**
 * Adapter for RecyclerView. Lists the selectable environments as radio buttons.
 */

public class SwitcherAdapter extends RecyclerView.Adapter<SwitcherAdapter.ViewHolder> {

    private int selectedPosition;
    private List<String> items;
    private OnEnvironmentSelectedListener listener;


    public SwitcherAdapter(List<String> items, String selectedItem) {
        this.items = items;

        // An item not in the list falls back to the first row; for items [a, b] and selected "c",
        // indexOf gives -1 and the position becomes 0.
        selectedPosition = items.indexOf(selectedItem);

        if (selectedPosition == -1) {
            selectedPosition = 0;
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(com.dravetec.common.R.layout.item_environment, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        if (items == null || items.isEmpty()){
            return;
        }

        holder.radioButton.setText(items.get(position));
        // The old listener is detached first so that the programmatic setChecked on a recycled
        // holder does not trigger a selection.
        holder.radioButton.setOnCheckedChangeListener(null);
        holder.radioButton.setChecked(selectedPosition == position);

        holder.radioButton.setOnCheckedChangeListener((buttonView, isChecked) -> onItemCheckedChanged(holder, buttonView, isChecked));
    }

    private void onItemCheckedChanged(ViewHolder holder, CompoundButton buttonView, boolean isChecked) {
        // The position is read at click time because the bound position can be stale; NO_POSITION
        // and unchecks are ignored.
        final int currentPosition = holder.getAdapterPosition();

        if(isChecked && currentPosition != RecyclerView.NO_POSITION) {
            selectedPosition = currentPosition;

            if(listener != null){
                listener.onEnvironmentSelected(items.get(currentPosition));
            }

            // A full rebind is needed to uncheck the previously selected button.
            notifyDataSetChanged();

        }
    }

    public void setOnEnvironmentSelectedListener(OnEnvironmentSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // items must be non-null here, even though onBindViewHolder tolerates null.
        return items.size();
    }

    public interface OnEnvironmentSelectedListener {
        void onEnvironmentSelected(String environment);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        AppCompatRadioButton radioButton;

        ViewHolder(View itemView) {
            super(itemView);
            radioButton = itemView.findViewById(R.id.name);
        }
    }
}
