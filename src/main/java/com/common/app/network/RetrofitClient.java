/*
 * Builds Retrofit ApiService instances over OkHttp, with Gson conversion and RxJava2 call
 * adapters. A lazily created singleton holds one service without progress reporting. createApi
 * instead builds a fresh client and service on every call and can wrap responses for download
 * progress. Both paths go through buildClient, which adds logging, header, network-cache and error
 * interceptors and shares one disk cache across all clients.
 */
package com.common.app.network;

import com.common.app.AppConfig;
import com.common.app.network.base.BaseUrlConfig;
import com.common.app.ui.App;
import com.media.imagechoose.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {
    /**
     * Declared volatile so the double-checked locking in getInstance publishes a fully constructed
     * client to other threads.
     */
    private static volatile RetrofitClient instance;
    /**
     * A single Cache for the process: every client built here reuses it rather than opening a
     * second cache on the same directory.
     */
    private static Cache sharedCache;
    private ApiService api;

    private RetrofitClient() {
        Retrofit retrofit = new Retrofit.Builder()
            .client(buildClient(null))
            .baseUrl(BaseUrlConfig.BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build();
        api = retrofit.create(ApiService.class);
    }

    public static RetrofitClient getInstance() {
        if (instance == null) {
            synchronized (RetrofitClient.class) {
                if (instance == null) {
                    instance = new RetrofitClient();
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized so that concurrent first calls create only one Cache. cachePath matters only on
     * the first call; later calls return the existing cache whatever path they pass.
     */
    private static synchronized Cache sharedCache(String cachePath) {
        if (sharedCache == null) {
            // The size limit is 10 * 1024 * 1024 = 10,485,760 bytes.
            sharedCache = new Cache(new File(cachePath), 10 * 1024 * 1024);
        }
        return sharedCache;
    }

    private static OkHttpClient buildClient(final ProgressListener listener) {
        String cachePath = FileUtils.getCachePath(App.getInstance());
        Cache cache = sharedCache(cachePath);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Full request and response bodies are logged only when AppConfig.debug is true; otherwise
        // logging is switched off.
        builder.addInterceptor(new HttpLoggingInterceptor().setLevel(AppConfig.debug ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE));
        if(listener != null){
            // Wrap response bodies so download progress is reported to the listener
            builder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Response response = chain.proceed(chain.request());
                    return response.newBuilder().body(new ProgressResponseBody(response.body(), listener)).build();
                }
            });
        }
        builder.addInterceptor(HttpInterceptors.headerInterceptor);
        // Added as a network interceptor, so it runs only for requests that actually reach the
        // network, not for responses served from the cache.
        builder.addNetworkInterceptor(HttpInterceptors.networkCacheInterceptor);
        builder.addInterceptor(HttpInterceptors.errorInterceptor);
        builder.cache(cache);
        // Only the connect timeout is set here; read and write timeouts keep OkHttp's defaults.
        builder.connectTimeout(20, TimeUnit.SECONDS);
        return builder.build();
    }

    /**
     * Each call builds a new OkHttpClient and Retrofit, and the result is not stored. A null
     * listener gives a client configured like the singleton's.
     */
    public static ApiService createApi(ProgressListener progressListener) {
        Retrofit retrofit = new Retrofit.Builder()
            .client(buildClient(progressListener))
            .baseUrl(BaseUrlConfig.BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build();
        return retrofit.create(ApiService.class);
    }

    public ApiService getApi() {
        return api;
    }
}
