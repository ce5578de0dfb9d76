package com.lorvivik.shanlingcontroller.services.csr;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.support.v4.util.ArrayMap;

import com.qualcomm.qti.libraries.gaia.GaiaException;
import com.qualcomm.qti.libraries.gaia.GaiaUtils;
import com.qualcomm.qti.libraries.gaia.packets.GaiaPacket;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MainGaiaManager extends AGaiaManager {

    /**
     * This matches the five values of Features, 0 to 4.
     */
    public static final int FEATURES_NUMBER = 5;

    private static final boolean DEBUG = true;

    /**
     * 1000 * 60 = 60000 ms, so battery or RSSI is polled once per minute while its notification is
     * active.
     */
    private static final int DELAY_CUSTOM_NOTIFICATION = 1000 * 60;
    private final String TAG = "MainGaiaManager";

    /**
     * The list of supported features.
     */
    @SuppressLint("ShiftFlags")
    @Retention(RetentionPolicy.SOURCE)
    public @interface Features {
        int LED = 0;
        int EQUALIZER = 1;
        int TWS = 2;
        int REMOTE_CONTROL = 3;
        int UPGRADE = 4;

    }

    private static final byte[] PAYLOAD_BOOLEAN_TRUE = new byte[]{(byte) 0x01};
    private static final byte[] PAYLOAD_BOOLEAN_FALSE = new byte[]{(byte) 0x00};
    /**
     * The pending custom notifications by information. The value is {@code true} while a new
     * request for the information is expected.
     */
    private static final ArrayMap<Integer, Boolean> mPendingCustomNotifications = new ArrayMap<>();
    /**
     * new Handler() binds to the Looper of the thread that constructs this manager. That thread
     * must have a Looper, and the polling runnables run on it.
     */
    private final Handler mHandler = new Handler();
    /**
     * The number of commands checked.
     */
    private int mCommandsChecked = 0;
    /**
     * The number of commands to check.
     */
    private int COMMANDS_TO_CHECK = 0;
    /**
     * A Runnable action for the battery.
     */
    private final Runnable mRunnableBattery = new Runnable() {
        @Override
        public void run() {
            // The map is static, so its entries are shared by every MainGaiaManager. It is the
            // lock for every read and write of itself, both here on the handler thread and in the
            // callers.
            synchronized (mPendingCustomNotifications) {
                // Removing the key stops the loop, because a runnable already queued finds no key
                // and sends nothing.
                if (mPendingCustomNotifications.containsKey(Information.BATTERY)) {
                    // This marks a poll as outstanding so that its reply queues the next one.
                    mPendingCustomNotifications.put(Information.BATTERY, true);
                    getInformation(Information.BATTERY);
                }
            }
        }
    };
    /**
     * A Runnable action for the power of RSSI.
     */
    private final Runnable mRunnableRSSI = new Runnable() {
        @Override
        public void run() {
            synchronized (mPendingCustomNotifications) {
                if (mPendingCustomNotifications.containsKey(Information.RSSI)) {
                    mPendingCustomNotifications.put(Information.RSSI, true);
                    getInformation(Information.RSSI);
                }
            }
        }
    };
    private final MainGaiaManagerListener mListener;
    private GetChargingListener getChargingListener;
    private GetCarModelListener getCarModelListener;
    private GetBootVolumeListener getBootVolumeListener;
    private GetHintVolumeListener getHintVolumeListener;
    private GetUsbVolumeListener getUsbVolumeListener;
    private GetSwModelListener getSwModelListener;
    private GetBrightnessListener getBrightnessListener;
    private GetScreenTimeOutListener getScreenTimeOutListener;
    private GetSingleAndDoubleListener getSingleAndDoubleListener;
    private GetGainListener getGainListener;

    public interface GetGainListener {
        void onGetGain(byte v);
    }

    public interface GetSingleAndDoubleListener {

        void onGetSingleAndDouble(byte v);
    }

    public interface GetBrightnessListener {

        void onGetBrightness(byte v);
    }

    public interface GetScreenTimeOutListener {
        void onGetScreenTimeOut(byte v);

    }

    public interface GetSwModelListener {
        void onGetSwModel(boolean swModel);

    }

    public interface GetUsbVolumeListener {
        void onGetUsbVolume(byte v);

    }

    public interface GetHintVolumeListener {

        void onGetHintVolume(byte v);
    }

    public interface GetBootVolumeListener {
        void onGetBootVolume(byte v);

    }

    public interface GetCarModelListener {
        void onGetCarModel(boolean carModel);
    }

    public interface GetChargingListener {
        void onGetCharging(boolean charging);
    }

    @Retention(RetentionPolicy.SOURCE)
    @SuppressLint("ShiftFlags")
    public @interface Information {
        int BATTERY = 1;
        int RSSI = 2;
        int API_VERSION = 3;
        int LED = 4;
        int HWA = 5;
        int CODING = 6;
        int GAIN = 7;
        int CHANNEL = 8;
        int FILTER = 9;
        int BLECODE = 10;
        int USB = 11;
        int VOLUME_MEMORY = 12;
        int CUE_TONE = 13;
    }

    public interface MainGaiaManagerListener {

        void onGetBatteryLevel(int batteryLevel);

        boolean sendGAIAPacket(byte[] data);

        /**
         * Called when the current RSSI level has been retrieved.
         *
         * @param rssi The current RSSI value.
         */
        void onGetRSSILevel(int rssi);

        /**
         * Called when the information of a feature is not supported.
         *
         * @param information The information.
         */
        void onInformationNotSupported(@Information int information);

        /**
         * Called when a feature is supported.
         *
         * @param feature The supported feature.
         */
        void onFeatureSupported(@Features int feature);

        /**
         * Called when the features discovery is done.
         */
        void onFeaturesDiscovered();

        /**
         * Called when the device received the implementation version.
         *
         * @param versionILC   The ILC version.
         * @param versionVM    The VM version.
         * @param versionPatch The patch version.
         */
        void onGetAPIVersion(int versionILC, int versionVM, int versionPatch);

        /**
         * Called when the device received the status of the LED control.
         *
         * @param isEnabled {@code true} if LED is enabled, {@code false} otherwise.
         */
        void onGetLedControl(boolean isEnabled);

        /**
         * Called when the charger connection changed.
         *
         * @param isConnected {@code true} if the charger is connected, {@code false} otherwise.
         */
        void onChargerConnected(boolean isConnected);

        /**
         * Called when the device received the status of the HWA auto.
         *
         * @param isEnabled {@code true} if auto is enabled, {@code false} otherwise.
         */
        void onGetHWAISAuto(boolean isEnabled);

        void onGetBlecode(byte v);

        void ongetUSBVolume(byte v);

        void onGetVolumeMemory(boolean v);

        void ongetCueTone(byte v);

        void onGetBlutoothCode(byte v);

        void onGetChannel(byte v);

        void onGetFilter(byte v);

        void onGetGainSetting(byte v);
    }

    public MainGaiaManager(final MainGaiaManagerListener listener, int transportType) {
        super(transportType);
        mListener = listener;
    }

    /**
     * Gets all supported features.
     */
    public void getSupportedFeatures() {
        /*
         * To discover features, all need is to simply request to get a command to know if the command is
         * supported. As expected, the command to get a parameter have a value.
         */
        mCommandsChecked = 0;
        // Both counters are reset before any request goes out, so replies still pending from an
        // earlier run count toward this one.
        COMMANDS_TO_CHECK = 0;
        checkCommands(
                647
        );
        checkCommands(
                662,
                661,
                672,
                660
        );
        checkCommands(
                543
        );

        checkCommands(
                1600
        );

        // The two extra counts are for 1602 and 1601, which are not sent here but chained from the
        // replies to 1600 and 1602. Discovery therefore waits for 1 + 4 + 1 + 1 + 2 = 9 checks
        // before onFeaturesDiscovered fires.
        COMMANDS_TO_CHECK += 2;
    }

    /**
     * Gets the information for a specific feature.
     *
     * @param information The information to get.
     */
    public void getInformation(@Information final int information) {
        switch (information) {
            case Information.BATTERY:
                createRequest(createPacket(770));
                break;
            case Information.RSSI:
                createRequest(createPacket(769));
                break;
            case Information.API_VERSION:
                createRequest(createPacket(768));
                break;
            case Information.LED:
                createRequest(createPacket(647));
                break;
            case Information.HWA:
                createRequest(createPacket(649));
                break;
            case Information.CODING:
                createRequest(createPacket(650));
                break;
            case Information.GAIN:
                createRequest(createPacket(652));
                break;
            case Information.CHANNEL:
                createRequest(createPacket(653));
                break;
            case Information.FILTER:
                // 0x28B is 651, the command handled as filter in receiveSuccessfulAcknowledgement
                // and also sent by getFilter.
                createRequest(createPacket(0X28B));
                break;
            case Information.BLECODE:
                // 0x285 is 645, which receiverGetBleCode handles.
                createRequest(createPacket(0X285));
                break;
            case Information.USB:
                createRequest(createPacket(387));
                break;
            case Information.VOLUME_MEMORY:
                createRequest(createPacket(658));
                break;
            case Information.CUE_TONE:
                createRequest(createPacket(548));
                break;
            // An unknown value sends nothing.
            default:
                break;
        }
    }

    /**
     * Gets the a custom notification for a specific feature.
     *
     * @param information The information to get.
     * @param add         true to add this notification, false otherwise.
     */
    @SuppressLint("SwitchIntDef")
    public void getNotifications(@Information final int information, final boolean add) {
        switch (information) {
            case Information.BATTERY:
                getBatteryNotifications(add);
                break;
            case Information.RSSI:
                getRSSINotifications(add);
                break;
            default:
                break;
        }
    }

    public void setLedState(final boolean state) {
        // This shares command 519 with setScreenTimeOut, but here the payload is only 0x01 or
        // 0x00.
        createRequest(createPacket(519, state ? PAYLOAD_BOOLEAN_TRUE : PAYLOAD_BOOLEAN_FALSE));
    }

    public void setVolumeMemory(final boolean state) {
        // The device value is inverted: true sends 0x00 and false sends 0x01.
        // receiverGetVolumeMemory reads 0 back as true, which matches this.
        createRequest(createPacket(530, state ? PAYLOAD_BOOLEAN_FALSE : PAYLOAD_BOOLEAN_TRUE));
    }

    public void setHWAState(final boolean state) {
        // This shares command 521 with setBrightness, but here the payload is only 0x01 or 0x00.
        createRequest(createPacket(521, state ? PAYLOAD_BOOLEAN_TRUE : PAYLOAD_BOOLEAN_FALSE));
    }

    public void setBlutoothCoding(byte[] bypasses) {
        createRequest(createPacket(522, bypasses));
    }

    public void setGainSetting(byte bypass) {
        // This sends the same command 524 as setGain.
        createRequest(createPacket(524, new byte[]{bypass}));
    }

    public void setChannel(byte bypass) {
        createRequest(createPacket(525, new byte[]{bypass}));
    }

    public void setFilter(byte bypass) {
        createRequest(createPacket(523, new byte[]{bypass}));
    }

    public void setCuetone(byte bypass) {
        createRequest(createPacket(676, new byte[]{bypass}));
    }

    public void setUSBVolume(byte bypass) {
        createRequest(createPacket(259, new byte[]{bypass}));
    }

    /**
     * Each getter keeps one listener slot, so a later call replaces the earlier listener. The
     * listener also stays set, so it is called for every later acknowledgement of the same
     * command, whatever request caused it.
     */
    public void getCharging(GetChargingListener listener) {
        getChargingListener = listener;
        createRequest(createPacket(644));

    }

    public void setCharging(byte v) {
        createRequest(createPacket(516, new byte[]{v}));
    }

    public void getCarModel(GetCarModelListener listener) {
        getCarModelListener = listener;
        createRequest(createPacket(661));
    }

    public void setCarModel(byte v) {
        createRequest(createPacket(533, new byte[]{v}));
    }

    public void getBootVolume(GetBootVolumeListener listener) {
        getBootVolumeListener = listener;
        createRequest(createPacket(387));
    }

    public void getHintVolume(GetHintVolumeListener listener) {
        getHintVolumeListener = listener;
        createRequest(createPacket(658));
    }

    public void getUsbVolume(GetUsbVolumeListener listener) {
        getUsbVolumeListener = listener;
        createRequest(createPacket(390));
    }

    public void setUsbVolume(byte v) {
        createRequest(createPacket(262, new byte[]{v}));
    }

    public void getSwModel(GetSwModelListener listener) {
        getSwModelListener = listener;
        createRequest(createPacket(393));
    }

    public void setSwModel(byte v) {
        createRequest(createPacket(265, new byte[]{v}));
    }

    public void getBrightness(GetBrightnessListener listener) {
        getBrightnessListener = listener;
        createRequest(createPacket(649));

    }

    public void setBrightness(byte v) {
        createRequest(createPacket(521, new byte[]{v}));
    }

    public void getScreenTimeOut(GetScreenTimeOutListener listener) {
        getScreenTimeOutListener = listener;
        createRequest(createPacket(647));
    }

    public void setScreenTimeOut(byte v) {
        createRequest(createPacket(519, new byte[]{v}));
    }

    public void getSingleAndDouble(GetSingleAndDoubleListener listener) {
        getSingleAndDoubleListener = listener;
        createRequest(createPacket(386));
    }

    public void setSingleAndDouble(byte v) {
        createRequest(createPacket(258, new byte[]{v}));
    }

    public void getGain(GetGainListener listener) {
        getGainListener = listener;
        createRequest(createPacket(652));
    }

    public void setGain(byte v) {
        createRequest(createPacket(524, new byte[]{v}));
    }

    public void getVoice() {
        createRequest(createPacket(653));
    }

    public void getFilter() {
        createRequest(createPacket(651));
    }

    @Override
    protected void receiveSuccessfulAcknowledgement(final GaiaPacket packet) {
        // This runs for every successful acknowledgement before the command-specific handling, so
        // discovery commands advance the check counter even when the switch below ignores them.
        this.onFeatureSupported(packet.getCommand());
        switch (packet.getCommand()) {
            /*
            * 设置,获取,oled屏幕亮度
            */
            case 649:
                receiveGetHWAIsAuto(packet);
                if (getBrightnessListener != null) {
                    // The listener branches read byte 1 without the length check that the receiver
                    // helpers make, so they rely on a payload of at least two bytes.
                    byte b = packet.getPayload()[1];
                    getBrightnessListener.onGetBrightness(b);
                }
                break;
            /*
             * 获取  CUE
             */
            case 548:
                receivePacketGetCuetone(packet);
                break;
            /*
            * 获取，设置 基本控制 led
            */
            case 647:
                // A reply to 647 from discovery, getInformation(LED) or getScreenTimeOut reaches
                // both the LED callback and the screen timeout listener.
                receiveGetLedControlACK(packet);
                if (getScreenTimeOutListener != null) {
                    byte b = packet.getPayload()[1];
                    getScreenTimeOutListener.onGetScreenTimeOut(b);
                }
                break;
            /*
            * 获取，设置 代码模式
            */
            case 653:
                receiverGetChannel(packet);
                break;
            /*
             * 获取，设置 滤波器
             */
            case 651:
                receiverGetFilter(packet);
                break;
            case 650:
                receiverGetBlutoothCoding(packet);
                break;
            /*
             * 获取，设置 ble格式 3,4
             */
            case 645:
                receiverGetBleCode(packet);
                break;
            /*
             * 获取，设置 蓝牙音量
             */
            case 387:
                // The command 387 is also sent by getInformation(USB) and getBootVolume. Its reply
                // feeds both the main listener and the boot volume listener.
                receiverGetUSBVolume(packet);
                if (getBootVolumeListener != null) {
                    byte b = packet.getPayload()[1];
                    getBootVolumeListener.onGetBootVolume(b);
                }
                break;
            /*
            * 获取，设置 蓝牙编码(大小车)
            */
            case 661:
                byte charging2 = packet.getPayload()[1];
                if (getCarModelListener != null) {
                    // Any nonzero byte means true here, while the LED and HWA readers accept only
                    // 1.
                    getCarModelListener.onGetCarModel(charging2 == 0 ? false : true);
                }
                break;
            /*
             * 获取  声音提示模式
             */
            case 658:
                receiverGetVolumeMemory(packet);
                if (getHintVolumeListener != null) {
                    byte b = packet.getPayload()[1];
                    getHintVolumeListener.onGetHintVolume(b);
                }
                break;
            /*
             * 获取  USB 音量
             */
            case 390:
                byte v1 = packet.getPayload()[1];
                if (getUsbVolumeListener != null) {
                    getUsbVolumeListener.onGetUsbVolume(v1);
                }
                break;
            /*
             *  获取  蓝牙开关模式
             */
            case 393:
                byte swModel = packet.getPayload()[1];
                if (getSwModelListener != null) {
                    getSwModelListener.onGetSwModel(swModel == 0 ? false : true);
                }
                break;
            /*
             *  获取   充电管理模式
             */
            case 644:
                byte charging = packet.getPayload()[1];
                if (getChargingListener != null) {
                    getChargingListener.onGetCharging(charging == 0 ? false : true);
                }
                break;
            /*
             * 获取，设置 单击双击格式
             */
            case 386:
                byte singleAndDouble = packet.getPayload()[1];
                if (getSingleAndDoubleListener != null) {
                    getSingleAndDoubleListener.onGetSingleAndDouble(singleAndDouble);
                }

                break;
            /*
             * 获取，设置 频带
             */
            case 652:
                receiverGetGainSetting(packet);
                if (getGainListener != null) {
                    byte b = packet.getPayload()[1];
                    getGainListener.onGetGain(b);
                }
                break;

            case 770:
                this.receivePacketGetCurrentBatteryLevelACK(packet);
                break;

            case 769:
                this.receivePacketGetCurrentRSSIACK(packet);
                break;

            case 768:
                this.receivePacketGetAPIVersionACK(packet);
                break;

            // Replies to 1600 and 1602 drive the chain 1600, 1602, 1601, where each request is
            // sent only after the previous one is acknowledged. receiveUnsuccessfulAcknowledgement
            // and hasNotReceivedAcknowledgementPacket keep the same chain.
            case 1600:
                createRequest(createPacket(1602));
                break;

            case 1602:
                createRequest(createPacket(1601));
                break;

        }
    }

    private void receivePacketGetCuetone(GaiaPacket packet) {
        final byte[] payload = packet.getPayload();
        if (payload.length < 2) {
            return;
        }
        mListener.ongetCueTone(payload[1]);
    }

    private void receiverGetVolumeMemory(GaiaPacket packet) {
        final byte[] payload = packet.getPayload();

        if (payload.length < 2) {
            return;
        }

        // Here 0 means true, the inverse of the payload setVolumeMemory sends.
        boolean state = payload[1] == 0;
        mListener.onGetVolumeMemory(state);
    }

    @Override
    protected void receiveUnsuccessfulAcknowledgement(final GaiaPacket packet) {
        final int originalCommand = packet.getCommand();
        final int status = packet.getStatus();
        // Any status other than 1 counts the command as a supported feature and also reports its
        // information as not supported. Status 1 advances the counter for the discovery commands
        // and continues the 1600 chain, and for other commands it reports the information as not
        // supported.
        if (status != 1) {
            this.onFeatureSupported(originalCommand);
            this.onInformationNotSupported(originalCommand);
        } else {
            switch (originalCommand) {
                case 647:
                case 662:
                case 661:
                case 672:
                case 660:
                case 677:
                case 543:
                case 1600:
                case 1602:
                case 1601:
                    this.onCommandChecked();
                    break;
                default:
                    this.onInformationNotSupported(originalCommand);
                    break;
            }
        }
        continueDiscoveryChain(originalCommand);
    }

    @Override
    protected void hasNotReceivedAcknowledgementPacket(final GaiaPacket packet) {
        final int command = packet.getCommand();
        // Discovery commands that get no reply still count as checked, so discovery can finish.
        // Nothing is resent, and a timeout for 1600 or 1602 still sends the next command in the
        // chain.
        switch (command) {
            case 647:
            case 662:
            case 661:
            case 672:
            case 660:
            case 677:
            case 543:
            case 1600:
            case 1602:
            case 1601:
                this.onCommandChecked();
                break;

        }
        continueDiscoveryChain(command);
    }

    /** After 1600 or 1602, answered or not, the next request of the chain 1600, 1602, 1601 goes out. */
    private void continueDiscoveryChain(int command) {
        if (command == 1600) {
            createRequest(createPacket(1602));
        } else if (command == 1602) {
            createRequest(createPacket(1601));
        }
    }

    @Override
    protected boolean manageReceivedPacket(final GaiaPacket packet) {
        final int command = packet.getCommand();
        // Only event notifications are handled here, and returning false leaves every other packet
        // unhandled by this class.
        if (command == 16387) {
            return this.receiveEventNotification(packet);
        }
        return false;
    }

    @Override
    protected void onSendingFailed(final GaiaPacket packet) {

    }

    @Override
    protected boolean sendGAIAPacket(byte[] packet) {
        return mListener.sendGAIAPacket(packet);
    }

    /**
     * Registers a GAIA Notification.
     *
     * @param notificationID The notification ID to register.
     */
    private void registerGAIANotification(int notificationID) {
        try {
            // If the packet cannot be built, nothing is sent and no callback follows.
            GaiaPacket packet = GaiaPacket.buildGaiaNotificationPacket(10,
                    16385, notificationID, null, getTransportType());
            this.createRequest(packet);
        } catch (GaiaException exception) {
            // the notification is not registered
        }

    }

    /**
     * Cancels a GAIA Notification.
     *
     * @param notificationID The notification ID to cancel.
     */
    private void cancelGAIANotification(int notificationID) {
        try {
            // If the packet cannot be built, nothing is sent and the notification stays registered
            // on the device side as far as this class knows.
            GaiaPacket packet = GaiaPacket.buildGaiaNotificationPacket(10,
                    16386, notificationID, null, getTransportType());
            this.createRequest(packet);
        } catch (GaiaException exception) {
            // the notification is not cancelled
        }

    }

    /**
     * Manages the data for an Event Notification.
     *
     * @param packet The packet received for the Event Notification.
     */
    @SuppressLint("SwitchIntDef")
    private boolean receiveEventNotification(GaiaPacket packet) {
        // An empty payload is refused with acknowledgement status 5 and consumed. Events other
        // than 9 are neither acknowledged nor consumed.
        if (packet.getPayload().length >= 1) {
            final int notificationId = packet.getEvent();
            switch (notificationId) {
                case 9:
                    return this.receiveEventChargerConnection(packet);
            }
            return false;
        } else {
            createAcknowledgmentRequest(packet, 5, null);
            return true;
        }
    }

    /**
     * Manages the data for an Event Notification.
     *
     * @param packet The packet received for the Event Notification.
     */
    private boolean receiveEventChargerConnection(GaiaPacket packet) {
        // Status 0 is acknowledged before the listener is told. A short payload is acknowledged
        // with status 5 and still consumed. Only the byte value 1 means connected.
        if (packet.getPayload().length >= 2) {
            createAcknowledgmentRequest(packet, 0, null);
            boolean isConnected = packet.getPayload()[1] == 1;
            mListener.onChargerConnected(isConnected);
            return true;
        } else {
            createAcknowledgmentRequest(packet, 5, null);
            return true;
        }
    }

    /**
     * Manages the got LED control.
     *
     * @param packet The packet received with the information.
     */
    private void receiveGetLedControlACK(GaiaPacket packet) {
        byte[] payload = packet.getPayload();
        if (payload.length < 2) {
            return;
        }
        // Only 1 means enabled, so any other value, including 2, gives false.
        boolean isEnabled = payload[1] == 1;
        mListener.onGetLedControl(isEnabled);
    }

    /**
     * Manages the got HWA is auto state.
     *
     * @param packet The packet received with the information.
     */
    private void receiveGetHWAIsAuto(GaiaPacket packet) {
        byte[] payload = packet.getPayload();
        if (payload.length < 2) {
            return;
        }
        boolean isEnabled = payload[1] == 1;
        mListener.onGetHWAISAuto(isEnabled);
    }

    private void receiverGetBlutoothCoding(GaiaPacket packet) {
        final byte[] payload = packet.getPayload();
        if (payload.length < 2) {
            return;
        }

        mListener.onGetBlutoothCode(payload[1]);

    }

    private void receiverGetGainSetting(GaiaPacket packet) {
        final byte[] payload = packet.getPayload();
        if (payload.length < 2) {
            return;
        }

        mListener.onGetGainSetting(payload[1]);

    }

    private void receiverGetChannel(GaiaPacket packet) {

        final byte[] payload = packet.getPayload();

        if (payload.length < 2) {
            return;
        }

        mListener.onGetChannel(payload[1]);

    }

    private void receiverGetFilter(GaiaPacket packet) {
        final byte[] payload = packet.getPayload();

        if (payload.length < 2) {
            return;
        }

        mListener.onGetFilter(payload[1]);
    }

    private void receiverGetBleCode(GaiaPacket packet) {
        final byte[] payload = packet.getPayload();

        if (payload.length < 2) {
            return;
        }

        mListener.onGetBlecode(payload[1]);
    }

    private void receiverGetUSBVolume(GaiaPacket packet) {
        final byte[] payload = packet.getPayload();

        if (payload.length < 2) {
            return;
        }

        mListener.ongetUSBVolume(payload[1]);
    }

    /**
     * Manages the got battery level.
     *
     * @param packet The packet received with the information.
     */
    private void receivePacketGetCurrentBatteryLevelACK(GaiaPacket packet) {
        if (packet.getPayload().length >= 3) {
            // Two bytes are read from index 1, most significant first, and byte 0 is skipped. The
            // bytes 0x0F 0xA0 give 4000. A payload shorter than three bytes is ignored and no next
            // poll is queued.
            int batteryLevel = GaiaUtils.extractIntFromByteArray(packet.getPayload(), 1, 2, false);
            mListener.onGetBatteryLevel(batteryLevel);
            synchronized (mPendingCustomNotifications) {
                // A true flag means a poll request is outstanding. Setting it to false before
                // posting keeps at most one delayed poll queued per key. Replies that arrive while
                // the flag is false, such as from a plain getInformation call, do not queue
                // another.
                if (mPendingCustomNotifications.containsKey(Information.BATTERY) && mPendingCustomNotifications.get(Information.BATTERY)) {
                    mPendingCustomNotifications.put(Information.BATTERY, false);
                    mHandler.postDelayed(mRunnableBattery, DELAY_CUSTOM_NOTIFICATION);
                }
            }
        }

    }

    /**
     * Manages the got RSSI level.
     *
     * @param packet The packet received with the information.
     */
    private void receivePacketGetCurrentRSSIACK(GaiaPacket packet) {
        final byte[] payload = packet.getPayload();

        if (payload.length < 2) {
            return;
        }

        // The byte is signed, so 0xC4 reports -60 and values never exceed 127.
        final int rssi = payload[1];
        mListener.onGetRSSILevel(rssi);
        synchronized (mPendingCustomNotifications) {
            if (mPendingCustomNotifications.containsKey(Information.RSSI) && mPendingCustomNotifications.get(Information.RSSI)) {
                mPendingCustomNotifications.put(Information.RSSI, false);
                mHandler.postDelayed(mRunnableRSSI, DELAY_CUSTOM_NOTIFICATION);
            }
        }

    }

    /**
     * Manages the got API version.
     *
     * @param packet The packet received with the information.
     */
    private void receivePacketGetAPIVersionACK(GaiaPacket packet) {
        byte[] payload = packet.getPayload();
        if (payload.length < 4) {
            return;
        }
        // Each version byte is signed when widened, so values above 127 arrive negative.
        mListener.onGetAPIVersion(payload[1], payload[2], payload[3]);
    }

    /**
     * Called when an information is supported for a specific feature.
     *
     * @param originalCommand The original command that confirm the feature is supported.
     */
    private void onFeatureSupported(final int originalCommand) {
        switch (originalCommand) {
            case 647:
                onCommandChecked();
                mListener.onFeatureSupported(Features.LED);
                break;

            case 666:
            case 672:
            case 660:
            case 661:
            case 662:
                onCommandChecked();
                mListener.onFeatureSupported(Features.EQUALIZER);
                break;
            case 677:
                onCommandChecked();
                mListener.onFeatureSupported(Features.TWS);
                break;
            case 543:
                onCommandChecked();
                mListener.onFeatureSupported(Features.REMOTE_CONTROL);
                break;
            case 1600:
            case 1602:
                onCommandChecked();
                break;
            case 1601:
                onCommandChecked();
                mListener.onFeatureSupported(Features.UPGRADE);
                break;

        }

    }

    /**
     * Called when an information is not supported for a specific feature.
     *
     * @param originalCommand The original command.
     */
    private void onInformationNotSupported(final int originalCommand) {
        @Information int information;
        switch (originalCommand) {
            case 770:
                information = Information.BATTERY;
                mListener.onInformationNotSupported(information);
                synchronized (mPendingCustomNotifications) {
                    if (mPendingCustomNotifications.containsKey(Information.BATTERY)) {
                        mPendingCustomNotifications.remove(Information.BATTERY);
                    }
                }
                break;

            case 769:
                information = Information.RSSI;
                mListener.onInformationNotSupported(information);
                synchronized (mPendingCustomNotifications) {
                    if (mPendingCustomNotifications.containsKey(Information.RSSI)) {
                        mPendingCustomNotifications.remove(Information.RSSI);
                    }
                }
                break;

            case 647:
                information = Information.LED;
                mListener.onInformationNotSupported(information);

                break;

            case 768:
                information = Information.API_VERSION;
                mListener.onInformationNotSupported(information);
                break;

            default:
                break;
        }
    }

    /**
     * Handles Battery notifications.
     *
     * @param add {@code true} to add the notification, {@code false} otherwise.
     */
    private void getBatteryNotifications(boolean add) {
        synchronized (mPendingCustomNotifications) {
            if (add) {
                // Event 9, registered here, is the event that receiveEventNotification hands to
                // receiveEventChargerConnection.
                this.registerGAIANotification(9);
                // The flag is set before the request so that its reply queues the next poll.
                mPendingCustomNotifications.put(Information.BATTERY, true);
                this.getInformation(Information.BATTERY);
            } else {
                // The key is removed before the callbacks are cleared, all under the map lock, so
                // a poll running meanwhile sends nothing.
                mPendingCustomNotifications.remove(Information.BATTERY);
                mHandler.removeCallbacks(mRunnableBattery);
                this.cancelGAIANotification(9);
            }
        }

    }

    /**
     * Handles RSSI notifications.
     *
     * @param add {@code true} to add the notification, {@code false} otherwise.
     */
    private void getRSSINotifications(boolean add) {
        synchronized (mPendingCustomNotifications) {
            if (add) {
                // RSSI is only polled, and no GAIA notification is registered for it.
                mPendingCustomNotifications.put(Information.RSSI, true);
                this.getInformation(Information.RSSI);
            } else {
                mPendingCustomNotifications.remove(Information.RSSI);
                mHandler.removeCallbacks(mRunnableRSSI);
            }
        }

    }

    /**
     * Checks a list of commands.
     *
     * @param commands The list of the commands.
     */
    private void checkCommands(final int... commands) {
        COMMANDS_TO_CHECK += commands.length;
        for (final int command : commands) {
            this.createRequest(this.createPacket(command));
        }
    }

    /**
     * Updates the number of remaining feature which information has to be checked.
     */
    private void onCommandChecked() {
        mCommandsChecked++;
        // Any reply, failure or timeout for a discovery command counts, even one caused by
        // getInformation, getScreenTimeOut or getCarModel while discovery runs. Once the total is
        // reached COMMANDS_TO_CHECK is 0 and mCommandsChecked only grows, so the callback cannot
        // fire again until getSupportedFeatures resets both.
        if (mCommandsChecked == COMMANDS_TO_CHECK) {
            mListener.onFeaturesDiscovered();
            COMMANDS_TO_CHECK = 0;
        }
    }

}
