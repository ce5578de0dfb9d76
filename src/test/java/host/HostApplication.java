package host;

import com.lorvivik.shanlingcontroller.CustomApplication;
import com.zentalia.lpvr.avslib.ZentaLiaAVSConnectionService;

import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The app as the test host starts it (robolectric.properties): a new process for each test, in
 * which the voice client's service is bound and created as Android does when the app binds it, and
 * the media player knows the app's own sounds (raw resources, opened by descriptor) as a second long.
 */
public class HostApplication extends CustomApplication {
    @Override
    public void onCreate() {
        try {
            Services.newProcess();
            java.lang.reflect.Field name = DataSource.class.getDeclaredField("dataSource");
            name.setAccessible(true);
            ShadowMediaPlayer.setMediaInfoProvider(source -> {
                try {
                    return String.valueOf(name.get(source)).startsWith("java.io.FileDescriptor") ? new ShadowMediaPlayer.MediaInfo(1000, 0) : null;
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            });
            ServiceController<?> voice = Services.bindable(ZentaLiaAVSConnectionService.class.getName());
            super.onCreate();
            voice.create();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
