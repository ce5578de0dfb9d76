package com.actions.ibluz.direct;

/** Raw bytes to and from an Actions device, outside the frame protocol. */
public interface IBluzDirect {
    int fetch(byte[] data, int length);

    void send(byte[] data);
}
