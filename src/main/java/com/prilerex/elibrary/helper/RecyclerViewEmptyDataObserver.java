/*
 * Adapter observer that swaps visibility between a RecyclerView and a placeholder view. It has to
 * be registered on the adapter before it runs.
 */
package com.prilerex.elibrary.helper;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Shows emptyView instead of the list whenever the adapter has no rows, checked on each change.
 */
public class RecyclerViewEmptyDataObserver extends RecyclerView.AdapterDataObserver {
    private final RecyclerView recyclerView;
    private final View emptyView;

    public RecyclerViewEmptyDataObserver(RecyclerView recyclerView, View emptyView) {
        this.recyclerView = recyclerView;
        this.emptyView = emptyView;
    }

    private void checkIfEmpty() {
        // A RecyclerView with no adapter set also counts as empty.
        boolean empty = recyclerView.getAdapter() == null || recyclerView.getAdapter().getItemCount() == 0;
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    /**
     * Only this callback is overridden, so notifyDataSetChanged runs the check while item-range
     * notifications such as notifyItemInserted do not.
     */
    @Override
    public void onChanged() {
        checkIfEmpty();
    }
}
