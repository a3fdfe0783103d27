/*
 * Lists picker items in a RecyclerView, one row layout per item, colors the current item
 * differently and reports taps to a listener. Subclasses decide which item is current and fill the
 * row texts. The base sets the click handler and colors first, then calls bindInfo.
 */
package com.meltanix.mobile.ui.basecomponents.overlay;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.meltanix.mobile.MobileAppClass;
import com.meltanix.mobile.R;

import java.util.List;

public abstract class BaseMobilePickerAdapter<T> extends RecyclerView.Adapter<BaseMobilePickerAdapter.ViewHolder> {

  public interface OnItemClickListener<T> {
    void onItemClicked(T item);
  }

  private OnItemClickListener<T> itemClickListener;
  /**
   * Held as given; getItemCount and onBindViewHolder read it directly, so it must not be null.
   */
  private List<T> items;
  protected T selectedItem;
  /**
   * Stored for subclasses; the base never reads it.
   */
  protected String itemKey;

  protected BaseMobilePickerAdapter(List<T> items, T selectedItem, String key,
                                    OnItemClickListener<T> itemClickListener) {
    this.items = items;
    this.selectedItem = selectedItem;
    this.itemClickListener = itemClickListener;
    this.itemKey = key;
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View mainView = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.item_mobile_picker, parent, false);
    return new ViewHolder(mainView);
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, final int position) {
    final T item = items.get(position);
    // The handler is reset on each bind, so a recycled row reports the item it now shows.
    holder.itemView.setOnClickListener(view -> onItemClick(item, view));

    // Both colors are fetched from the app's adapter provider on every bind.
    int defaultTextColor = MobileAppClass.Companion.getUiAdaptersProvider()
        .provideColorsAdapter().getMobilePickerDefaultTextColor();
    int currentTextColor = MobileAppClass.Companion.getUiAdaptersProvider()
        .provideColorsAdapter().getMobilePickerCurrentTextColor();

    holder.name.setTextColor(isCurrentItem(item) ? currentTextColor : defaultTextColor);
    holder.info.setTextColor(isCurrentItem(item) ? currentTextColor : defaultTextColor);
    // Runs after the colors are set, so a subclass may still override them.
    bindInfo(holder, item);
  }

  protected abstract void bindInfo(ViewHolder holder, T item);
  protected abstract boolean isCurrentItem(T item);


  private void onItemClick(Object item, View view) {
    // Taps are ignored when no listener was given.
    if (itemClickListener != null) {
      itemClickListener.onItemClicked((T) item);
    }
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  public static class ViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.name)
    public TextView name;

    @BindView(R.id.info)
    public TextView info;

    /**
     * ButterKnife.bind fills name and info at construction.
     */
    ViewHolder(View view) {
      super(view);
      ButterKnife.bind(this, view);
    }
  }
}
