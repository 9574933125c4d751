/*
 * Server configuration holding an anchor flag as an int. isAnchor returns true only for 1 and
 * false for any other value.
 */
package com.common.app.network.response;

public class Config {
    public int is_anchor;

    public boolean isAnchor() {
        return is_anchor == 1;
    }
}
