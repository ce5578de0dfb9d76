// Stand-in for the Actions SDK's SPP implementation of IBluzIO (vendor code that no registry
// serves): the device's byte stream over any pair of streams, such as an RFCOMM socket's.
package com.actions.ibluz.factory;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamBluzIO implements IBluzIO {
    private final DataInputStream in;
    private final OutputStream out;

    public StreamBluzIO(InputStream in, OutputStream out) {
        this.in = new DataInputStream(in);
        this.out = out;
    }

    @Override
    public int read() throws IOException {
        int b = in.read();
        if (b < 0) {
            throw new IOException("stream closed");
        }
        return b;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        in.readFully(buffer, offset, length);
        return length;
    }

    @Override
    public short readShort() throws IOException {
        return in.readShort();
    }

    @Override
    public synchronized void write(byte[] data) throws IOException {
        out.write(data);
    }

    @Override
    public void flush() throws IOException {
        out.flush();
    }
}
