package com.common.app;

/**
 * Build-wide switches: debugMode turns on verbose logging of the app and its SDKs, debug the HTTP
 * body log; they are one setting.
 */
public class AppConfig {
    public static final boolean debugMode = false;
    public static final boolean debug = debugMode;
}
