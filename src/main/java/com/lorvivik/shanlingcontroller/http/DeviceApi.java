/*
 * Declares the account, token and device-data endpoints as a Retrofit interface. Each call returns
 * an RxJava Observable, which sends its request only when subscribed. The user and token endpoints
 * post form-encoded fields taken from a string map that the caller builds. They expect the reply
 * wrapped in BaseResult, whose payload type differs from call to call. The MAC lookup alone is a
 * parameterless GET of a text file, converted straight into MacData.
 */
package com.lorvivik.shanlingcontroller.http;

import com.lorvivik.shanlingcontroller.bean.ApptokenBean;
import com.lorvivik.shanlingcontroller.bean.LoginBean;
import com.lorvivik.shanlingcontroller.bean.MacData;
import com.lorvivik.shanlingcontroller.bean.VerificationcodeBean;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * The paths have no leading slash, so Retrofit appends them to the base URL's path instead of
 * replacing it. With a base ending in vendor-api/, for example, api/user/login resolves under
 * vendor-api/.
 */
public interface DeviceApi {

    /**
     * 用户注册
     *
     * @param map
     * @return
     */
    @FormUrlEncoded
    @POST("api/user/register")
    Observable<BaseResult<String>> doRegist(@FieldMap Map<String, String> map);


    /**
     * 修改密码
     *
     * @param map
     * @return
     */
    @FormUrlEncoded
    @POST("api/user/updatePwd")
    Observable<BaseResult<String>> doChange(@FieldMap Map<String, String> map);

    /**
     * 获取验证码
     *
     * @param map
     * @return
     */
    @FormUrlEncoded
    @POST("api/user/getValidCode")
    Observable<BaseResult<VerificationcodeBean>> getValidCode(@FieldMap Map<String, String> map);

    /**
     * 注销
     *
     * @param map
     * @return
     */
    @FormUrlEncoded
    @POST("api/user/logout")
    Observable<BaseResult<String>> logout(@FieldMap Map<String, String> map);

    /**
     * 用户登录
     *
     * @param map
     * @return
     */
    @FormUrlEncoded
    @POST("api/user/login")
    Observable<BaseResult<LoginBean>> doLogin(@FieldMap Map<String, String> map);

    /**
     * 获取应用token
     *
     * @param map
     * @return
     */
    @FormUrlEncoded
    @POST("api/getAppToken")
    Observable<BaseResult<ApptokenBean>> getToken(@FieldMap Map<String, String> map);

    /**
     * 重置密码
     *
     * @param map
     * @return
     */
    @FormUrlEncoded
    @POST("api/user/resetPwd")
    Observable<BaseResult<String>> resetPwd(@FieldMap Map<String, String> map);

    /**
     * 微信登录
     *
     * @param map
     * @return
     */
    @FormUrlEncoded
    @POST("api/user/wxlogin")
    Observable<BaseResult<LoginBean>> LoginWX(@FieldMap Map<String, String> map);

    /**
     * 获取Mac和更新IP
     */
    @GET("UpLoader/apk/lorvivik.mac.txt")
    Observable<MacData> getMac();

}
