/*
 * Holds a label's text with an optional hint and a suffix that defaults to an empty string.
 */
package com.common.app.event;

public class Label {
    public String text;
    public String hint;
    public String suffix = "";

    public Label(String text) {
        this.text = text;
    }

    public Label(String text, String hint) {
        this.text = text;
        this.hint = hint;
    }

    public Label(String text, String hint, String suffix) {
        this.text = text;
        this.hint = hint;
        this.suffix = suffix;
    }
}
