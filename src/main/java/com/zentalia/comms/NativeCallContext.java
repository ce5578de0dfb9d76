/*
 * Plain holder for a native phone call's number, state and direction, with public mutable fields;
 * toString prints them for logging and quotes the number.
 */
package com.zentalia.comms;

public class NativeCallContext {
    /**
     * The no-argument form leaves phoneNumber null and both int fields at 0.
     */
    public NativeCallContext() {
    }

    public NativeCallContext(String mPhoneNumber, int mNativeCallState, int mNativeCallDirection) {
        phoneNumber = mPhoneNumber;
        nativeCallState = mNativeCallState;
        nativeCallDirection = mNativeCallDirection;
    }

    public String phoneNumber;
    public int nativeCallState;
    public int nativeCallDirection;


    @Override
    public String toString() {
        return "NativeCallContext{" +
                "phoneNumber='" + phoneNumber + '\'' +
                ", nativeCallState=" + nativeCallState +
                ", nativeCallDirection=" + nativeCallDirection +
                '}';
    }
}
