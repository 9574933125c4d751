// Stands in for Android-PickerView's TimePickerBuilder (com.contrarywind:Android-PickerView), with the setter letters the app calls; written from the app's callers.
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

import java.util.Calendar;

public class TimePickerBuilder {

    private final Context context;
    private final OnTimeSelectListener listener;
    private boolean[] type = {true, true, true, true, true, true};
    private String title;
    private Calendar date;
    private Calendar startDate;
    private Calendar endDate;

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public TimePickerBuilder setType(boolean[] type) {
        this.type = type;
        return this;
    }

    public TimePickerBuilder a(String title) {
        this.title = title;
        return this;
    }

    public TimePickerBuilder setDate(Calendar date) {
        this.date = date;
        return this;
    }

    public TimePickerBuilder setRangDate(Calendar startDate, Calendar endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
        return this;
    }

    /**
     * These styling setters and setLabel take effect nowhere here, whereas the real builder passes
     * such options on to its wheel picker.
     */
    public TimePickerBuilder f(int textSize) {
        return this;
    }

    public TimePickerBuilder e(int textSize) {
        return this;
    }

    public TimePickerBuilder a(boolean value) {
        return this;
    }

    public TimePickerBuilder a(int color) {
        return this;
    }

    public TimePickerBuilder b(int color) {
        return this;
    }

    public TimePickerBuilder c(int color) {
        return this;
    }

    public TimePickerBuilder d(int color) {
        return this;
    }

    public TimePickerBuilder g(int color) {
        return this;
    }

    public TimePickerBuilder b(boolean cyclic) {
        return this;
    }

    public TimePickerBuilder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
        return this;
    }

    public TimePickerView build() {
        return new TimePickerView(context, listener, type, title, date, startDate, endDate);
    }
}
