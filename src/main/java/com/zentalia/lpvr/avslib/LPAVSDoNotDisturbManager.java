/*
 * Keeps a do-not-disturb state per device, keyed by MAC. The states are persisted as JSON in
 * shared preferences and loaded once at construction. selectDevice picks the current entity,
 * creating and saving it when the MAC is unknown. setDoNotDisturb applies a directive to that
 * entity, saves it, notifies LPAVSManager and reports to the server. Reports retry every second
 * until a 2xx code. updatePending blocks new directives while a report from setDoNotDisturb is
 * outstanding. When the down channel comes online, the current state is reported again.
 */
package com.zentalia.lpvr.avslib;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.zentalia.lpvr.lpvrbean.DoNotDisturbEntity;
import com.zentalia.lpvr.lpvrbean.event.LPAVSEvent;
import com.zentalia.lpvr.lpvrbean.interfaces.donotdisturb.AvsSetDoNotDisturb;
import com.zentalia.lpvr.lpvrcallback.AvsSendEventCallback;
import com.zentalia.lpvr.utils.AvsUtil;
import com.zentalia.lpvr.utils.GsonCore;
import com.zentalia.lpvrlog.PrintLogsUtil;

import java.util.HashMap;

public class LPAVSDoNotDisturbManager implements ZentaLiaAVSConnectionService.DownChannelStateChangeListener{

    private final Context context;

    /**
     * Maps MAC to entity. If the stored JSON is missing, empty or fails to parse, this stays an
     * empty map.
     */
    private HashMap<String, DoNotDisturbEntity> entities = new HashMap<>();
    private final LPAVSManager avsManager;
    private DoNotDisturbEntity currentEntity;
    /**
     * Becomes true in setDoNotDisturb and returns to false only when a report gets a 2xx code.
     */
    boolean updatePending;

    public class LpAvsDoNotDisturbState {
        public static final int LP_AVS_DO_NOT_DISTURB_DISABLED = 0;
        public static final int LP_AVS_DO_NOT_DISTURB_ENABLED = 1;
    }

    LPAVSDoNotDisturbManager(Context context , LPAVSManager manager) {
        this.context = context;
        this.avsManager = manager;

        SharedPreferences sp = AvsUtil.getPreferences(this.context.getApplicationContext());
        boolean contains = sp.contains("do_not_disturb_state");

        if (contains) {
            String states = sp.getString("do_not_disturb_state", "");
            System.out.println(states);
            if (!TextUtils.isEmpty(states)) {
                try {
                    entities = GsonCore.fromModelJson(states, new TypeToken<HashMap<String , DoNotDisturbEntity>>() {});
                } catch (Exception e) {
                    e.printStackTrace();
                    PrintLogsUtil.e("LPAVSDoNotDisturbManager", "LPAVSDoNotDisturbManager : error = " + e.getMessage());
                }
            }
        }
    }

    public int getDoNotDisturbState(){
        // Returns 0 (disabled) until a device has been selected.
        return currentEntity == null ? 0 : currentEntity.getState();
    }

    /**
     * Serializes the whole map on every change. apply() writes to storage asynchronously.
     */
    private void saveState() {
        String doNotDisturbJson = GsonCore.toJson(entities);
        PrintLogsUtil.i("LPAVSDoNotDisturbManager" , "saveDoNotDisturbStete : "+doNotDisturbJson);
        SharedPreferences sp = AvsUtil.getPreferences(this.context.getApplicationContext());
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("do_not_disturb_state", doNotDisturbJson);
        edit.apply();
    }

    void putEntity(DoNotDisturbEntity entity) {
        // Replaces any existing entity with the same MAC, then persists the map.
        entities.put(entity.getMac(), entity);
        saveState();
    }

    void setDoNotDisturb(AvsSetDoNotDisturb directive) {
        if (directive != null) {

            // A directive that arrives before the previous report succeeds is dropped. For
            // example, enable then disable in quick succession leaves only the enable applied.
            if (updatePending) return;

            updatePending = true;

            // With no device selected, nothing is stored locally, but the state is still reported
            // to the server.
            if (currentEntity != null) {
                currentEntity.setState(directive.isEnabled() ? LpAvsDoNotDisturbState.LP_AVS_DO_NOT_DISTURB_ENABLED : LpAvsDoNotDisturbState.LP_AVS_DO_NOT_DISTURB_DISABLED);
                putEntity(currentEntity);
                avsManager.sendDndState();
            }

            reportDoNotDisturb(directive.isEnabled());
        }
    }

    /**
     * An empty MAC is ignored. An unknown MAC gets a new entity that is saved immediately. In both
     * cases LPAVSManager.sendDndState is called.
     */
    void selectDevice(String mac) {
        if (TextUtils.isEmpty(mac)) return;

        currentEntity = entities.get(mac);

        if (currentEntity == null) {
            currentEntity = new DoNotDisturbEntity();
            currentEntity.setMac(mac);
            putEntity(currentEntity);
        }

        avsManager.sendDndState();
    }


    //向AVS服务端上报DND的状态...
    private void reportDoNotDisturb(final boolean enabled) {
        avsManager.enqueueEvent(LPAVSEvent.getReportDoNotDisturb(enabled), "", new AvsSendEventCallback() {
            @Override
            public void success(int code) {

                // Codes outside 200–299 count as failure. For example, 204 clears updatePending,
                // while 500 schedules a retry.
                if (code < 200 || code >= 300) {
                    failure();
                } else updatePending = false;
            }

            @Override
            public void failure() {
                // Retries on the main thread after 1 second, with no limit. Each retry queues a
                // new event with the same enabled value.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reportDoNotDisturb(enabled);
                    }
                } , 1000);
            }

            @Override
            public void complete() {

            }
        });
    }

    @Override
    public void onOnline() {
        PrintLogsUtil.i("LPAVSDoNotDisturbManager" ,"downchannel online");
        // 请求服务端,将这个状态设置上报
        if (currentEntity!=null) {
            // Reports the stored state again when the down channel reconnects, using the same
            // retry path.
            reportDoNotDisturb(currentEntity.getState() == LpAvsDoNotDisturbState.LP_AVS_DO_NOT_DISTURB_ENABLED);
        }
    }

    @Override
    public void onOffline() {

        PrintLogsUtil.i("LPAVSDoNotDisturbManager" ,"downchannel Offline");
    }

    public void switchDoNotDisturb(int disturbState){

    }
}
