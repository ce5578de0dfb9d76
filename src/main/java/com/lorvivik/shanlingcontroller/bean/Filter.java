package com.lorvivik.shanlingcontroller.bean;

/**
 * The filter of one band of the headset's user EQ, by the number the headset reports.
 */
public enum Filter {
    BYPASS, LOW_PASS_1, HIGH_PASS_1, ALL_PASS_1, LOW_SHELF_1, HIGH_SHELF_1, TILT_1, LOW_PASS_2,
    HIGH_PASS_2, ALL_PASS_2, LOW_SHELF_2, HIGH_SHELF_2, TILT_2, PARAMETRIC_EQUALIZER;

    public static Filter valueOf(int value) {
        return value >= 0 && value < values().length ? values()[value] : null;
    }
}
