package host;

import android.Manifest;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaRouter;
import android.os.Looper;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;

import com.zentalia.lpvr.avslib.LPAVSManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowBluetoothA2dp;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothHeadset;
import org.robolectric.shadows.ShadowMediaRouter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import standin.headset.ActionsHeadset;
import standin.headset.GaiaHeadset;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's Bluetooth: Robolectric's adapter, switched on, with stand-in headsets in range. They
 * are found by discovery as Android reports it, and take bond, A2DP/headset and RFCOMM
 * connections: an RFCOMM link to the GAIA service gets a {@link GaiaHeadset}, one to the serial
 * port service an {@link ActionsHeadset}. Use the shadows with @Config(shadows = ...).
 */
public class Headsets {
    public static final UUID GAIA = UUID.fromString("00001107-D102-11E1-9B23-00025B00A5A5");
    /** Name of each headset in range, by MAC. */
    public static final Map<String, String> names = new LinkedHashMap<>();
    public static final Map<String, Integer> bonds = new LinkedHashMap<>();
    public static final List<String> audio = new ArrayList<>();
    /** The stand-in on the other end of each RFCOMM link, by MAC. */
    public static final Map<String, Object> links = new LinkedHashMap<>();
    /** The songs on the card of each Actions headset ("Folder/Artist - Title.mp3"); none: no card. */
    public static final List<String> card = new ArrayList<>();
    private static boolean discoveryReported;
    /** The last state reported of each profile's link, by action and MAC. */
    private static final Map<String, Integer> states = new java.util.HashMap<>();

