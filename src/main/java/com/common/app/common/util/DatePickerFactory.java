/*
 * Builds a TimePickerBuilder for picking a calendar date, with the caller's title and selection
 * listener, fixed text sizes, colours from resources and localized unit labels. The caller
 * finishes building and shows the picker.
 */
package com.common.app.common.util;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.common.app.R;

public class DatePickerFactory {

    public static TimePickerBuilder createDatePickerBuilder(Context context, String title, OnTimeSelectListener onTimeSelectListener) {

        // The six flags show the year, month and day columns and hide hours, minutes and seconds,
        // in the same order as the six labels passed to setLabel.
        boolean[] type = {true, true, true, false, false, false};
        int textSize = 17;
        return new TimePickerBuilder(context, onTimeSelectListener)
                .setType(type)
                .f(textSize)
                .e(textSize)
                .a(title)
                .a(true)
                .d(ContextCompat.getColor(context, R.color.color_white))
                .c(ContextCompat.getColor(context, R.color.color_ff4180))
                .b(ContextCompat.getColor(context, R.color.color_white))
                .a(ContextCompat.getColor(context, R.color.color_white))
                .g(ContextCompat.getColor(context, R.color.color_222222))
                .setLabel(context.getString(R.string.unit_year),context.getString(R.string.unit_month),
                        context.getString(R.string.unit_day),context.getString(R.string.unit_hours),
                        context.getString(R.string.unit_mins),context.getString(R.string.unit_seconds))
                .b(false);
    }

}
