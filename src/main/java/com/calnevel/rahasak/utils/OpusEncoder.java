/*
 * Loads native library senz when this class is first initialized.
 */
package com.calnevel.rahasak.utils;

public class OpusEncoder {

    static {
        System.loadLibrary("senz");
    }
}
