package com.zentalia.lpvr.lpvrlistener;

/** The wake word was heard. */
public interface TrulyHandsfreeLintener {
    void onRecognize();
}
