/*
 * RecyclerView adapter over an IdentityList of KeyRoutePair that shows each pair's name, tracks
 * one selection, and reorders the list in place when a row is dragged. The selection is stored as
 * the pair's name and resolved back through IdentityList.getById, so it follows the item rather
 * than a row position.
 */
package com.jallatro.trafficcarma.controller.route;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.controller.SelectableItemAdapter;
import com.jallatro.trafficcarma.data.iface.IItemTouchHelperAdapter;
import com.jallatro.trafficcarma.data.route.KeyRoutePair;
import com.jallatro.trafficcarma.ui.ApplicationTextView;
import com.jallatro.trafficcarma.util.collection.IdentityList;

import java.util.Collections;

public class EditKeyRoutesAdapter
	extends SelectableItemAdapter<
		KeyRoutePair,
		EditKeyRoutesAdapter.ViewHolder>
	implements IItemTouchHelperAdapter
{
	/**
	 * Null until setRoutes is first called; getItemCount treats null as an empty list.
	 */
	private IdentityList<String, KeyRoutePair> pairs;
	/**
	 * Name of the selected pair, or null when nothing is selected.
	 */
	private String selectedItemId;

	@Override
	public void onItemDismiss(int position) {

	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		final ViewGroup viewGroup =
			(ViewGroup) inflater.inflate(R.layout.item_edit_keyroutes, parent, false);
		return new ViewHolder(viewGroup);
	}

	@Override
	public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
		KeyRoutePair route = pairs.get(position);
		viewHolder.textView.setText(route.name);
	}

	@Override
	public int getItemCount() {
		return pairs != null ? pairs.size() : 0;
	}

	public IdentityList<String, KeyRoutePair> getRoutes() {
		return pairs;
	}

	@SuppressLint("NotifyDataSetChanged")
	public void setRoutes(final IdentityList<String, KeyRoutePair> pairs) {
		this.pairs = pairs;
		notifyDataSetChanged();
	}

	@Override
	public KeyRoutePair getSelectedItem() {
		// Null when nothing is selected; otherwise the stored name is looked up as the list's id.
		return selectedItemId == null ? null : pairs.getById(selectedItemId);
	}

	@Override
	protected boolean containsSelectedItem(RecyclerView.ViewHolder holder) {
		// Compares the stored name with the pair at the holder's current adapter position.
		if (holder != null && selectedItemId != null)
			return selectedItemId.equals(pairs.get(holder.getAdapterPosition()).name);
		else
			return false;
	}

	@Override
	public boolean isSelectable() {
		return true;
	}

	@Override
	protected void onItemSelect(RecyclerView.ViewHolder holder) {
		// The selection is stored before the base call, so getSelectedItem already returns the new
		// value while the base class runs.
		selectedItemId = holder == null ? null : pairs.get(holder.getAdapterPosition()).name;
		super.onItemSelect(holder);
	}

	@Override
	public boolean onItemMove(int fromPosition, int toPosition) {
		// Adjacent swaps shift the dragged pair one slot at a time and keep the others in order.
		// For example, moving 1 to 3 in [A,B,C,D] gives [A,C,D,B].
		if (fromPosition < toPosition) {
			for (int i = fromPosition; i < toPosition; i++)
				Collections.swap(pairs, i, i + 1);
		} else {
			for (int i = fromPosition; i > toPosition; i--)
				Collections.swap(pairs, i, i - 1);
		}
		// One move notification matches the single item shifting, which is cheaper than a full
		// rebind.
		notifyItemMoved(fromPosition, toPosition);
		return true;
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		public ApplicationTextView textView;

		public ViewHolder(ViewGroup view) {
			super(view);
			textView = (ApplicationTextView) view.findViewById(R.id.textView);
		}
	}
}
