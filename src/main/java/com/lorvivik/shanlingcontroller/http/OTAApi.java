/*
 * Queries a firmware update server for the latest firmware of several device models. Every method
 * sends the same GET to IOtaServer/otaserver with the two query parameters para0 and para1. The
 * methods differ only in the bean the reply is converted into. So what the server returns depends
 * on the values the caller passes, not on which method is called. Each method returns an RxJava
 * Observable, and nothing is sent until it is subscribed.
 */
package com.lorvivik.shanlingcontroller.http;

import com.lorvivik.shanlingcontroller.bean.BA1Bean;
import com.lorvivik.shanlingcontroller.bean.CsrUP2OTABean;
import com.lorvivik.shanlingcontroller.bean.CsrUP4OTABean;
import com.lorvivik.shanlingcontroller.bean.CsrUP5OTABean;
import com.lorvivik.shanlingcontroller.bean.MW200OTABean;
import com.lorvivik.shanlingcontroller.bean.US1IOTABean;
import com.lorvivik.shanlingcontroller.bean.Us1OTABean;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * All methods resolve against one base URL. Calling the wrong method sends an identical request
 * but parses the reply into the wrong bean.
 */
public interface OTAApi {
    /**
     * MW200获取最新的bin文件
     */
    @GET("IOtaServer/otaserver")
    Observable<MW200OTABean> getMWversion(@Query("para0") String p0, @Query("para1") String p1);


    /**
     * US1获取Loader的版本
     */
    @GET("IOtaServer/otaserver")
    Observable<Us1OTABean> getUs1Version(@Query("para0") String p0, @Query("para1") String p1);

    /**
     * US1获取Connectivity的版本
     *
     * @param p0
     * @param p1
     * @return
     */
    @GET("IOtaServer/otaserver")
    Observable<US1IOTABean> getUs1IVersion(@Query("para0") String p0, @Query("para1") String p1);

    /*
    BA1获取固件版本
     */
    @GET("IOtaServer/otaserver")
    Observable<BA1Bean> getBA1version(@Query("para0") String p0, @Query("para1") String p1);

    /*
    CSR8675 UP4获取NDWLL固件版本
     */
    @GET("IOtaServer/otaserver")
    Observable<CsrUP4OTABean> getUP4Version(@Query("para0") String p0, @Query("para1") String p1);

    /*
        CSR8675 UP5获取UDW_LL固件版本
     */
    @GET("IOtaServer/otaserver")
    Observable<CsrUP5OTABean> getUP5Version(@Query("para0") String p0, @Query("para1") String p1);

    /*
        CSR8675 UP2获取Official Device Firmware Bin固件版本
     */
    @GET("IOtaServer/otaserver")
    Observable<CsrUP2OTABean> getUP2Version(@Query("para0") String p0, @Query("para1") String p1);


}
