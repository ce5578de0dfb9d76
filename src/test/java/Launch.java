import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import host.Browser;
import host.Headsets;
import host.Services;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a start: launches the MAIN/LAUNCHER activity of the manifest as Android
 * does, follows every activity that a screen starts, prints each screen it reaches (activity,
 * the texts on it, dialogs and popups included) and saves a PNG of it under target/launch/.
 * Run: mvn -q test -Dtest=Launch [-Dsteps=id,id=text,back,wait:ms,card] [-Ddevices=Name@MAC,...] [-Dmusic=folder]
 *      [-Dcard="Folder/Artist - Title.mp3;..."]
 * -Ddevices puts stand-in headsets in range of the phone's Bluetooth (see host.Headsets); -Dcard
 * puts a card with those songs into each Actions headset, and the step card takes it out or back.
 * A step list#n.id taps the view id in row n of a list. -Dlorvivik.server=http://localhost:8990
 * points the app's hosts at the stand-in server; -Dwechat=name installs the host's WeChat, signed
 * in as that user, which answers the app's sign-in requests (host.WeChat). start:Name opens a
 * declared activity by its name; ime:id sends the keyboard's action of that field; web:Label taps a button of the web page shown, web:field=text fills
 * its field (host.Browser); talk presses the headset's talk key; answer:file hands the stand-in voice
 * service the directives (one a line) it answers the next voice request with; show:id scrolls that view onto the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp", shadows = {Headsets.DeviceShadow.class, Headsets.A2dpShadow.class, Headsets.HeadsetShadow.class})
public class Launch {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private int shot, toasts;
    private Intent main;

