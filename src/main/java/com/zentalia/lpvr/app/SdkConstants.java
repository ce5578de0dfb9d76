package com.zentalia.lpvr.app;

/**
 * Build switches. They are static final boolean constants, so javac inlines them into the code
 * that uses them. Changing one means recompiling every class that reads it.
 */
public class SdkConstants {

    /** 是否是内部测试  */
    public final static boolean LOCAL_TEST = false;

    public final static boolean AUTO_CONTROL = true;

    /**
     * 是否是车载语音助手
     */
    public final static boolean CAR_CONTROL = false;

    /**
     * RESTORE_CONNECTION
     * 是app重启服务后，是否需要重新连接上设备
     */
    public final static boolean RESTORE_CONNECTION = true;

    /**
     * 是否是amazon ota升级
     */
    public final static boolean AMA_OTA = false;

    /**
     * SAVE_LOCAL_RECORD_FILE
     * 是否保存录音数据到本地，true: 保存，默认false: 不保存
     * "녹음 데이터를 로컬에 저장할 것인가? , true: 저장, 기본 false: 저장하지 않음"
     */
    public final static boolean SAVE_LOCAL_RECORD_FILE = false;


    public final static boolean RECONNECT_BLE_CONNECT = false;

    /**
     * AVS_COMMS
     * avs通信接口
     */
    public final static boolean AVS_COMMS = false;

    /**
     * PURE_SDK
     * 是否是纯sdk版本，默认false
     */
    public final static boolean PURE_SDK = false;


    /**
     * CUSTOMER_SDK
     * 是否是集成到外部工程中的代码。
     */
    public final static boolean CUSTOMER_SDK = true;

    /**
     * 是否检查sdk的合法性
     */
    public final static boolean CHECK_SDK_VALID = false;

    /**
     * 是否使用MSBC编码处理
      */
    public final static boolean MSBC_DECODER = true;
}
