package com.lorvivik.shanlingcontroller.bean;

/**
 * The version-check answer for the US1 connectivity part; nothing reads its content.
 */
public class US1IOTABean {
}
