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
 * the media player knows the app's own sounds (raw resources, opened by descriptor) as a second
 * long and the files it is given as MP3s of 128 kbit/s, and the network is up.
 */
public class HostApplication extends CustomApplication {
    @Override
    public void onCreate() {
        try {
            Services.newProcess();
            // a thread's crash is logged, as Android's log shows it, before whatever handler the app
            // set (a thread left from an earlier process, which a phone would have ended, only logs)
            Thread.UncaughtExceptionHandler set = Thread.getDefaultUncaughtExceptionHandler();
            if (!(set instanceof Logged)) Thread.setDefaultUncaughtExceptionHandler(new Logged(set));
            shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
            java.lang.reflect.Field name = DataSource.class.getDeclaredField("dataSource");
            name.setAccessible(true);
            ShadowMediaPlayer.setMediaInfoProvider(source -> {
                try {
                    String path = String.valueOf(name.get(source));
                    if (path.startsWith("java.io.FileDescriptor")) return new ShadowMediaPlayer.MediaInfo(1000, 0);
                    // a file: as long as an MP3 of its size at 128 kbit/s
                    return new java.io.File(path).isFile() ? new ShadowMediaPlayer.MediaInfo((int) (new java.io.File(path).length() / 16), 0) : null;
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

    private static class Logged implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler next;

        Logged(Thread.UncaughtExceptionHandler next) {
            this.next = next;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable e) {
            System.out.println((Services.ended(thread) ? "in a thread of an ended process: " : "FATAL EXCEPTION in ") + thread.getName());
            e.printStackTrace(System.out);
            if (next != null && !Services.ended(thread)) next.uncaughtException(thread, e);
        }
    }
}
