/*
 * Base RecyclerView adapter that turns row clicks and long clicks into item-click, long-click and
 * selection events for listeners. While a row is attached to the window, this adapter is that
 * row's click and long-click listener, and it registers as item touch listener on the RecyclerView
 * it is attached to. Selection is off by default; subclasses turn it on by overriding
 * isSelectable, getSelectedItem and containsSelectedItem. The adapter tracks the on-screen
 * ViewHolder of the selected item and marks it with the activated state.
 */
package com.jallatro.trafficcarma.controller;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jallatro.trafficcarma.util.collection.WeakCollection;

import java.util.LinkedHashSet;

/**
 * Adapter whose items can be clicked, long clicked and selected.<br/>
 * <br/>
 *
 */
public abstract class SelectableItemAdapter<T, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH>
        implements View.OnClickListener, View.OnLongClickListener, RecyclerView.OnItemTouchListener {
  /**
   * Set only between onAttachedToRecyclerView and onDetachedFromRecyclerView; onClick and
   * onLongClick use it to find the ViewHolder that contains the clicked view.
   */
  private RecyclerView recyclerView;
  /**
   * On-screen row currently marked as selected; cleared when that row leaves the window.
   */
  private RecyclerView.ViewHolder selectedViewHolder;
  private WeakCollection<SelectableItemAdapter.OnItemClickListener> itemClickListeners;
  private WeakCollection<SelectableItemAdapter.OnItemLongClickListener> itemLongClickListeners;
  private WeakCollection<SelectableItemAdapter.OnItemSelectListener> itemSelectListeners;

  public SelectableItemAdapter() {
    // Each listener group is its own WeakCollection, built with LinkedHashSet as its backing type.
    itemClickListeners = new WeakCollection<>(LinkedHashSet.class);
    itemLongClickListeners = new WeakCollection<>(LinkedHashSet.class);
    itemSelectListeners = new WeakCollection<>(LinkedHashSet.class);
  }

  /**
   * Whether this adapter supports item selection.<br/>
   * <br/>
   *
   * @return Whether this adapter supports item selection.
   */
  public boolean isSelectable() {
    // With the default false, every click and long click goes straight to the listeners and no row
    // is ever marked.
    return false;
  }

  /**
   * Returns the single selectable item.<br/>
   * <br/>
   */
  public T getSelectedItem() {
    // With the default null, clearSelection does nothing and onClick treats every click as a plain
    // item click.
    return null;
  }

  /**
   * Manually clears the selected item.<br/>
   * <br/>
   */
  public void clearSelection() {
    if (getSelectedItem() != null) {
      // Passing null unmarks the current row and tells the select listeners there is no longer a
      // selection.
      onItemSelect(null);
    }
  }

  private void setSelection(RecyclerView.ViewHolder viewHolder, boolean selected) {
    // A null holder is ignored, so callers may pass selectedViewHolder even when no row is
    // selected.
    if (viewHolder != null && viewHolder.itemView != null) {
      viewHolder.itemView.setActivated(selected);
      // The layout request makes the row lay out again with its new activated state.
      viewHolder.itemView.requestLayout();
    }
  }

  @Override
  public void onAttachedToRecyclerView(RecyclerView recyclerView) {
    super.onAttachedToRecyclerView(recyclerView);
    this.recyclerView = recyclerView;
    this.recyclerView.addOnItemTouchListener(this);
  }

  @Override
  public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
    recyclerView.removeOnItemTouchListener(this);
    this.recyclerView = null;
    super.onDetachedFromRecyclerView(recyclerView);
  }

  @Override
  public void onViewAttachedToWindow(VH holder) {
    super.onViewAttachedToWindow(holder);

    // If this viewHolder contains the selected item, mark it as selected
    if (containsSelectedItem(holder)) {
      setSelection(holder, true);
      selectedViewHolder = holder;
    }

    holder.itemView.setOnClickListener(this);
    holder.itemView.setOnLongClickListener(this);
  }

  @Override
  public void onViewDetachedFromWindow(VH holder) {
    // A row leaving the window is unmarked so its recycled holder shows no selection for whatever
    // item it is bound to next.
    if (holder == selectedViewHolder) {
      setSelection(holder, false);
      selectedViewHolder = null;
    }

    // Removes the listeners set when the row was attached.
    holder.itemView.setOnClickListener(null);
    holder.itemView.setOnLongClickListener(null);

    super.onViewDetachedFromWindow(holder);
  }

  @Override
  public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
    // Never intercepts, so touches still reach the rows.
    return false;
  }

  @Override
  public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
  }

  @Override
  public void onRequestDisallowInterceptTouchEvent(boolean b) {
  }

  private void triggerUpEvent() {
    MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis() + 100, MotionEvent.ACTION_UP, 0, 0, 0);
    recyclerView.dispatchTouchEvent(event);
  }

  @Override
  public void onClick(View v) {
    // Example with selection on: when item A is selected, clicking A's row deselects it and
    // clicking B's row moves the selection to B; with nothing selected, a click is a plain item
    // click.
    RecyclerView.ViewHolder viewHolder = recyclerView.findContainingViewHolder(v);

    if (!isSelectable()) {
      notifyItemClickListeners(viewHolder);
      return;
    }

    // There is currently a selected item; need to either select new or deselect old
    if (getSelectedItem() != null) {
      // Selected view holder contains currently selected item; need to deselect
      if (containsSelectedItem(viewHolder)) {
        onItemSelect(null);
      }
      else {
        // Not a clear event so this is a viewHolder selection
        onItemSelect(recyclerView.findContainingViewHolder(v));
      }
    } // There is currently no selection; fire on item click
    else {
      notifyItemClickListeners(viewHolder);
    }
  }

  @Override
  public boolean onLongClick(View v) {
    // Always returns true, so the long press is consumed in every branch.
    RecyclerView.ViewHolder viewHolder = recyclerView.findContainingViewHolder(v);

    if (!isSelectable()) {
      notifyItemLongClickListners(viewHolder);
      return true;
    }

    // New selection
    if (!containsSelectedItem(viewHolder)) {
      onItemSelect(viewHolder);
    }
    else {
      notifyItemLongClickListners(viewHolder);
    }
    return true;
  }

  public void addItemClickListener(SelectableItemAdapter.OnItemClickListener listener) {
    itemClickListeners.add(listener);
  }

  public void removeItemClickListener(SelectableItemAdapter.OnItemClickListener listener) {
    itemClickListeners.remove(listener);
  }

  protected void onItemClick(RecyclerView.ViewHolder v) {
    notifyItemClickListeners(v);
  }

  private void notifyItemClickListeners(RecyclerView.ViewHolder v) {
    for (SelectableItemAdapter.OnItemClickListener listener : itemClickListeners) {
      listener.onItemClick(v);
    }
  }

  public void addItemLongClickListener(SelectableItemAdapter.OnItemLongClickListener listener) {
    itemLongClickListeners.add(listener);
  }

  public void removeItemLongClickListener(SelectableItemAdapter.OnItemLongClickListener listener) {
    itemLongClickListeners.remove(listener);
  }

  protected void onItemLongClick(RecyclerView.ViewHolder v) {
    notifyItemLongClickListners(v);
  }

  protected void notifyItemLongClickListners(RecyclerView.ViewHolder v) {
    for (SelectableItemAdapter.OnItemLongClickListener listener : itemLongClickListeners) {
      listener.onItemLongClick(v);
    }
  }

  public void addItemSelectListener(SelectableItemAdapter.OnItemSelectListener listener) {
    itemSelectListeners.add(listener);
  }

  public void removeItemSelectListener(SelectableItemAdapter.OnItemSelectListener listener) {
    itemSelectListeners.remove(listener);
  }

  protected void onItemSelect(RecyclerView.ViewHolder selectedViewHolder) {

    // The previous row is unmarked first, so at most one row shows as activated; with a null
    // argument only this unmarking happens before listeners are told.
    setSelection(this.selectedViewHolder, false);
    if (selectedViewHolder != null) {
      setSelection(selectedViewHolder, true);
      this.selectedViewHolder = selectedViewHolder;
    }

    // Listeners receive the new holder, or null when the selection was cleared.
    notifyItemSelectListeners(selectedViewHolder);
  }

  protected void notifyItemSelectListeners(RecyclerView.ViewHolder selectedViewHolder) {
    for (SelectableItemAdapter.OnItemSelectListener listener : itemSelectListeners) {
      listener.onItemSelect(selectedViewHolder);
    }
  }

  protected boolean containsSelectedItem(RecyclerView.ViewHolder viewHolder) {
    // Default false; subclasses decide whether a holder shows the currently selected item.
    return false;
  }

  public interface OnItemClickListener {
    void onItemClick(RecyclerView.ViewHolder viewHolder);
  }

  public interface OnItemLongClickListener {
    void onItemLongClick(RecyclerView.ViewHolder viewHolder);
  }

  public interface OnItemSelectListener {
    void onItemSelect(RecyclerView.ViewHolder selectedViewHolder);
  }
}
