package host;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the app's services, as Android does it: one instance of each, created when
 * it is first started or bound, started commands delivered, and its binder handed to whoever binds.
 */
public class Services {
    private static final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
    private static int startId;

    /**
     * Makes every service of the manifest bindable. The event bus starts empty too, as in a new
     * process: screens of an earlier test would otherwise still hear this one's events. So does
     * the card music's manager, which holds the application's Bluetooth manager, and the
     * preferences, which hold the earlier application's store.
     */
    public static void install() throws Exception {
        // Android does not tell a connection that its own unbind ended it; Robolectric does
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
        for (Field single : new Field[]{EventBus.class.getDeclaredField("defaultInstance"),
                com.lorvivik.shanlingcontroller.manager.DeviceMusicManager.class.getDeclaredField("sInstance"),
                com.lorvivik.shanlingcontroller.utils.PreferenceUtil.class.getDeclaredField("instance")}) {
            single.setAccessible(true);
            single.set(null, null);
        }
        end();
        PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_SERVICES);
        for (ServiceInfo service : info.services) {
            if (!service.name.startsWith(info.packageName)) continue;
            Intent intent = new Intent().setClassName(info.packageName, service.name);
            ServiceController<? extends Service> controller = controller(service.name);
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
                    new ComponentName(info.packageName, service.name), controller.get().onBind(intent));
        }
    }

    /** Ends the services that are running, as the end of the app's process does. */
    public static void end() {
        for (ServiceController<? extends Service> earlier : running.values()) {
            try {
                earlier.destroy();
            } catch (IllegalArgumentException receiversOfTheOldProcess) {
                // already gone with it
            }
        }
        running.clear();
    }

    private static ServiceController<? extends Service> controller(String name) throws Exception {
        ServiceController<? extends Service> controller = running.get(name);
        if (controller == null) {
            controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create();
            running.put(name, controller);
        }
        return controller;
    }

    /** Delivers the commands that the app started services with. */
    public static void onIdle() throws Exception {
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (intent.getComponent() == null) continue;
            ServiceController<? extends Service> controller = controller(intent.getComponent().getClassName());
            controller.withIntent(intent).startCommand(0, ++startId);
        }
    }
}
