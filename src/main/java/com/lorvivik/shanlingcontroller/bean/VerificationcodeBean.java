/*
 * Holds one validCode string, which is read only through its getter.
 */
package com.lorvivik.shanlingcontroller.bean;

public class VerificationcodeBean {
    private String validCode;

    public String getValidCode() {
        return validCode;
    }
}
