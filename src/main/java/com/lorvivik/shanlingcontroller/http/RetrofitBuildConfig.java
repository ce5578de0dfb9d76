package com.lorvivik.shanlingcontroller.http;

import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One OkHttp client for every Retrofit service, with Gson answers and RxJava 2 calls. The setting
 * {@link #SERVER} (a system property such as "http://localhost:8990") sends every request to that
 * server instead of the host the code names; without it the code's own hosts stay.
 */
public class RetrofitBuildConfig {
    public static final String SERVER = "lorvivik.server";

    private final OkHttpClient okClient = new OkHttpClient.Builder()
            .addInterceptor(chain -> {
                HttpUrl server = HttpUrl.parse(System.getProperty(SERVER, ""));
                Request request = chain.request();
                if (server == null) return chain.proceed(request);
                return chain.proceed(request.newBuilder().url(request.url().newBuilder()
                        .scheme(server.scheme()).host(server.host()).port(server.port()).build()).build());
            })
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    public Retrofit.Builder getBuilder(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create());
    }

    public OkHttpClient getOkClient() {
        return okClient;
    }
}
