/*
 * Gives every item view the same inset on all four sides, taken from one pixel value.
 */
package app.order;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts the same gap on every side of each cell, so neighbouring cells are two gaps apart.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    /**
     * The value is read on each getItemOffsets call, so a change takes effect at the next layout.
     * Cells at the list's edge get a single gap there.
     */
    public int spacing;

    public GridSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(spacing, spacing, spacing, spacing);
    }
}
