// Stand-in for the Qualcomm GAIA library's GaiaException (not served by any registry): a packet
// that cannot be built or parsed.
package com.qualcomm.qti.libraries.gaia;

public class GaiaException extends Exception {
    public GaiaException(String message) {
        super(message);
    }
}
