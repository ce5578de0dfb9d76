package com.lorvivik.shanlingcontroller.bean;

/** One track of a CUE sheet; its index times are "mm:ss:ff" (ff in 1/75 s). */
public class CueSongBean {
    public String title;
    public String performer;
    public String indexBegin;
    public String indexEnd;
}
