package com.lorvivik.shanlingcontroller.http;

/**
 * The envelope of every account answer: {"errCode": "...", "data": ...}. "1000" is success;
 * 1001 to 1012 and 9102 are the refusals that CodeMessgeUtils names.
 */
public class BaseResult<T> {
    public static final String SUCCESS = "1000";

    private String errCode;
    private T data;

    public boolean hasSuccess() {
        return SUCCESS.equals(errCode);
    }

    public String getErrCode() {
        return errCode;
    }

    public T getData() {
        return data;
    }
}
