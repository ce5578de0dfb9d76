/*
 * Holds an int state, a flag telling whether that state has been synced, and the MAC string it
 * belongs to.
 */
package com.zentalia.lpvr.lpvrbean;

public class DoNotDisturbEntity {

    /**
     * The range of state is not defined here. Until a setter runs, state is 0 and syncState is
     * false.
     */
    private int state;
    /**
     * 同步状态
     */
    private boolean syncState;

    private String mac;
    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public boolean isSyncState() {
        return syncState;
    }

    public void setSyncState(boolean syncState) {
        this.syncState = syncState;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getMac() {
        return mac;
    }
}
