/*
 * Static logging entry points. infoLog, warnLog and errorLog pass tag and message to
 * JNIBridge.nativeLog with levels 4, 5 and 6, and only when b_2.d is set. The debug and trace
 * variants only call g.M().
 */
package com.uc.crashsdk.log;

import com.uc.crashsdk.JNIBridge;
import com.uc.crashsdk.b_2;
import com.uc.crashsdk.g;

public final class LogHelper {
    public static void debugLog(String logTag) {
        g.M();
    }

    public static void traceLog(String logMsg) {
        g.M();
    }

    public static void debugLog(String logTag, String logMsg) {
        g.M();
    }

    public static void debugLogThrowable(String logMsg, String logTag, Throwable e) {
        if (g.M() && e == null) {
        }
    }

    public static void infoLog(String logTag, String logMsg) {
        // When the flag is off, the message is dropped silently and no native call is made.
        if (b_2.d) {
            JNIBridge.nativeLog(4, logTag, logMsg);
        }
    }

    public static void warnLog(String logTag, String logMsg) {
        if (b_2.d) {
            JNIBridge.nativeLog(5, logTag, logMsg);
        }
    }

    public static void errorLog(String logTag, String logMsg) {
        if (b_2.d) {
            JNIBridge.nativeLog(6, logTag, logMsg);
        }
    }
}
