/*
 * Shows a bottom popup with three text actions for one Greet: cancel, add text and add voice.
 * Callers use the static show method, which stores the greet and listener and then shows the popup
 * under the given view. The two add actions pass the stored greet to GreetActionListener. Every
 * action, including cancel, closes the popup.
 */
package com.common.app.gift;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.common.app.R;
import com.common.app.common.base.BasePopupWindow;
import com.common.app.common.base.BaseViewHolder;
import com.common.app.network.response.Greet;

public class GreetPopup extends BasePopupWindow {
    private Greet greet;
    private GreetHolder holder;
    private GreetActionListener clickListener;

    /**
     * The constructor is private, so this is the only way to open the popup. The setters run
     * before showAtBottom.
     */
    public static void show(View view, Greet greet, GreetActionListener listener) {
        GreetPopup popup = new GreetPopup(view.getContext());
        popup.setGreet(greet);
        popup.setOnGreetClickListener(listener);
        popup.showAtBottom(view);
    }

    private void setGreet(Greet greet) {
        this.greet = greet;
    }

    private void setOnGreetClickListener(GreetActionListener listener) {
        this.clickListener = listener;
    }

    private GreetPopup(Context context) {
        super(context);
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.pop_greet_view, null);
    }

    @Override
    protected void initViews(View rootView) {
        holder = new GreetHolder(rootView);
        // Cancel only closes the popup. It never reaches the listener.
        holder.cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        holder.addTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handlers read greet and clickListener at tap time, not when they are
                // attached. If no listener is set, the action is skipped but the popup still
                // closes.
                if (clickListener != null) {
                    clickListener.onAddText(greet);
                }
                dismiss();
            }
        });
        holder.addVoiceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onAddVoice(greet);
                }
                dismiss();
            }
        });
    }

    /**
     * Looks up the three text views once, from the inflated pop_greet_view root.
     */
    private class GreetHolder extends BaseViewHolder {
        private TextView cancelView, addTextView, addVoiceView;

        GreetHolder(View view) {
            super(view);
            cancelView = findViewByIdAlt(R.id.tv_cancel);
            addTextView = findViewByIdAlt(R.id.tv_add_text);
            addVoiceView = findViewByIdAlt(R.id.tv_add_voice);
        }
    }

    public interface GreetActionListener {
        void onAddText(Greet greet);

        void onAddVoice(Greet greet);
    }
}
