/*
 * Creates one shared Gson lazily on the first request and returns that same instance on later
 * calls.
 */
package com.common.app.common.util;

import com.google.gson.Gson;

public class GsonProvider {
    private static Gson gson;

    public static Gson getGson(){
        if (gson == null){
            gson = new Gson();
        }
        return gson;
    }

}