    /** "Name@MAC,Name@MAC": the headsets in range; the adapter is switched on. */
    public static void install(String spec) {
        names.clear();
        bonds.clear();
        audio.clear();
        links.clear();
        card.clear();
        states.clear();
        discoveryReported = false;
        for (String entry : spec.split(",")) {
            if (!entry.contains("@")) continue;
            names.put(entry.substring(entry.indexOf('@') + 1).trim().toUpperCase(), entry.substring(0, entry.indexOf('@')).trim());
        }
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECORD_AUDIO);
        // the headset's microphone over SCO: a tone, at the pace it is spoken
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(AudioManager.class)).setIsBluetoothScoAvailableOffCall(true);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private long sample;

            @Override
            public int readInByteArray(byte[] audioData, int offset, int size, boolean isBlocking) {
                for (int i = offset; i + 1 < offset + size; i += 2, sample++) {
                    short value = (short) (8000 * Math.sin(sample * 2 * Math.PI * 440 / 16000));
                    audioData[i] = (byte) value;
                    audioData[i + 1] = (byte) (value >> 8);
                }
                try {
                    Thread.sleep(size / 32);   // 16 kHz, 16 bits: 32 bytes a millisecond
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
        // the phone's own id, which every Android phone has; Android answers its old place in
        // Settings.System from Settings.Secure, where Robolectric keeps the two apart
        android.content.ContentResolver settings = RuntimeEnvironment.getApplication().getContentResolver();
        android.provider.Settings.Secure.putString(settings, android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        android.provider.Settings.System.putString(settings, android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    /**
     * The headset's talk key: a play key to the app's media session, as Android hands media keys on;
     * when the app then asks for the headset's microphone (SCO), Android reports it up.
     */
    public static void talk() throws Exception {
        java.lang.reflect.Field field = LPAVSManager.class.getDeclaredField("mediaSession");
        field.setAccessible(true);
        MediaSessionCompat media = (MediaSessionCompat) field.get(LPAVSManager.getInstance(RuntimeEnvironment.getApplication()));
        Object session = media.getMediaSession();   // the framework's session, and the handler of its callback
        java.lang.reflect.Field handler = session.getClass().getDeclaredField("mCallback");
        handler.setAccessible(true);
        java.lang.reflect.Field callback = handler.get(session).getClass().getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((android.media.session.MediaSession.Callback) callback.get(handler.get(session))).onMediaButtonEvent(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY)));
        shadowOf(Looper.getMainLooper()).idle();
        if (RuntimeEnvironment.getApplication().getSystemService(AudioManager.class).isBluetoothScoOn()) {
            RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
                    .putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_CONNECTED));
        }
    }

    /** Lets a running discovery find the headsets in range, then ends it. */
    public static void onIdle() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (!adapter.isDiscovering()) {
            discoveryReported = false;
            return;
        }
        if (discoveryReported) {
            adapter.cancelDiscovery();
            send(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
            return;
        }
        discoveryReported = true;
        send(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        for (String mac : names.keySet()) {
            send(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice(mac))
                    .putExtra(BluetoothDevice.EXTRA_NAME, names.get(mac)));
        }
    }

    /** Takes the card out of each Actions headset that holds it, and puts it back into the others. */
    public static void switchCard() {
        for (Object link : links.values()) {
            if (link instanceof ActionsHeadset) ((ActionsHeadset) link).setCard(((ActionsHeadset) link).cardInserted ? null : card);
        }
    }

    private static void send(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }

    private static void audioState(String action, BluetoothDevice device, int state) {
        // Android reports a link's state when it changes, not again for a link that is up
        if (Integer.valueOf(state).equals(states.put(action + device.getAddress(), state))) return;
        if (action.equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
            // the adapter reports the headset profile connected while a headset's link is up
            boolean up = false;
            for (Map.Entry<String, Integer> link : states.entrySet()) {
                up |= link.getKey().startsWith(action) && link.getValue() == BluetoothProfile.STATE_CONNECTED;
            }
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileConnectionState(BluetoothProfile.HEADSET,
                    up ? BluetoothProfile.STATE_CONNECTED : BluetoothProfile.STATE_DISCONNECTED);
        }
        if (action.equals(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)) {
            // the phone's sound goes to the headset while its audio link is up, and its route bears its name
            try {
                java.lang.reflect.Method route = ShadowMediaRouter.class.getDeclaredMethod("updateBluetoothAudioRoute", String.class);
                route.setAccessible(true);
                route.invoke(shadowOf(RuntimeEnvironment.getApplication().getSystemService(MediaRouter.class)),
                        state == BluetoothProfile.STATE_CONNECTED ? names.get(device.getAddress()) : null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        send(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(BluetoothProfile.EXTRA_STATE, state));
    }

    @Implements(BluetoothDevice.class)
    public static class DeviceShadow extends ShadowBluetoothDevice {
        @RealObject
        BluetoothDevice real;

        @Implementation
        protected String getName() {
            return names.containsKey(real.getAddress()) ? names.get(real.getAddress()) : super.getName();
        }

        @Implementation
        protected int getBondState() {
            Integer state = bonds.get(real.getAddress());
            return state == null ? BluetoothDevice.BOND_NONE : state;
        }

        @Implementation
        protected boolean createBond() {
            if (!names.containsKey(real.getAddress())) return false;
            bonds.put(real.getAddress(), BluetoothDevice.BOND_BONDED);
            send(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, real)
                    .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED)
                    .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_NONE));
            return true;
        }

        @Implementation
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            // a socket of its own for each link (Robolectric's shadow hands out one for all)
            BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
            if (names.containsKey(real.getAddress())) {
                Runnable headset = GAIA.equals(uuid)
                        ? new GaiaHeadset(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder())
                        : new ActionsHeadset(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder());
                if (headset instanceof ActionsHeadset && !card.isEmpty()) ((ActionsHeadset) headset).setCard(card);
                // a headset keeps the firmware it was given across its links
                Object before = links.get(real.getAddress());
                if (before instanceof ActionsHeadset && headset instanceof ActionsHeadset) {
                    ((ActionsHeadset) headset).firmwareVersion = ((ActionsHeadset) before).firmwareVersion;
                } else if (before instanceof GaiaHeadset && headset instanceof GaiaHeadset) {
                    ((GaiaHeadset) headset).version = ((GaiaHeadset) before).version;
                    ((GaiaHeadset) headset).settings.putAll(((GaiaHeadset) before).settings);   // and what was set
                }
                links.put(real.getAddress(), headset);
                Thread thread = new Thread(headset, "headset " + real.getAddress());
                thread.setDaemon(true);
                thread.start();
            } else {
                shadowOf(socket).setConnectException(new IOException("no such headset in range"));
            }
            return socket;
        }
    }

    @Implements(BluetoothA2dp.class)
    public static class A2dpShadow extends ShadowBluetoothA2dp {
        @Implementation
        public boolean connect(BluetoothDevice device) {
            if (!names.containsKey(device.getAddress())) return false;
            report(device.getAddress());
            return true;
        }

        /** The system's word that the headset's audio link is up, as when it comes into range. */
        public static void report(String mac) {
            if (!audio.contains(mac)) audio.add(mac);
            audioState(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac),
                    BluetoothProfile.STATE_CONNECTED);
        }

        @Implementation
        public boolean disconnect(BluetoothDevice device) {
            audio.remove(device.getAddress());
            audioState(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED, device, BluetoothProfile.STATE_DISCONNECTED);
            return true;
        }

        @Implementation
        protected List<BluetoothDevice> getConnectedDevices() {
            List<BluetoothDevice> devices = new ArrayList<>();
            for (String mac : audio) devices.add(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac));
            return devices;
        }

        /** The headset that connected last plays the phone's sound, as Android makes it active. */
        @Implementation
        protected BluetoothDevice getActiveDevice() {
            return audio.isEmpty() ? null : BluetoothAdapter.getDefaultAdapter().getRemoteDevice(audio.get(audio.size() - 1));
        }
    }

    @Implements(BluetoothHeadset.class)
    public static class HeadsetShadow extends ShadowBluetoothHeadset {
        @Implementation
        protected boolean connect(BluetoothDevice device) {
            if (!names.containsKey(device.getAddress())) return false;
            audioState(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED, device, BluetoothProfile.STATE_CONNECTED);
            return true;
        }

        @Implementation
        protected boolean disconnect(BluetoothDevice device) {
            audioState(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED, device, BluetoothProfile.STATE_DISCONNECTED);
            return true;
        }
    }
}
