/*
 * Abstract Dialog that adds nothing except requiring a theme resource at construction.
 */
package com.common.app.common.widget;

import android.app.Dialog;
import android.content.Context;

public abstract class BaseDialog extends Dialog {

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
