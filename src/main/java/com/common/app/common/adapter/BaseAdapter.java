/*
 * Keeps a list of items and, on notifyDataChanged, rebuilds all of the container's children from
 * scratch. A new horizontal row starts every spanCount items, and each item gets a holder from
 * createViewHolder, bound via setData after it is added. The setters only store options and the
 * data methods only change the list, so nothing shows until notifyDataChanged or notifyChanged
 * runs.
 */
package com.common.app.common.adapter;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.common.app.common.util.ScreenUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Lays its items into a LinearLayout, spanCount items to a row. With an item size set, each item is
 * as wide as ScreenUtils.getSpanWidth gives for that many dp of horizontal margin; fixed size makes
 * items square.
 */
public abstract class BaseAdapter<T> {
    protected LinearLayout container;
    protected List<T> items = new ArrayList<>();
    private int spanCount;
    /**
     * Zero or less means items share each row by equal weight instead of a computed width.
     */
    private float itemSize;
    private boolean fixedSize;
    private int gravity = Gravity.START;
    /**
     * 0 means rows get no divider between items.
     */
    private int dividerRes;

    public BaseAdapter(LinearLayout container) {
        this(container, 1);
    }

    public BaseAdapter(LinearLayout container, int spanCount) {
        this.container = container;
        this.spanCount = spanCount;
    }

    public abstract BaseViewHolder<T> createViewHolder(ViewGroup parent);

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    public void setItemSize(float itemSize) {
        this.itemSize = itemSize;
    }

    public void setFixedSize(boolean fixedSize) {
        this.fixedSize = fixedSize;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setDividerDrawable(int dividerRes) {
        this.dividerRes = dividerRes;
        // Dividers between rows apply at once; dividers inside rows appear only on the next
        // rebuild.
        container.setDividerDrawable(ContextCompat.getDrawable(container.getContext(), dividerRes));
        container.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
    }

    /**
     * Copies the given items into the list; null leaves it empty.
     */
    public void setItems(List<T> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
    }

    public void setData(List<T> list) {
        setItems(list);
    }

    public void addAll(Collection<T> list) {
        if (list != null) {
            items.addAll(list);
        }
    }

    public void clear() {
        items.clear();
    }

    public void notifyChanged() {
        notifyDataChanged();
    }

    public void notifyDataChanged() {
        container.removeAllViews();
        // A span of 0 or less is treated as 1, which also guards the modulo below.
        int span = Math.max(1, spanCount);
        int width = itemSize > 0 ? ScreenUtils.getSpanWidth(container.getContext(), itemSize, span) : 0;
        LinearLayout row = null;
        for (int i = 0; i < items.size(); i++) {
            // Rows start at indices 0, span, 2*span and so on. With span 3 and 7 items, the rows
            // hold 3, 3 and 1.
            if (i % span == 0) {
                row = new LinearLayout(container.getContext());
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(gravity);
                if (dividerRes != 0) {
                    row.setDividerDrawable(ContextCompat.getDrawable(container.getContext(), dividerRes));
                    row.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
                }
                container.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // The holder inflates against the row so its layout params fit a LinearLayout.
            BaseViewHolder<T> holder = createViewHolder(row);
            holder.position = i;
            LinearLayout.LayoutParams params;
            // A computed width is used as given, and fixedSize makes the item square. Otherwise
            // width 0 with weight 1 shares the row, so a lone item in the last row of span 3
            // stretches across the whole row.
            if (width > 0) {
                params = new LinearLayout.LayoutParams(width, fixedSize ? width : ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F);
            }
            row.addView(holder.itemView, params);
            holder.setData(items.get(i));
        }
    }
}
