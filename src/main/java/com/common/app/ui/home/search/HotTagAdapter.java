/*
 * Supplies the views for a flow layout of tag chips built from a list of Option items. Each chip
 * is a new white TextView that shows the option's name on one of four rounded backgrounds picked
 * by its position. The Context passed to the constructor is kept to build those views.
 */
package com.common.app.ui.home.search;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.common.app.R;
import com.common.app.network.response.Option;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;

import java.util.List;

public class HotTagAdapter extends TagAdapter<Option> {

    private int[] tagBackgrounds = {
            R.drawable.shape_ff5f92_radius_13,
            R.drawable.shape_ff5173_radius_13,
            R.drawable.shape_cb51ff_radius_13,
            R.drawable.shape_58caf4_radius_13
    };

    private Context context;

    public HotTagAdapter(List<Option> options, Context context) {
        super(options);
        this.context = context;
    }

    @Override
    public View getView(FlowLayout parent, int position, Option entity) {
        return createTagView(position, entity);
    }

    private TextView createTagView(int position, Option option) {
        TextView tagView = new TextView(context);
        tagView.setTextColor(ContextCompat.getColor(context, R.color.color_white));
        tagView.setTextSize(13);
        tagView.setPadding(30, 8, 30, 8);
        tagView.setText(option.name);
        // The background cycles through the four drawables. Positions 0 to 3 use them in order,
        // and position 5 uses index 1 again.
        tagView.setBackgroundResource(tagBackgrounds[position % 4]);
        return tagView;
    }

}
