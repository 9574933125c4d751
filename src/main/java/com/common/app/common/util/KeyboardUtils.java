/*
 * Shows or hides the soft keyboard for an EditText through InputMethodManager, and moves the
 * field's cursor to the end of its text.
 */
package com.common.app.common.util;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils {
    public static void hideKeyboard(Context context, EditText editText) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        assert (inputMethodManager != null);
        // Hiding uses the field's window token, so the view must be attached to a window; flag 0
        // sets no condition on how the keyboard was shown.
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public static void showKeyboard(Context context, EditText editText) {
        // The field is made focusable and given focus first because showSoftInput acts on the
        // focused view.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        final InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        assert (inputMethodManager != null);
        inputMethodManager.showSoftInput(editText, 0);
    }

    public static void moveCursorToEnd(EditText editText) {
        Editable editChars = editText.getEditableText();
        // Setting the selection at length() collapses it to a caret after the last character, and
        // empty text puts the caret at 0.
        Selection.setSelection(editChars, editChars.length());
    }
}
