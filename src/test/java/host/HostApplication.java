package host;

import com.lorvivik.shanlingcontroller.CustomApplication;
import com.zentalia.lpvr.avslib.ZentaLiaAVSConnectionService;

import android.net.ConnectivityManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app as the test host starts it (robolectric.properties): a new process for each test, in
 * which the voice client's service is bound and created as Android does when the app binds it, and
 * the media player knows the app's own sounds (raw resources, opened by descriptor) and the files
 * it is given as a second long, and the network is up.
 */
public class HostApplication extends CustomApplication {
    @Override
    public void onCreate() {
        try {
            Services.newProcess();
            shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
            java.lang.reflect.Field name = DataSource.class.getDeclaredField("dataSource");
            name.setAccessible(true);
            ShadowMediaPlayer.setMediaInfoProvider(source -> {
                try {
                    String path = String.valueOf(name.get(source));
                    return path.startsWith("java.io.FileDescriptor") || new java.io.File(path).isFile() ? new ShadowMediaPlayer.MediaInfo(1000, 0) : null;
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            });
            ServiceController<?> voice = Services.bindable(ZentaLiaAVSConnectionService.class.getName());
            super.onCreate();
            voice.create();
            network(true);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Android tells the app's network requests that the network is up (or gone). */
    public static void network(boolean up) {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            if (up) callback.onAvailable(ShadowNetwork.newInstance(1));
            else callback.onLost(ShadowNetwork.newInstance(1));
        }
    }
}
