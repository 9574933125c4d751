/*
 * An EditText that reports the back key being released before the input method handles it. Callers
 * can use this to react when back closes the keyboard.
 */
package com.common.app.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class TextEditTextView extends AppCompatEditText {

    OnKeyPreImeListener keyBoardHideListener;

    public TextEditTextView(Context context) {
        super(context);
    }

    public TextEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextEditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            // The default handling still runs, and the listener is told after it. Returning false
            // lets the event go on to the input method, so back still closes the keyboard. Other
            // keys return the default result.
            super.onKeyPreIme(keyCode, event);
            if (keyBoardHideListener != null) {
                keyBoardHideListener.onKey(keyCode, event);
            }
            return false;

        } else {
            return super.onKeyPreIme(keyCode, event);
        }
    }

    public interface OnKeyPreImeListener {
        public void onKey(int keyCode, KeyEvent event);
    }

    public void setOnKeyBoardHideListener(OnKeyPreImeListener keyBoardHideListener) {
        this.keyBoardHideListener = keyBoardHideListener;
    }

}
