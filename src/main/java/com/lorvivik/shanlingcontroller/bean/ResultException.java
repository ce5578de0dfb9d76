package com.lorvivik.shanlingcontroller.bean;

/**
 * A server answer whose code is not the success code.
 */
public class ResultException extends RuntimeException {
    private final String errCode;

    public ResultException(String errCode) {
        super("errCode " + errCode);
        this.errCode = errCode;
    }

    public String getErrCode() {
        return errCode;
    }
}