    @Test
    public void launch() throws Exception {
        File[] old = new File("target/launch").listFiles();
        for (File f : old == null ? new File[0] : old) f.delete();
        Headsets.install(System.getProperty("devices", ""));
        for (String song : System.getProperty("card", "").split(";")) {
            if (!song.trim().isEmpty()) Headsets.card.add(song.trim());
        }
        Services.install();
        host.WeChat.install(System.getProperty("wechat", ""));
        host.Music.install(System.getProperty("music", ""));
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) {
            System.out.println("No MAIN/LAUNCHER activity in the manifest");
            return;
        }
        main.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        this.main = main;
        open(main);
        settle("start");
        String steps = System.getProperty("steps", "");
        for (String step : steps.split(",")) {
            if (step.trim().isEmpty()) continue;
            perform(step.trim());
            settle(step.trim());
        }
    }

    private void open(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            int mode = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
            for (int i = stack.size() - 1; i >= 0 && mode != ActivityInfo.LAUNCH_MULTIPLE; i--) {
                if (stack.get(i).get().getClass() != cls) {
                    if (mode == ActivityInfo.LAUNCH_SINGLE_TOP) break;
                    continue;
                }
                // singleTask / singleTop: the screen that is there gets the intent, those above it close
                while (stack.size() > i + 1) {
                    ActivityController<? extends Activity> above = stack.remove(stack.size() - 1);
                    above.get().finish();
                    above.pause().stop().destroy();
                }
                stack.get(i).newIntent(intent).restart().resume();
                return;
            }
            if (!stack.isEmpty()) {
                // the screen below stops while the new one is in front
                stack.get(stack.size() - 1).pause().stop();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            stack.add(controller);
            controller.setup();
        } catch (ClassNotFoundException | android.content.pm.PackageManager.NameNotFoundException e) {
            System.out.println("Not in the build: " + intent.getComponent().getClassName());
        }
    }

    /** Lets that time pass for the app, the phone's services and the links' own threads, at the same pace. */
    private static void pass(long ms) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        Headsets.onIdle();
        Services.onIdle();
        Thread.sleep(ms);
    }

    /** Lets the main looper run, starts what the screens asked for, drops what they finished. */
    private void settle(String after) throws Exception {
        for (int round = 0; round < 20; round++) {
            // a person looks at a screen for a moment: what the app schedules that soon happens,
            // and the screen is drawn frame by frame, so that animations such as a drawer move
            for (int frame = 0; frame < (round == 0 ? 62 : 1); frame++) {
                pass(round == 0 ? 16 : 0);
                for (View window : windows()) {
                    Bitmap frameImage = Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(frameImage);
                    window.draw(canvas);
                    canvas.setBitmap(null);   // the canvas lets go of the pixels, so that they go now,
                    frameImage.recycle();     // not when the heap is next collected
                }
            }
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            boolean changed = false;
            if (next != null) {
                if (next.getComponent() != null
                        && next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                    open(next);
                } else if (host.WeChat.answer(next, false)) {
                    System.out.println("-- WeChat answered the sign-in request");
                } else {
                    System.out.println("-- started outside the app: " + next);
                }
                changed = true;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> c = stack.get(i);
                if (c.get().isFinishing() || c.get().isDestroyed()) {
                    boolean wasTop = i == stack.size() - 1;
                    stack.remove(i);
                    if (!c.get().isDestroyed()) c.pause().stop().destroy();
                    if (wasTop && !stack.isEmpty() && !stack.get(stack.size() - 1).get().isFinishing()) {
                        stack.get(stack.size() - 1).restart().resume();
                    }
                    changed = true;
                }
            }
            if (!changed) break;
        }
        print(after);
    }

    private void perform(String step) throws Exception {
        View front = frontWindow();
        if (step.startsWith("start:")) {
            // any activity the manifest declares, by its name, as Android starts it for whoever asks
            String pkg = RuntimeEnvironment.getApplication().getPackageName();
            for (ActivityInfo declared : RuntimeEnvironment.getApplication().getPackageManager()
                    .getPackageInfo(pkg, android.content.pm.PackageManager.GET_ACTIVITIES).activities) {
                if (declared.name.endsWith("." + step.substring(6))) open(new Intent().setClassName(pkg, declared.name));
            }
        } else if (step.startsWith("web:")) {
            WebView web = webView(front);
            String what = step.substring(4);
            if (web == null) System.out.println("-- no web page in the front window");
            else if (what.contains("=")) Browser.fill(web, what.substring(0, what.indexOf('=')), what.substring(what.indexOf('=') + 1));
            else if (!Browser.tap(web, what)) System.out.println("-- no button '" + what + "' on the page");
        } else if (step.startsWith("ime:")) {
            // the on-screen keyboard's action key (search, done, ...) for that field
            TextView field = (TextView) find(step.substring(4));
            if (field == null) System.out.println("-- no view '" + step.substring(4) + "' in the front window");
            else field.onEditorAction(field.getImeOptions() & android.view.inputmethod.EditorInfo.IME_MASK_ACTION);
        } else if (step.startsWith("show:")) {
            // the user scrolls until that view is on the screen
            View view = find(step.substring(5));
            if (view == null) System.out.println("-- no view '" + step.substring(5) + "' in the front window");
            else view.requestRectangleOnScreen(new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight()), true);
        } else if (step.equals("talk")) {
            Headsets.talk();
        } else if (step.startsWith("answer:")) {
            host.Server.answer(new String(java.nio.file.Files.readAllBytes(new File(step.substring(7)).toPath())));
        } else if (step.equals("restart")) {
            // the user leaves the app and opens it again from the launcher
            for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
                c.get().finish();
                c.pause().stop().destroy();
            }
            stack.clear();
            open(new Intent(main));
        } else if (step.equals("back")) {
            if (front == null) return;
            front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else if (step.equals("card")) {
            Headsets.switchCard();
        } else if (step.startsWith("wait:")) {
            // the time passes for the links' own threads too, so that a headset answers what the app asks meanwhile
            for (long left = Long.parseLong(step.substring(5)); left > 0; left -= 16) pass(Math.min(16, left));
        } else {
            String name = step.split("[=#]")[0];
            View view = find(name);
            if (view == null) {
                System.out.println("-- no view '" + name + "' in the front window");
            } else if (step.contains("#")) {
                String[] at = step.substring(step.indexOf('#') + 1).split("\\.");
                int row = Integer.parseInt(at[0]);
                int child = at.length < 2 ? 0 : RuntimeEnvironment.getApplication().getResources()
                        .getIdentifier(at[1], "id", RuntimeEnvironment.getApplication().getPackageName());
                if (view instanceof android.widget.AdapterView && at.length > 1) {
                    android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view;
                    list.getAdapter().getView(row, null, list).findViewById(child).performClick();
                } else if (at.length > 1) {
                    ((ViewGroup) view).getChildAt(row).findViewById(child).performClick();
                } else if (view instanceof android.widget.AdapterView) {
                    android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view;
                    list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
                } else if (view instanceof android.support.v4.view.ViewPager) {
                    ((android.support.v4.view.ViewPager) view).setCurrentItem(row);   // a swipe to page n
                } else {
                    ((ViewGroup) view).getChildAt(row).performClick();
                }
            } else if (step.contains("=")) {
                ((EditText) view).setText(step.substring(step.indexOf('=') + 1));
            } else {
                view.performClick();
            }
        }
    }

    private static WebView webView(View view) {
        if (view instanceof WebView) return (WebView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private View find(String name) {
        int id = RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = id == 0 || !ofFront(roots.get(i)) ? null : shown(roots.get(i), id);
            if (v != null) return v;
        }
        return null;
    }

    /** The front screen's window or one of its dialogs and popups: the screens under it can't be touched. */
    private boolean ofFront(View root) {
        Activity front = stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
        for (ActivityController<? extends Activity> c : stack) {
            if (c.get() != front && c.get().getWindow().getDecorView() == root) return false;
        }
        android.content.Context context = root.getContext();
        while (!(context instanceof Activity) && context instanceof android.content.ContextWrapper) {
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return !(context instanceof Activity) || context == front;
    }

    /** The first view of that id that is on screen (a hidden page may hold one of the same id). */
    private static View shown(View view, int id) {
        if (!view.isShown()) return null;
        if (view.getId() == id) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private List<View> windows() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            List<View> shown = new ArrayList<>();
            for (View v : new ArrayList<>((List<View>) views.get(instance))) {
                if (v.isShown()) shown.add(v);
            }
            return shown;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private View frontWindow() {
        List<View> roots = windows();
        return roots.isEmpty() ? null : roots.get(roots.size() - 1);
    }

    private void print(String after) throws Exception {
        Activity top = stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
        System.out.println("== after " + after + ": " + (top == null ? "no screen" : top.getClass().getName()));
        List<View> roots = windows();
        for (View root : roots) {
            WebView web = webView(root);
            String page = web != null && web.isShown() ? Browser.page(web) : null;   // loaded first, as a WebView does
            List<String> texts = new ArrayList<>();
            texts(root, texts);
            System.out.println("   [" + root.getClass().getSimpleName() + "] " + texts);
            if (page != null) System.out.println("   [web page] " + page.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim());
        }
        int toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
        if (toasts > this.toasts) System.out.println("   [toast] " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        this.toasts = toasts;
        View front = frontWindow();
        if (front != null && front.getWidth() > 0 && front.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(front.getWidth(), front.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(0xff000000);
            front.draw(canvas);
            File dir = new File("target/launch");
            dir.mkdirs();
            File file = new File(dir, String.format("%02d-%s.png", ++shot,
                    top == null ? "none" : top.getClass().getSimpleName()));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            canvas.setBitmap(null);
            bitmap.recycle();
        }
    }

    private void texts(View view, List<String> out) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
