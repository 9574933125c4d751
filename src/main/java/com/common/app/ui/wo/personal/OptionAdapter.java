/*
 * Shows Option items as checkable rows and tracks the user's choice in one of two modes. In
 * multiple mode, each tap toggles the option's selector flag and adjusts selectedCount, and a tap
 * that would pass three checked options only shows a toast. In single mode, the adapter keeps the
 * last checked holder and option, unchecks both when another row is tapped, and getSelectedOption
 * exposes the choice. The multiple flag is read both when a row binds and on every tap.
 */
package com.common.app.ui.wo.personal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatCheckedTextView;

import com.common.app.R;
import com.common.app.common.util.ToastUtils;
import com.common.app.network.response.Option;
import com.jude.easyrecyclerview.a.a_2;
import com.jude.easyrecyclerview.a.e;

public class OptionAdapter extends e<Option> {

    /**
     * When true, rows toggle independently up to a cap; when false, at most one row stays checked
     * through taps.
     */
    private boolean multiple;
    /**
     * Counts checked options in multiple mode. Binding never counts preselected items, so
     * setSelectedCount supplies the starting number and taps adjust it from there.
     */
    private int selectedCount;
    /**
     * Kept so its view can be unchecked directly when another row is chosen in single mode.
     */
    private OptionItemHolder selectedHolder;
    private Option selectedOption;

    OptionAdapter(Context context) {
        super(context);
    }

    public void setMultiple(boolean multiple) {
        this.multiple = multiple;
    }

    public void setSelectedCount(int count) {
        selectedCount = count;
    }

    /**
     * Only the single-mode branches assign selectedOption, so it stays null until a preselected
     * row binds or a row is tapped in that mode.
     */
    Option getSelectedOption() {
        return selectedOption;
    }

    @Override
    public a_2<Option> a(ViewGroup parent, int i) {
        return new OptionItemHolder(parent);
    }

    private class OptionItemHolder extends a_2<Option> {

        private Option option;
        private AppCompatCheckedTextView contentView;

        OptionItemHolder(ViewGroup parent) {
            super(parent, R.layout.item_choose_option);
            contentView = b(R.id.tv_content);
        }

        @Override
        public void a(final Option item) {
            super.a(item);
            option = item;
            contentView.setText(item.name);
            contentView.setChecked(item.selector);
            // Recording a preselected row at bind time lets the first tap on another row uncheck
            // it.
            if (!multiple && item.selector) {
                selectedHolder = this;
                selectedOption = item;
            }

            // 设置选项的点击事件
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (multiple) {
                        if (contentView.isChecked()) {
                            selectedCount--;
                            contentView.setChecked(false);
                            // The selector flag mirrors the check mark because binding restores
                            // the check state from item.selector.
                            item.selector = false;
                        } else {
                            // Checking is capped at three. For example, with selectedCount 3,
                            // tapping an unchecked row leaves the count at 3 and the row
                            // unchecked, and shows max_choose_three.
                            if (selectedCount == 3) {
                                ToastUtils.show(e(), R.string.max_choose_three);
                            } else {
                                selectedCount++;
                                contentView.setChecked(true);
                                item.selector = true;
                            }
                        }
                    } else {

                        // 如果当前状态，已经被选中，不做任何处理
                        if (contentView.isChecked()) return;

                        // 如果之前选中了，则取消选中
                        if (selectedHolder != null) {
                            selectedHolder.contentView.setChecked(false);
                        }
                        // The data flag is cleared as well as the view, since a later bind reads
                        // selector to restore the check mark.
                        if (selectedOption != null) {
                            selectedOption.selector = false;
                        }

                        // 更新最新选中的控件
                        selectedHolder = OptionItemHolder.this;
                        selectedOption = item;
                        contentView.setChecked(true);
                        item.selector = true;
                    }
                }
            });
        }
    }
}
