/*
 * Shows a list of choices in an overlay and reports the chosen one. onCreate reads the list,
 * current item and layout key from the arguments, and createContentView inflates the layout and
 * passes them to the subclass's createAdapter. The fragment is itself the adapter's click
 * listener: a click is forwarded to the select listener and the overlay closes.
 */
package com.meltanix.mobile.ui.basecomponents.overlay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.meltanix.mobile.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseMobilePickerFragment<T extends Serializable> extends BaseMobileOverlayFragment implements BaseMobilePickerAdapter.OnItemClickListener<T> {

    public interface ItemSelectListener<T> {
    void onItemSelected(T item);
  }

  private List<T> items;
  private T currentItem;
  private String layoutKey;

  @BindView(R.id.rv_list)
  RecyclerView rvList;

  private ItemSelectListener<T> itemSelectListener;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Without arguments all three fields stay null and are still passed to createAdapter.
    if (getArguments() != null) {
      items = (ArrayList<T>) getArguments().getSerializable("list");
      currentItem = (T) getArguments().getSerializable("current_item");
      layoutKey = getArguments().getString("layout_key", null);
    }
  }

  @Override
  protected View createContentView(LayoutInflater inflater, ViewGroup container) {
    View view = inflater.inflate(R.layout.layout_mobile_picker, container, false );
    ButterKnife.bind(this, view);
    // Relies on onCreate having run first so the argument values are set.
    rvList.setAdapter(createAdapter(items, currentItem, layoutKey));
    return view;
  }

  public void setOnItemSelectListener(ItemSelectListener<T> listener) {
    this.itemSelectListener = listener;
  }

  protected abstract RecyclerView.Adapter createAdapter(List<T> items, T currentItem, String key);

  @Override
  public void onItemClicked(T item) {
    if (itemSelectListener != null) {
      itemSelectListener.onItemSelected(item);
    }
    // Dismisses even when no select listener is set.
    dismiss();
  }
}
