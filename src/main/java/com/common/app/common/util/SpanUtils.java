/*
 * Turns an ordered list of SpanItem into one SpannableStringBuilder. Each item becomes either an
 * inline image or a text run coloured from its hex string. Text items with a listener become
 * clickable, keep that colour and drop the underline. Image items are made by rendering an img tag
 * through Html.fromHtml, whose ImageGetter parses the resource id back from the tag's src; the
 * first character is then covered with a CenteredImageSpan.
 */
package com.common.app.common.util;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.common.app.ui.App;

import java.util.List;

public class SpanUtils {

    public static SpannableStringBuilder buildSpannable(List<SpanItem> items) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        for (SpanItem item : items) {
            // Image items are recognised by a positive resource id; the two text constructors
            // leave it at 0.
            if (item.imageResId > 0) {
                ssb.append(buildImageSpan(item.imageResId));
                continue;
            }
            SpannableString spannableString = new SpannableString(item.text);
            if (item.clickListener != null) {
                // Clicks only reach the listener when the TextView uses a movement method such as
                // LinkMovementMethod.
                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        item.clickListener.onClick(widget);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        // Color.parseColor needs a form such as "#FF4180" and throws
                        // IllegalArgumentException on anything else. For clickable items that
                        // happens at draw time rather than while building.
                        ds.setColor(Color.parseColor(item.colorHex));
                        ds.setUnderlineText(false);
                    }
                }, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor(item.colorHex));
                spannableString.setSpan(foregroundColorSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            ssb.append(spannableString);

        }

        return ssb;
    }

    private static SpannableString buildImageSpan(int imageResId) {

        // The resource id is written into src as a decimal string, so the getter can turn it back
        // into an int with Integer.parseInt.
        Spanned localText = Html.fromHtml("<img src='" + imageResId + "'/> ", new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                if (!TextUtils.isEmpty(source)) {
                    int rId = Integer.parseInt(source);
                    Drawable drawable = App.getInstance().getResources().getDrawable(rId);
                    if (drawable != null) {
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    }
                    return drawable;
                }
                return null;
            }
        }, null);

        SpannableString spannableString = new SpannableString(localText);
        // Spans only the first character, the placeholder that Html.fromHtml inserts for the img
        // tag.
        spannableString.setSpan(new CenteredImageSpan(App.getInstance(), imageResId), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Holds either text with a colour and an optional click listener, or only an image resource
     * id.
     */
    public static class SpanItem {
        public String text;
        public String colorHex;
        public View.OnClickListener clickListener;
        public int imageResId;

        public SpanItem(String text, String colorHex, View.OnClickListener listener) {
            this.text = text;
            this.colorHex = colorHex;
            this.clickListener = listener;
        }

        public SpanItem(String text, String colorHex) {
            this.text = text;
            this.colorHex = colorHex;
        }

        public SpanItem(int imageResId) {
            this.imageResId = imageResId;
        }
    }
}
