/*
 * Builds OkHttp clients that accept every cookie through a java.net CookieManager. When a cache
 * directory can be made, every builder gets one disk cache that the whole process shares.
 */
package com.talnemex.libokhttp;

import android.content.Context;

import com.talnemex.libapplication.ApplicationBase;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

import okhttp3.Cache;
import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;

public class OkHttp {
    private static Cache sCache;

    public static OkHttpClient createDefaultOkHttpClient() {
        return createOkHttpClientBuilder(ApplicationBase.getInstance()).build();
    }

    public static OkHttpClient.Builder createOkHttpClientBuilder(Context context) {
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();

        final CookieManager cookieManager = new CookieManager();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        // Each call makes a fresh CookieManager, so clients built separately keep separate
        // cookies, yet the last one built replaces the JVM-wide default handler.
        CookieHandler.setDefault(cookieManager);
        builder.cookieJar(new JavaNetCookieJar(cookieManager));
        final File cacheDir = CacheHelper.createDefaultCacheDir(context);
        if (cacheDir != null) {
            // The cache is created on the first call that finds a directory and reused afterwards,
            // so every client writes through the same Cache object.
            if (sCache == null) {
                sCache = new Cache(cacheDir, CacheHelper.calculateDiskCacheSize(cacheDir));
            }
            builder.cache(sCache);
        }
        return builder;
    }
}
