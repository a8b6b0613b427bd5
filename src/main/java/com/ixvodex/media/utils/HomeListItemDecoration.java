/*
 * Adds an 8 dp gap beneath each row of a RecyclerView through a bottom item offset.
 */
package com.ixvodex.media.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Space below every row of a vertical list.
 */
public class HomeListItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public HomeListItemDecoration(Context context) {
        // Converts 8 dp to pixels with the screen density and rounds, e.g. 8 × 2.75 gives 22 px.
        space = Math.round(8 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.bottom = space;
    }
}
