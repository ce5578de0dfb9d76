/*
 * Keeps the app's small persisted settings in one private SharedPreferences file named "config",
 * behind a lazily created singleton. The constructor stores the preferences handle in a static
 * field, and every getter and setter reads that field. Each setter writes one key with apply(), so
 * later getters see the new value at once while the disk write happens in the background. Each
 * getter returns a fixed default when its key was never written.
 */
package com.lorvivik.shanlingcontroller.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {
    /**
     * These strings are the names stored in the config file, and every lookup uses the exact
     * string, so renaming a key makes values saved under the old name unreachable.
     */
    private static final String APP_TOKEN = "appToken";
    private static final String SESSIONID = "sessionId";
    private static final String USER_NAME = "username";
    private static final String PASSWORD = "password";
    private static final String IS_SKIP = "skip";
    private static final String IS_FRIST = "frist";
    private static final String BLENAME = "ble_name";
    private static final String BLETYPE = "ble_type";
    private static final String ALEXA_LANGUAGE_POSTION = "language_postion";

    private static final String BLE_MAC = "ble_mac";
    private static final String PLAY_MODE = "play_mode";
    private static final String PLAY_POSITION = "play_position";
    private static final String POSITION = "position";
    private static final String MUSIC_ID = "music_id";
    private static final String MUSIC_PAGE = "page";
    private static final String FILTER = "filter";
    private static final String IS_CANEQ = "can_eq";
    private static final String IS_CONNECTED = "isconnected";
    private static final String MAC_DATA = "MAC_DATA";
    private static final String SHOW_AGREEMENT = "show_agreement";

    /**
     * volatile lets the unlocked first null check in getInstance see a fully built object once
     * another thread has published it.
     */
    private static volatile PreferenceUtil instance;
    private static SharedPreferences sp;

    /**
     * Private, so only getInstance creates the object; the handle goes into the static sp field
     * that every accessor uses.
     */
    private PreferenceUtil(Context context) {
        sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public static PreferenceUtil getInstance(Context context) {
        if (instance == null) {
            synchronized (PreferenceUtil.class) {
                if (instance == null) {
                    // The application context is kept rather than the caller's, so an Activity
                    // passed in is not held for the life of the singleton. The second null check
                    // inside the lock stops two threads that both passed the first check from each
                    // building an instance.
                    instance = new PreferenceUtil(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public void setAppToken(String time) {
        sp.edit().putString(APP_TOKEN, time).apply();
    }

    public String getAppToken() {
        return sp.getString(APP_TOKEN, "");
    }

    public void setSessionId(String sessionId) {
        sp.edit().putString(SESSIONID, sessionId).apply();
    }

    public String getSessionId() {
        // Defaults to the string "0" rather than an empty string, so callers read "0" before any
        // session id has been saved.
        return sp.getString(SESSIONID, "0");
    }

    public void setUserName(String username) {
        sp.edit().putString(USER_NAME, username).apply();
    }

    public String getUserName() {
        return sp.getString(USER_NAME, "");
    }

    public void setPassword(String password) {
        sp.edit().putString(PASSWORD, password).apply();
    }

    public String getPassword() {
        return sp.getString(PASSWORD, "");
    }

    public void setIsskip(boolean isskip) {
        sp.edit().putBoolean(IS_SKIP, isskip).apply();
    }


    public boolean getIsskip() {
        return sp.getBoolean(IS_SKIP, false);
    }

    public void setIsFrist(boolean isfrist) {
        sp.edit().putBoolean(IS_FRIST, isfrist).apply();
    }

    public boolean getIsFrist() {
        // Defaults to true, so a fresh install reads as a first run until setIsFrist(false) has
        // been stored.
        return sp.getBoolean(IS_FRIST, true);
    }

    public void setBleName(String blename) {
        sp.edit().putString(BLENAME, blename).apply();
    }

    public String getBleName() {
        return sp.getString(BLENAME, "");
    }

    public void setBleType(int bletype) {
        sp.edit().putInt(BLETYPE, bletype).apply();
    }

    public int getBleType() {
        return sp.getInt(BLETYPE, 0);
    }

    public void setLanguage(int position) {
        sp.edit().putInt(ALEXA_LANGUAGE_POSTION, position).apply();
    }

    public int getLanguage() {
        return sp.getInt(ALEXA_LANGUAGE_POSTION, 0);
    }

    public void setBleMac(String bleMac) {
        sp.edit().putString(BLE_MAC, bleMac).apply();
    }

    public String getBleMac() {
        return sp.getString(BLE_MAC, "");
    }

    public void setPlayMode(int mode) {
        sp.edit().putInt(PLAY_MODE, mode).apply();
    }

    public int getPlayMode() {
        return sp.getInt(PLAY_MODE, 0);
    }

    public void setPlayPosition(int position) {
        sp.edit().putInt(PLAY_POSITION, position).apply();
    }

    public int getPlayPostion() {
        return sp.getInt(PLAY_POSITION, 0);
    }

    /**
     * Stored as a long under the key "position", separate from the int under "play_position"
     * written by setPlayPosition; the two values never affect each other.
     */
    public void setPosition(long mPosition) {
        sp.edit().putLong(POSITION, mPosition).apply();
    }

    public long getPostion() {
        return sp.getLong(POSITION, 0);
    }

    public void setMusicId(String musicId) {
        sp.edit().putString(MUSIC_ID, musicId).apply();
    }

    public String getMusicId() {
        return sp.getString(MUSIC_ID, "");
    }

    public void setFilter(String Filter) {
        sp.edit().putString(FILTER, Filter).apply();
    }

    public String getFilter() {
        // Defaults to the string "1" when no filter has been saved yet.
        return sp.getString(FILTER, "1");
    }

    public void setMusicPage(int page) {
        sp.edit().putInt(MUSIC_PAGE, page).apply();

    }

    public int getMusicPage() {
        return sp.getInt(MUSIC_PAGE, 0);
    }

    public void setIsCanEQ(boolean isCanEQ) {
        sp.edit().putBoolean(IS_CANEQ, isCanEQ).apply();
    }

    public boolean getIsCanEQ() {
        // Defaults to true, so EQ reads as available until false is written.
        return sp.getBoolean(IS_CANEQ, true);
    }

    public void setMacData(String macAddresses) {
        // Stores the whole string under one key as given; no splitting or joining of addresses
        // happens here.
        sp.edit().putString(MAC_DATA, macAddresses).apply();
    }

    public String getMacData() {
        return sp.getString(MAC_DATA, "");
    }

    /**
     * 是否显示隐私策略及协议
     */
    public void setShowAgreement(boolean flag) {
        sp.edit().putBoolean(SHOW_AGREEMENT, flag).apply();
    }

    public boolean getShowAgreement() {
        // Defaults to true, so the agreement reads as due to be shown until
        // setShowAgreement(false) is saved.
        return sp.getBoolean(SHOW_AGREEMENT, true);
    }
}
