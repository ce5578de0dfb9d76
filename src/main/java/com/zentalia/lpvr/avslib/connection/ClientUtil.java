/*
 * Lazily builds and hands out shared OkHttp clients from one process-wide instance, which a holder
 * class creates on the first getInstance call. Both clients carry HOST_SETTING, so a system
 * property can send every request to another server without rebuilding anything. The standard
 * client is built once and reused until releaseStandardClient drops it, and the next get then
 * builds a fresh one. Callers derive per-call variants from it with newBuilder.
 */
package com.zentalia.lpvr.avslib.connection;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;

public class ClientUtil {
    /** The name of the setting that {@link #HOST_SETTING} follows. */
    public static final String SERVER = "lorvivik.server";

    /**
     * The setting {@link #SERVER} (a system property such as "http://localhost:8990") sends every
     * request to that server instead of the host the code names; without it the code's own hosts stay.
     */
    public static final Interceptor HOST_SETTING = chain -> {
        // The property is read on every request, so a change takes effect on the next call.
        // HttpUrl.parse returns null for the empty default or for anything that is not a full http
        // or https URL, so an unset or malformed value leaves the request untouched.
        HttpUrl server = HttpUrl.parse(System.getProperty(SERVER, ""));
        if (server == null) return chain.proceed(chain.request());
        return chain.proceed(chain.request().newBuilder().url(chain.request().url().newBuilder()
                .scheme(server.scheme()).host(server.host()).port(server.port()).build()).build());
    };
    private OkHttpClient standardClient;
    private OkHttpClient longTimeoutClient;

    private ClientUtil() {
    }

    public synchronized OkHttpClient getStandardClient() {
        // Retries and redirects are off, so a failure or a 3xx goes straight back to the caller,
        // whose own retry rules then apply.
        if (standardClient == null)
            standardClient = new OkHttpClient.Builder()
                    .retryOnConnectionFailure(false)
                    .followRedirects(false)
                    .followSslRedirects(false)
                    .addInterceptor(HOST_SETTING)
                    .build();

        return standardClient;
    }

    public void releaseStandardClient() {
        // Drops only this reference, and the next getStandardClient builds a new client. System.gc
        // is just a request to the runtime.
        standardClient = null;
        System.gc();
    }

    public OkHttpClient getLongTimeoutClient() {
        // Uses HTTP/1.1 only with 60-second connect, write and read timeouts, and a pool that
        // keeps at most 5 idle connections for 5 seconds each.
        if (longTimeoutClient == null)
            longTimeoutClient = new OkHttpClient.Builder()
                    .protocols(Arrays.asList(Protocol.HTTP_1_1))
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .connectionPool(new ConnectionPool(5, 5, TimeUnit.SECONDS))
                    .addInterceptor(HOST_SETTING)
                    .build();
        return longTimeoutClient;
    }

    /**
     * Class initialization runs once, so the instance is created lazily and only once.
     */
    private static class SingletonHolder {private static final ClientUtil instance = new ClientUtil();}
    public static final ClientUtil getInstance() {return SingletonHolder.instance;}

}
