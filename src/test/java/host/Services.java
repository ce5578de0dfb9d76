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

import com.zentalia.lpvr.utils.ThreadPoolUtil;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the app's services, as Android does it: one instance of each, created when
 * it is first started or bound, started commands delivered, and its binder handed to whoever binds.
 */
public class Services {
    private static final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
    private static int startId;
    private static final Set<Thread> ended = Collections.newSetFromMap(new WeakHashMap<>());

    /**
     * A new process, before the application is created: the services of the earlier test's app
     * end, the voice client's threads stop, and the client and its states start empty.
     */
    public static void newProcess() throws Exception {
        end("");
        // the earlier process's threads end with it: its voice client's pools are stopped
        ended.addAll(Thread.getAllStackTraces().keySet());
        ThreadPoolUtil pools = ThreadPoolUtil.getInstance();
        ExecutorService[] all = {pools.getCachedThread(), pools.getPlayThread(), pools.getSpeakThread(), pools.getDownchannelThread(),
                pools.getSendEventThread(), pools.getSendData2BleThread(), pools.getSppReadThread(), pools.getOtaDownloadThread()};
        for (ExecutorService pool : all) pool.shutdownNow();
        for (ExecutorService pool : all) pool.awaitTermination(1, TimeUnit.SECONDS);
        reset(com.zentalia.lpvr.avslib.LPAVSManager.class.getDeclaredField("sInstance"),
                com.zentalia.lpvr.lpvrbean.interfaces.context.ContextPool.class.getDeclaredField("mInstance"),
                Class.forName("com.zentalia.lpvr.avslib.TokenManager").getDeclaredField("tokenCache"),
                ThreadPoolUtil.class.getDeclaredField("instance"));
    }

    /** A thread of a process that has ended (its crash is no crash of this one). */
    public static boolean ended(Thread thread) {
        return ended.contains(thread);
    }

    /**
     * Makes every service of the app's package bindable (ending those that ran). The event bus
     * starts empty too, as in a new process: screens of an earlier test would otherwise still hear
     * this one's events. So does the card music's manager, which holds the application's Bluetooth
     * manager, and the preferences, which hold the earlier application's store.
     */
    public static void install() throws Exception {
        // Android does not tell a connection that its own unbind ended it; Robolectric does
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
        reset(EventBus.class.getDeclaredField("defaultInstance"),
                com.lorvivik.shanlingcontroller.manager.DeviceMusicManager.class.getDeclaredField("sInstance"),
                com.lorvivik.shanlingcontroller.utils.PreferenceUtil.class.getDeclaredField("instance"));
        PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_SERVICES);
        end(info.packageName);
        List<ServiceController<? extends Service>> built = new ArrayList<>();
        for (ServiceInfo service : info.services) {
            if (service.name.startsWith(info.packageName)) built.add(bindable(service.name));
        }
        // created once every binder is known, as one binds another while it is created
        for (ServiceController<? extends Service> controller : built) controller.create();
    }

    private static void reset(Field... singles) throws Exception {
        for (Field single : singles) {
            single.setAccessible(true);
            single.set(null, null);
        }
    }

    /**
     * Makes a service bindable before it is created, as Android hands a binding its binder once
     * the service is up. The voice client's service is created only by who binds it (create()).
     */
    public static ServiceController<? extends Service> bindable(String name) throws Exception {
        String app = RuntimeEnvironment.getApplication().getPackageName();
        Intent intent = new Intent().setClassName(app, name);
        ServiceController<? extends Service> controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class));
        running.put(name, controller);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, name), controller.get().onBind(intent));
        return controller;
    }

    /** Ends the services that are running, as the end of the app's process does. */
    public static void end() {
        end("");
    }

    private static void end(String packagePrefix) {
        for (java.util.Iterator<Map.Entry<String, ServiceController<? extends Service>>> i = running.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry<String, ServiceController<? extends Service>> earlier = i.next();
            if (!earlier.getKey().startsWith(packagePrefix)) continue;
            try {
                earlier.getValue().destroy();
            } catch (IllegalArgumentException receiversOfTheOldProcess) {
                // already gone with it
            }
            i.remove();
        }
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
