/*
 * Loading indicator whose text may be set before or after the dialog builds its views. The text is
 * kept in a field and also pushed to the TextView once onCreate has created it.
 */
package com.common.app.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinner over a line of text, built in code.
 */
public class LoadingDialog extends BaseDialog {
    private TextView textView;
    /**
     * Holds text set before onCreate so that onCreate can apply it.
     */
    private String loadingText;

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // 20dp of padding converted to pixels using the screen density.
        int padding = (int) (getContext().getResources().getDisplayMetrics().density * 20);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundColor(Color.parseColor("#CC000000"));
        layout.addView(new ProgressBar(getContext()));
        textView = new TextView(getContext());
        textView.setTextColor(Color.WHITE);
        // Applies any text stored by setLoadingText before the dialog was first shown.
        textView.setText(loadingText);
        layout.addView(textView);
        setContentView(layout);
    }

    public void setLoadingText(String text) {
        loadingText = text;
        // Before onCreate the TextView does not exist yet, so only the field is updated and
        // onCreate applies it later.
        if (textView != null) {
            textView.setText(text);
        }
    }
}
