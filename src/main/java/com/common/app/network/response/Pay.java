package com.common.app.network.response;

/**
 * Payment channel entry: display name, key and url, filled from JSON.
 */
public class Pay {

    /**
     * name : test
     * url : url
     */

    public String name;
    public String key;
    public String url;
}
