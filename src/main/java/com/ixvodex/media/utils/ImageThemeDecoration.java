/*
 * Spaces a horizontal RecyclerView so the first item gets an 8 dp gap on its left and every item
 * one on its right, giving equal gaps at both ends and between items.
 */
package com.ixvodex.media.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Space before the first and after every item of a horizontal list.
 */
public class ImageThemeDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public ImageThemeDecoration(Context context) {
        space = Math.round(8 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // getChildAdapterPosition gives NO_POSITION (-1) for a view no longer in the adapter, so
        // such a view gets no left gap.
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.left = space;
        }
        outRect.right = space;
    }
}
