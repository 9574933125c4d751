// Stands in for EasyRecyclerView's DividerDecoration (com.jude:easyrecyclerview): a coloured line after each data row (below it, or to its right in a horizontal list), written from the app's callers.
package com.jude.easyrecyclerview.decoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

/**
 * Draws after every data row, the last included, and never after a footer, with no switch for
 * either, unlike the library's setDrawLastItem and setDrawHeaderFooter; the side paddings are
 * applied only in vertical lists.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final int height;
    private final int paddingLeft;
    private final int paddingRight;

    public DividerDecoration(int color, int height) {
        this(color, height, 0, 0);
    }

    public DividerDecoration(int color, int height, int paddingLeft, int paddingRight) {
        paint.setColor(color);
        this.height = height;
        this.paddingLeft = paddingLeft;
        this.paddingRight = paddingRight;
    }

    static boolean isDataRow(View view, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (position == RecyclerView.NO_POSITION || adapter == null) {
            return false;
        }
        return !(adapter instanceof RecyclerArrayAdapter) || position < ((RecyclerArrayAdapter) adapter).getCount();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (isDataRow(view, parent)) {
            if (isHorizontal(parent)) {
                outRect.set(0, 0, height, 0);
            } else {
                outRect.set(0, 0, 0, height);
            }
        }
    }

    private static boolean isHorizontal(RecyclerView parent) {
        return parent.getLayoutManager() instanceof LinearLayoutManager
                && ((LinearLayoutManager) parent.getLayoutManager()).getOrientation() == RecyclerView.HORIZONTAL;
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        boolean horizontal = isHorizontal(parent);
        int left = parent.getPaddingLeft() + paddingLeft;
        int right = parent.getWidth() - parent.getPaddingRight() - paddingRight;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!isDataRow(child, parent)) {
                continue;
            }
            if (horizontal) {
                int start = child.getRight() + (int) child.getTranslationX();
                canvas.drawRect(start, child.getTop(), start + height, child.getBottom(), paint);
            } else {
                int top = child.getBottom() + (int) child.getTranslationY();
                canvas.drawRect(left, top, right, top + height, paint);
            }
        }
    }
}
