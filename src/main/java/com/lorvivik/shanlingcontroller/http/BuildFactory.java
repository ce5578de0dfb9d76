/*
 * Lazily creates one shared factory that turns a Retrofit service interface and a base URL into a
 * working proxy. Each create call builds a new Retrofit instance from the builder that
 * RetrofitBuildConfig returns for that URL, and records the proxy under the interface's name.
 */
package com.lorvivik.shanlingcontroller.http;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

/**
 * des:retrofit构建工厂
 */
public class BuildFactory {

    private static BuildFactory mInstance;

    /**
     * api接口信息集合
     */
    private Map<String, Object> serviceMap;
    private RetrofitBuildConfig buildConfig;

    private BuildFactory() {
        serviceMap = new HashMap<>();
        buildConfig = new RetrofitBuildConfig();
    }

    /**
     * The first call creates the instance, and later calls return that same instance.
     */
    public static BuildFactory getInstance(){
        if (mInstance == null){
            mInstance =  new BuildFactory();
        }
        return mInstance;
    }

    /**
     * 创建对应的api
     *
     * @param service
     * @param <T>
     * @return
     */
    public <T> T create(Class<T> service, String baseUrl){
        T s = buildConfig.getBuilder(baseUrl).build().create(service);
        // Keyed by class name, so a second create for the same interface replaces the earlier
        // entry.
        serviceMap.put(service.getName(), s);
        return s;
    }

    public OkHttpClient getOkClient(){
        return buildConfig.getOkClient();
    }
}
