/*
 * Shared constants: integer event codes, firmware file names and paths, playlist ids and source
 * tags. They sit in an interface, so each field is implicitly public static final.
 */
package com.lorvivik.shanlingcontroller.bean;

import android.os.Environment;

public interface Constants {
    /**
     * The event codes here and below run from 0 to 28 with no two alike, so a single int tells
     * them apart.
     */
    int CONNECTED = 1;
    int DISCONNECTED = 0;
    int BLUETOOTH_STATE = 2;

    int BLUETOOTH_READY = 3;
    int BLUTOOTH_FINDFINISH = 4;
    int BLE_CHANGE = 5;
    int METACHANGE = 6;
    int PLAYLISTEVENT = 7;
    int PLAYMODEEVENT = 8;
    int STATUSCHANGEEVENT = 9;
    int WEATHERINFO = 10;
    int GAIA_PACKET = 11;
    int GAIA_BLUTOOTH_CODE = 12;
    int GAIN_SETTING = 13;

    int GETFILTER = 14;

    int SETFILTER = 15;

    int GET_EQ_SELECTED = 16;
    int SET_EQ_SELECTED = 17;
    String Umeng_key = "YOUR_UMENG_APP_KEY"; // Umeng key
    int A2DP_ISCONNTECT = 18;

    int IS_BOND = 19;
    int EQ_DATA = 20;
    String CSR_FILE_NAME = "firmware.bin";
    int UPGRADE_STEP_HAS_CHANGED = 21;
    int UPGRADE_REQUEST_CONFIRMATION = 22;

    int BCAK_TO_BLUETOOTH = 23;

    int UPGRADEFINISH = 24;
    int TF_STATE = 25;
    int CLEAR_HISTORY = 26;
    int DO_DISCONNECTED = 27;
    int PLAY_ERROR = 28;
    String LOCAL_DIR = "/shanlingcontroller/newfirmware/";

    String FILE_NAME = "firmware.OTA";
    /**
     * These strings follow the form Class.toString gives, "class " plus the full class name, so
     * they can be compared with that result.
     */
    String ble_class = "class com.lorvivik.shanlingcontroller.ui.activity.BleActivity";
    String mani_class = "class com.lorvivik.shanlingcontroller.ui.activity.MainActivity";

    /**
     * Computed once, when the interface is first initialized, by appending LOCAL_DIR to the
     * external storage root path; it keeps that value afterwards.
     */
    String LOCAL_FIRMWARE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + LOCAL_DIR;


    String APP_ID_WX = "YOUR_WX_APP_ID";// 微信id
    String APP_SECRET_WX = "YOUR_WX_APP_SECRET";// 密匙

    String PLAYLIST_LOCAL_ID = "local";// 本地歌单
    String PLAYLIST_DOWNLOAD_ID = "download";// 下载歌单
    String PLAYLIST_QUEUE_ID = "queue";// 播放队列相关的playlist id
    String PLAYLIST_LOVE_ID = "love";
    String PLAYLIST_CUSTOM_ID = "custom_online";
    String PLAYLIST_DEVICE_ID = "device";//内置歌单
    String PLAYLIST_HISTORY_ID = "history";
    String DEAULT_NOTIFICATION = "notification";

    String YOUTUBE = "youtube";
    String VIDEO = "video";
    String LOCAL = "local";
    String IS_URL_HEADER = "http";
}
