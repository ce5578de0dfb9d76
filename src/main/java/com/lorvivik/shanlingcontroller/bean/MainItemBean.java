package com.lorvivik.shanlingcontroller.bean;

/** A row of the main screen's item list, which the main screen declares but does not fill. */
public class MainItemBean {
}
