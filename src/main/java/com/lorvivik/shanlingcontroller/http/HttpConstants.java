/*
 * Holds fixed server roots for building API clients: two API bases that include a path, one
 * host-only root and one OTA root. Each ends with the slash that Retrofit requires of a base URL.
 */
package com.lorvivik.shanlingcontroller.http;

/**
 * des:HTTP请求链接
 */
public class HttpConstants {
    public static final String BASE_URL = "http://api.vendor.example:9000/vendor-api/";    //这个是跟服务器交互的接口
    public static final String TRST_URL = "http://test.vendor.example:2727/vendor-api/";    //这个是跟服务器交互的接口

    public static final String MAC_URL = "http://203.0.113.10/";    //这个是跟服务器交互的接口
     public static final String OTA_URL = "http://api.vendor.example:9000/";    //这个是跟服务器交互的接口

}
