/*
 * Wraps an inflated view and gives subclasses its Context and typed lookups of its child views.
 */
package com.common.app.common.base;

import android.content.Context;
import android.view.View;

public abstract class BaseViewHolder {
    public View itemView;

    public BaseViewHolder(View itemView) {
        this.itemView = itemView;
    }

    public Context getItemContext() {
        return itemView.getContext();
    }

    /**
     * The cast is unchecked, so a mismatched target type fails with ClassCastException where the
     * result is assigned. findViewByIdAlt is identical.
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T findViewById(int id) {
        return (T) itemView.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findViewByIdAlt(int id) {
        return (T) itemView.findViewById(id);
    }
}
