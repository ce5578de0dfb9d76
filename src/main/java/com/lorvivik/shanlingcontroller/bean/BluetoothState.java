package com.lorvivik.shanlingcontroller.bean;

/**
 * The data of EventCenter code 2: 0 when the headset's link dropped, 1 when it came up.
 */
public class BluetoothState {
    private final int state;

    public BluetoothState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
