package com.actions.ibluz.ota.data.xml;

/** A part's parameters: its type and its largest size, written in hex ("0x10000"). */
public class XmlPartParam {
    public final int type;
    public final String maxSizeHex;

    public XmlPartParam(int type, String maxSizeHex) {
        this.type = type;
        this.maxSizeHex = maxSizeHex;
    }

    public int getMaxSize() {
        String hex = maxSizeHex.trim().toLowerCase();
        return Integer.parseInt(hex.startsWith("0x") ? hex.substring(2) : hex, 16);
    }
}
