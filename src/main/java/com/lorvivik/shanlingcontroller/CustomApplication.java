package com.lorvivik.shanlingcontroller;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;

import com.chipsguide.lib.bluetooth.managers.BluetoothDeviceManager;
import com.lorvivik.shanlingcontroller.services.BluetoothStateService;
import com.lorvivik.shanlingcontroller.services.csr.GAIABREDRProvider;
import com.lorvivik.shanlingcontroller.bean.AlexaPlayInfoEvent;
import com.lorvivik.shanlingcontroller.bean.WeatherEvent;
import com.zentalia.lpvr.app.BaseCoreApplication;
import com.zentalia.lpvr.avslib.LPAVSManager;
import com.zentalia.lpvr.lpvrbean.LPDeviceConfiguration;
import com.zentalia.lpvr.lpvrbean.interfaces.templateruntime.DestinationBean;
import com.zentalia.lpvr.lpvrbean.interfaces.templateruntime.LPAVSMessage;
import com.zentalia.lpvr.lpvrbean.interfaces.templateruntime.LPAVSRenderPlayerInfo;
import com.zentalia.lpvr.lpvrbean.interfaces.templateruntime.LPAVSWeatherTemplate;
import com.zentalia.lpvr.lpvrcallback.RequestPermissionResultCallback;
import com.zentalia.lpvr.lpvrlistener.AVSListener;

import org.greenrobot.eventbus.EventBus;

import org.litepal.LitePal;

import java.util.Collections;

/**
 * The app: its one instance, the device database, the two headset links (Actions headsets through
 * the Bluetooth device manager, GAIA headsets through the BR/EDR provider), whether a headset is
 * connected now, the player's notification channel, the service that follows the headsets, and
 * the voice assistant's client: the headset's microphone and speaker over HFP, the Amazon profile
 * it signs in with (the voice SDK's own placeholders), weather cards and now-playing handed on to
 * their screens as sticky events.
 */
public class CustomApplication extends BaseCoreApplication {
    private static CustomApplication instance;
    private boolean connected;
    private BluetoothDeviceManager bluetoothDeviceManager;
    private GAIABREDRProvider mGAIABREDRProvider;

    public static CustomApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        LitePal.initialize(this);
        bluetoothDeviceManager = new BluetoothDeviceManager(this);
        mGAIABREDRProvider = new GAIABREDRProvider();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel("lorvivik", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        startService(new Intent(this, BluetoothStateService.class));
        LPAVSManager avs = LPAVSManager.getInstance(this);
        avs.setLPDeviceConfiguration(Collections.singletonList(new LPDeviceConfiguration("btsmart",
                getString(R.string.app_name), "YOUR_CLIENT_ID", "YOUR_PRODUCT_ID", "", "YOUR_AMAZON_ID")), "YOUR_CLIENT_ID");
        avs.setProtocolType(LPAVSManager.LpAvsProtocolType.LP_AVS_PROTOCOL_HFP);
        avs.registerAVSListener(new CardListener());
        // The client asks through here only for what the user has not granted on the app's screens
        avs.getLPAVSPermissionsManager().setRequestPermissionsListener((permission, callback) -> callback.onDeny());
    }

    /** Hands the weather card and the now-playing card on to WeatherActivity and AlexaMusicActivity. */
    private static class CardListener implements AVSListener {
        @Override
        public void zentaLiaAVSMessageCome(LPAVSMessage message) {
            if (message instanceof LPAVSWeatherTemplate) {
                EventBus.getDefault().postSticky(new WeatherEvent((LPAVSWeatherTemplate) message));
            } else if (message instanceof LPAVSRenderPlayerInfo) {
                EventBus.getDefault().postSticky(new AlexaPlayInfoEvent((LPAVSRenderPlayerInfo) message));
            }
        }

        @Override
        public void zentaLiaAVSSpeechStateChange(int state) {
        }

        @Override
        public void recordMeterLevel(float level) {
        }

        @Override
        public void lpAvsRecorderModeRecord() {
        }

        @Override
        public void lpAvsRecorderModePlayback() {
        }

        @Override
        public void lpAVSCancelNavigationNotify() {
        }

        @Override
        public void lpAVSSetDestinationNotify(DestinationBean destination) {
        }

        @Override
        public void lpAVSCommsCallNotify(int state, String name, RequestPermissionResultCallback callback) {
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public BluetoothDeviceManager getBluetoothDeviceManager() {
        return bluetoothDeviceManager;
    }

    public GAIABREDRProvider getmGAIABREDRProvider() {
        return mGAIABREDRProvider;
    }
}
