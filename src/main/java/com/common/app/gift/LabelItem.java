/*
 * Plain holder pairing a numeric code with a display label and a count.
 */
package com.common.app.gift;

public class LabelItem {
    public int count;
    public String label;
    public int code;

    public LabelItem(int code, String label, int count) {
        this.code = code;
        this.label = label;
        this.count = count;
    }
}
