/*
 * Adapter that shows each string as the text of an item_labe view; AnchorListActivity fills it
 * with comma-split user labels.
 */
package com.common.app.ui.anchor;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.app.R;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

public class LabelAdapter extends RecyclerArrayAdapter<String> {

    public LabelAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder a(ViewGroup parent, int viewType) {
        return new LabelViewHolder(parent);
    }

    private class LabelViewHolder extends BaseViewHolder<String> {

        private TextView labelView;

        LabelViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_labe);
            this.labelView = b(R.id.tv_label);
        }

        /**
         * Only the text is set, and the label is shown exactly as given.
         */
        @Override
        public void a(String label) {
            super.a(label);
            labelView.setText(label);
        }
    }
}
