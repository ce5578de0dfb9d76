package com.zentalia.lpvr.lpvrbean.interfaces.templateruntime;

/** A card's image: its address, the one for dark backgrounds, and its size in pixels. */
public class LPAVSImage {
    private final String url;
    private final String darkBackgroundUrl;
    private final int widthPixels;
    private final int heightPixels;

    public LPAVSImage(String url, String darkBackgroundUrl, int widthPixels, int heightPixels) {
        this.url = url;
        this.darkBackgroundUrl = darkBackgroundUrl;
        this.widthPixels = widthPixels;
        this.heightPixels = heightPixels;
    }

    public String getUrl() {
        return url;
    }
}
