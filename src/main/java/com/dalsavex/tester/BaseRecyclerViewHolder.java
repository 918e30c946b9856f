package com.dalsavex.tester;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Row holder for BaseRecyclerAdapter: looks up the row's child views by id.
 */
public class BaseRecyclerViewHolder extends RecyclerView.ViewHolder {

    /**
     * Looks only inside this row's view, so an id shared by every row resolves to this row's
     * child; null when the row has no such id.
     */
    public BaseRecyclerViewHolder(View itemView) {
        super(itemView);
    }

    public View findViewById(int id) {
        return itemView.findViewById(id);
    }
}
