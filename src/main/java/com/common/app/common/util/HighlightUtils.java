/*
 * Styles one substring of a text. The apply methods build a SpannableStringBuilder with a colour
 * span or a dip-size span over the first occurrence of the highlight. The set methods read a
 * TextView's current text, apply one of them and put the result back.
 */
package com.common.app.common.util;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

public class HighlightUtils {

    public static SpannableStringBuilder applyColorHighlight(String full, String highlight, int color) {
        SpannableStringBuilder builder = new SpannableStringBuilder(full);
        // A null or empty highlight, or one not found in the text, returns the text with no span.
        if (TextUtils.isEmpty(highlight)) {
            return builder;
        }
        // Only the first occurrence is styled: in "30 of 30" with highlight "30", the span covers
        // indices 0 to 2.
        int index = full.indexOf(highlight);
        if (index < 0) {
            return builder;
        }
        builder.setSpan(new ForegroundColorSpan(color), index, index + highlight.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * The true flag of AbsoluteSizeSpan makes size a dip value, so the same number renders at the
     * same physical size across screen densities.
     */
    private static SpannableStringBuilder applySizeHighlight(String full, String highlight, int size) {
        SpannableStringBuilder builder = new SpannableStringBuilder(full);
        if (TextUtils.isEmpty(highlight)) {
            return builder;
        }
        int index = full.indexOf(highlight);
        if (index < 0) {
            return builder;
        }
        /**
         *setSpan的方法里面从第四个参数可以看出它的功能：
         Spannable.SPAN_EXCLUSIVE_EXCLUSIVE          //前后都不包括，
         Spannable.SPAN_EXCLUSIVE_INCLUSIVE      //前面不包括，后面包括。
         Spannable.SPAN_INCLUSIVE_EXCLUSIVE      //前面包括，后面不包括
         Spannable.SPAN_INCLUSIVE_INCLUSIVE      //前后都包括
         */
        builder.setSpan(new AbsoluteSizeSpan(size, true), index, index + highlight.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    public static void setColorHighlight(TextView tv, String highlight, int color) {
        CharSequence text = tv.getText();
        // Converting the text to a String drops any spans already on it, so a second call replaces
        // an earlier highlight instead of adding to it.
        SpannableStringBuilder builder = applyColorHighlight(text.toString(), highlight, color);
        tv.setText(builder);
    }

    public static void setSizeHighlight(TextView tv, String highlight, int size) {
        CharSequence text = tv.getText();
        SpannableStringBuilder builder = applySizeHighlight(text.toString(), highlight, size);
        tv.setText(builder);
    }


}
