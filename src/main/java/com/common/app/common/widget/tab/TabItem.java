package com.common.app.common.widget.tab;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckedTextView;

/**
 * The views of one bottom tab: the whole tab, its checkable icon and name, and its unread badge.
 */
public class TabItem {
    public View tabView;
    public AppCompatCheckedTextView checkedText;
    public TextView badgeView;
}
