package com.lorvivik.shanlingcontroller.http;

import java.util.concurrent.TimeUnit;

import com.zentalia.lpvr.avslib.connection.ClientUtil;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One OkHttp client for every Retrofit service, with Gson answers and RxJava 2 calls. The setting
 * {@link ClientUtil#SERVER} sends every request to that server ({@link ClientUtil#HOST_SETTING}, as the voice client's).
 */
public class RetrofitBuildConfig {
    private final OkHttpClient okClient = new OkHttpClient.Builder()
            .addInterceptor(ClientUtil.HOST_SETTING)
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
