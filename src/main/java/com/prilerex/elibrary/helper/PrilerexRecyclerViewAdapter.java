/*
 * Raw-typed RecyclerView adapter base that adds abstract add-one-item and clear-all operations.
 */
package com.prilerex.elibrary.helper;

import androidx.recyclerview.widget.RecyclerView;

public abstract class PrilerexRecyclerViewAdapter extends RecyclerView.Adapter {
    public abstract void add(Object item);
    public abstract void clear();
}
