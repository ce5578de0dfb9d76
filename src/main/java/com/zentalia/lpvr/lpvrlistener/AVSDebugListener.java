package com.zentalia.lpvr.lpvrlistener;

/** The steps of a voice request, for stress tests. */
public interface AVSDebugListener {
    void start();

    void recognizeAVS();

    void receivedBleDataLength(int length);

    void decodeData(int length);

    void StopRecord(int length);

    void playBegin();

    void playbackStoped();

    void complete();
}
