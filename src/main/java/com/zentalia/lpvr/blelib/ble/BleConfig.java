package com.zentalia.lpvr.blelib.ble;

import java.util.UUID;

public class BleConfig {

    public static boolean enabled = true;
    private static int timeoutMs = 10000;
    public static final byte[] packetHeader = new byte[]{'T', 'R', 0, 1};

    /**
     * Order matters: BleManager.handleGattServices uses a service's position here as its type, and
     * only positions 0, 1 and 2 get their own decoder settings. Entries at 3 and 4 are accepted
     * but keep the earlier flags and a timeout of 0.
     */
    private static UUID[] serviceUuids = new UUID[]{
            UUID.fromString("0000ffc0-0000-1000-8000-00805f9b34fb"), // ACTIONS device service UUID
            UUID.fromString("65786365-6C70-6F69-6E74-2E636F820000"), // BES device service UUID
            UUID.fromString("826f632e-746e-696f-706c-65637865ffc0"), // SBC device service UUID
            UUID.fromString("5052494D-2DAB-0541-6972-6F6861424C45"),
            UUID.fromString("0000FE03-0000-1000-8000-00805F9B34FB")
    };
    public static String clientConfigUuidString = "00002902-0000-1000-8000-00805f9b34fb"; // Client characteristic configuration descriptor UUID
    /**
     * Built once when the class loads; assigning clientConfigUuidString later does not change this
     * UUID.
     */
    public static UUID clientConfigUuid = UUID.fromString(clientConfigUuidString); // Convert string to UUID
    public static String descriptorUuidString = "00002902-0000-1000-8000-00805f9b34fb"; // Descriptor UUID

    public static String characteristicUuidString = "d44bc439-abfd-45a2-b575-925416129601";
    // UUIDs of the characteristics used for writing data to the device
    private static UUID[] characteristicUuids = new UUID[]{
            UUID.fromString("0000ffc1-0000-1000-8000-00805f9b34fb"),
            UUID.fromString("65786365-6C70-6F69-6E74-2E636F820002"),
            UUID.fromString("826f632e-746e-696f-706c-65637865ffc1"),
            UUID.fromString("43484152-2DAB-4441-6972-6F6861424C45"),
            UUID.fromString("2BEEA05B-1879-4BB4-8A2F-72641F82420B")
    };

    /**
     * Get the list of UUIDs for BLE services.
     *
     * @return The list of UUIDs defining the BLE services.
     */
    public static UUID[] getServiceUuids() {
        // Returns the array itself, so a caller's changes affect every later lookup.
        return serviceUuids;
    }

    /**
     * Get the list of UUIDs for BLE characteristics.
     *
     * @return The list of UUIDs defining the BLE characteristics.
     */
    public static UUID[] getCharacteristicUuids() {
        return characteristicUuids;
    }

    /**
     * Get the UUID for the client characteristic configuration descriptor.
     *
     * @return The UUID for the client characteristic configuration descriptor.
     */
    public static UUID getClientConfigUuid() {
        return clientConfigUuid;
    }
}
