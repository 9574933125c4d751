/*
 * Holds the fixed release and debug base addresses for the API and for the web pages.
 */
package com.common.app.network.base;

public interface BaseUrl {
    public String BASE_URL_RELEASE="https://api.example/";
    public String BASE_URL_DEBUG="http://api-debug.example/";
    String BASE_URL_H5_DEBUG = "http://h5-debug.example";
    String BASE_URL_H5_RELEASE = "https://h5.example/";

}
