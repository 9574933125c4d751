/*
 * Controls the two fixed toolbar menu items, menu_item_one and menu_item_two, showing each one
 * with a title and icon or hiding it when it gets neither.
 */
package com.common.app.common.base;

import android.text.TextUtils;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.common.app.R;

/**
 * Toolbar右侧按钮的包装类
 */
public class ToolbarMenuItems {
    public MenuItem firstItem;
    public MenuItem secondItem;

    /**
     * The toolbar menu must already contain both ids when this runs, because the items are looked
     * up only once, here, and setItems uses them directly.
     */
    public ToolbarMenuItems(Toolbar toolbar) {
        firstItem = toolbar.getMenu().findItem(R.id.menu_item_one);
        secondItem = toolbar.getMenu().findItem(R.id.menu_item_two);
    }


    /**
     * Sets only the first item. Passing null and 0 for the second one hides it.
     */
    public void setFirstTitle(CharSequence title) {
        setItems(title, 0, null, 0);
    }

    public void setFirstItem(CharSequence title, int resId) {
        setItems(title, resId, null, 0);
    }

    /**
     * An item is hidden only when its title is empty and its icon id is 0 or less. For example,
     * setFirstTitle("Save") shows the first item titled Save and hides the second.
     */
    public void setItems(CharSequence firstTitle, int firstIcon, CharSequence secondTitle, int secondIcon) {
        if (TextUtils.isEmpty(firstTitle) && firstIcon <= 0) {
            firstItem.setVisible(false);
        } else {
            firstItem.setVisible(true);
            firstItem.setIcon(firstIcon);
            firstItem.setTitle(firstTitle);
        }
        if (TextUtils.isEmpty(secondTitle) && secondIcon <= 0) {
            secondItem.setVisible(false);
        } else {
            secondItem.setVisible(true);
            secondItem.setIcon(secondIcon);
            secondItem.setTitle(secondTitle);
        }
    }
}
