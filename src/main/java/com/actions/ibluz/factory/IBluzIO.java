package com.actions.ibluz.factory;

import java.io.IOException;

/** The byte stream to an Actions device. */
public interface IBluzIO {
    int read() throws IOException, InterruptedException;

    /** Fills the whole range. */
    int read(byte[] buffer, int offset, int length) throws IOException, InterruptedException;

    /** Two bytes, high byte first. */
    short readShort() throws IOException, InterruptedException;

    void write(byte[] data) throws IOException;

    void flush() throws IOException;
}
