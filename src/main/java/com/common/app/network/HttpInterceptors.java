/*
 * Three OkHttp interceptors. The first stamps each request with session and device headers, the
 * second rewrites response caching headers, and the third falls back to a cached copy when a GET
 * fails with an I/O error. They share no state, and each reads what it needs on every call.
 */
package com.common.app.network;

import com.common.app.common.util.DeviceUtils;
import com.common.app.network.session.UserPrefs;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HttpInterceptors {

    public static final Interceptor headerInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            // Values are read on every request, so a new token applies to the next call. header()
            // replaces any existing value with the same name.
            Request request = chain.request().newBuilder()
                    .header("token", text(UserPrefs.getInstance().getToken()))
                    .header("uuid", text(UserPrefs.getInstance().getUuid()))
                    .header("device_id", text(DeviceUtils.getDeviceId()))
                    .header("os", "android")
                    .header("os_version", text(DeviceUtils.getOsVersion()))
                    .header("model", text(DeviceUtils.getDeviceModel()))
                    .header("lang", text(DeviceUtils.getLocaleTag()))
                    .header("channel", text(DeviceUtils.getChannel()))
                    .build();
            return chain.proceed(request);
        }
    };

    public static final Interceptor networkCacheInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Response response = chain.proceed(chain.request());
            return response.newBuilder()
                    .removeHeader("Pragma")
                    .header("Cache-Control", "public, max-age=0")
                    .build();
        }
    };

    public static final Interceptor errorInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            try {
                return chain.proceed(request);
            } catch (IOException e) {
                // Only GET requests fall back to the cache. Any other failure is rethrown
                // unchanged.
                if (!"GET".equals(request.method())) {
                    throw e;
                }
                // FORCE_CACHE forbids the network. With no usable cached copy, OkHttp answers 504,
                // which fails the check below.
                Response cached = chain.proceed(request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build());
                if (!cached.isSuccessful()) {
                    // Closes the unused response before rethrowing, so its resources are not left
                    // open.
                    cached.close();
                    throw e;
                }
                return cached;
            }
        }
    };

    /**
     * OkHttp rejects header values that contain control or non-ASCII characters. Every character
     * outside 0x20–0x7E becomes '_', so "Pixel é" becomes "Pixel _". Null becomes "".
     */
    private static String text(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            builder.append(c > '\u001f' && c < '\u007f' ? c : '_');
        }
        return builder.toString();
    }
}
