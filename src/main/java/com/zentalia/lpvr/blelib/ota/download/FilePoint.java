package com.zentalia.lpvr.blelib.ota.download;

/** A file to download: its address, and the folder and name it is saved under. */
public class FilePoint {
    private final String url;
    private final String directory;
    private final String fileName;

    public FilePoint(String url, String directory, String fileName) {
        this.url = url;
        this.directory = directory;
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    public String getDirectory() {
        return directory;
    }

    public String getFileName() {
        return fileName;
    }
}
