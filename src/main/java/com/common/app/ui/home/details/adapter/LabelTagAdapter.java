/*
 * Supplies a TagFlowLayout with one white text view per label. Backgrounds come from three rounded
 * drawables, picked by the label's position.
 */
package com.common.app.ui.home.details.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.common.app.R;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;

import java.util.List;

public class LabelTagAdapter extends TagAdapter<String> {
    private Context context;
    /**
     * Positions 0, 1 and 2 get these three backgrounds in order. Position 3 and later fall back to
     * the first.
     */
    private int[] tagBackgrounds = new int[]{
            R.drawable.shape_ff5f92_radius_13, R.drawable.shape_ff5173_radius_13, R.drawable.shape_cb51ff_radius_13
    };

    public LabelTagAdapter(List<String> tags, Context context) {
        super(tags);
        this.context = context;
    }
    @Override
    public View getView(FlowLayout parent, int position, String tag) {
        return createTagView(position, tag);
    }

    private TextView createTagView(int position, String tag) {
        TextView textView = new TextView(context);
        textView.setTextColor(ContextCompat.getColor(context, R.color.color_white));
        // The size is in scaled pixels, while setPadding below takes raw pixels.
        textView.setTextSize(13.0f);
        textView.setPadding(22, 4, 22, 4);
        textView.setText(tag);
        int defaultResId = tagBackgrounds[0];
        textView.setBackgroundResource(
                position < tagBackgrounds.length ? tagBackgrounds[position] : defaultResId);
        return textView;
    }
}
