// Stands in for the project's own missing debug logger (imported under nine package names); it writes through the served orhanobut Logger.
package com.log.util;

public final class Logger {

    public static void log(String msg) {
        com.orhanobut.logger.Logger.d(msg);
    }

    public static void debug(String msg) {
        com.orhanobut.logger.Logger.d(msg);
    }

    public static void print(String msg) {
        com.orhanobut.logger.Logger.d(msg);
    }

    public static void d(String msg) {
        com.orhanobut.logger.Logger.d(msg);
    }
}
