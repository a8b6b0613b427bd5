/*
 * Turns ItemTouchHelper callbacks into listener calls: vertical drags report each step as
 * onMove(from, to), and every move is accepted at once.
 */
package com.ixvodex.media.utils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Reorders a list by dragging up or down. Drags start only through ItemTouchHelper.startDrag (the
 * row's handle); swiping is off, so onDelete is never reached.
 */
public class PlaylingListItemTouchHelper extends ItemTouchHelper.Callback {

    public interface PlaylingListItemTouchHelperListener {
        void onMove(int from, int to);

        void onDelete(int position);
    }

    private final PlaylingListItemTouchHelperListener listener;

    public PlaylingListItemTouchHelper(PlaylingListItemTouchHelperListener listener) {
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Up and down as drag directions, and 0 for no swipe directions.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        // Called for each swap during a drag, so the listener must move the item in its data and
        // notify the adapter for the row to follow; e.g. dragging row 2 down two places gives
        // onMove(2, 3) then onMove(3, 4).
        listener.onMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        listener.onDelete(viewHolder.getAdapterPosition());
    }
}
