package com.actions.ibluz.ota.data.xml;

/** A file that a data part holds. */
public class XmlPartSub {
    public final String fileName;

    public XmlPartSub(String fileName) {
        this.fileName = fileName;
    }
}
