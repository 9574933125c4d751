// Stands in for EasyRecyclerView's SpaceDecoration (com.jude:easyrecyclerview): even spacing around data rows and grid cells, written from the app's callers.
package com.jude.easyrecyclerview.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Always pads the outer edges and the first row's top, with no switch for either, unlike the
 * library's setPaddingEdgeSide and setPaddingStart.
 */
public class SpaceDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public SpaceDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (!DividerDecoration.isDataRow(view, parent)) {
            return;
        }
        int position = parent.getChildAdapterPosition(view);
        int spanCount = 1;
        int spanIndex = 0;
        int row = position;
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager manager = (GridLayoutManager) parent.getLayoutManager();
            spanCount = manager.getSpanCount();
            spanIndex = manager.getSpanSizeLookup().getSpanIndex(position, spanCount);
            row = manager.getSpanSizeLookup().getSpanGroupIndex(position, spanCount);
        }
        outRect.left = space - spanIndex * space / spanCount;
        outRect.right = (spanIndex + 1) * space / spanCount;
        outRect.top = row == 0 ? space : 0;
        outRect.bottom = space;
    }
}
