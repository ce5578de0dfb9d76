/*
 * Wraps a BluzWriter built on the device's IO, giving callers a bounded read into a buffer and a
 * raw byte write.
 */
package com.actions.ibluz.direct;

import android.content.Context;

import bluz.protocol.BluzWriter;

import com.actions.ibluz.factory.IBluzDevice;

/**
 * 底层收发数据类
 */

public class BluzDirect implements IBluzDirect {
    private BluzWriter channel;

    public BluzDirect(Context context, IBluzDevice bluzDevice) {
        this.channel = new BluzWriter(bluzDevice.getIO());
    }

    @Override
    public int fetch(byte[] data, int offset) {
        // The offset argument acts as a cap, limited to the buffer size: a 64-byte buffer with
        // offset 100 reads 64 bytes.
        int length = data.length > offset ? offset : data.length;
        int count = 0;
        try {
            channel.readBytes(data, length);
            // The count is set only when readBytes returns without an exception, so a failed read
            // returns 0.
            count = length;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    @Override
    public void send(byte[] data){
        channel.write(data);
    }
}
