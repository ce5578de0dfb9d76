/*
 * Runs the account screens against the local server from the host package, with the bluetooth
 * shadows listing two headsets. A first start through GuideActivity fetches the app token that
 * each later request needs, so every test begins with firstStart(). Helpers type into forms,
 * click, wait for a toast by its string resource and follow the next started activity, and
 * PreferenceUtil shows what the app saved. Through these the tests cover registration checks,
 * log-in by password and by WeChat, password reset and change, log-out, and the MAC prefixes that
 * the scan screen takes from the server.
 */
package com.lorvivik.shanlingcontroller.account;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.bean.MybluetoothDevice;
import com.lorvivik.shanlingcontroller.ui.activity.BleActivity;
import com.lorvivik.shanlingcontroller.ui.activity.ChangePasswordActivity;
import com.lorvivik.shanlingcontroller.ui.activity.ForgetActivity;
import com.lorvivik.shanlingcontroller.ui.activity.GuideActivity;
import com.lorvivik.shanlingcontroller.ui.activity.LoginActivity;
import com.lorvivik.shanlingcontroller.ui.activity.MainActivity;
import com.lorvivik.shanlingcontroller.ui.activity.NoDeviceActivity;
import com.lorvivik.shanlingcontroller.ui.activity.UserActivity;
import com.lorvivik.shanlingcontroller.ui.fragment.LoginFragment;
import com.lorvivik.shanlingcontroller.ui.fragment.RegistFragment;
import com.lorvivik.shanlingcontroller.utils.PreferenceUtil;
import com.lorvivik.shanlingcontroller.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

import host.Headsets;
import host.Server;
import host.Services;
import host.WeChat;

import static com.lorvivik.shanlingcontroller.settings.HeadsetSettingsTest.await;
import static com.lorvivik.shanlingcontroller.settings.HeadsetSettingsTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account, against the stand-in server: token, register, log in, reset, change, log out, MAC list. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Headsets.DeviceShadow.class, Headsets.A2dpShadow.class, Headsets.HeadsetShadow.class})
public class AccountTest {
    // The app's shared preferences, read to check the token, user name and password it keeps.
    private PreferenceUtil prefs;

    // The server, the two bluetooth headsets given as name@MAC and the app services are set up
    // fresh for every test.
    @Before
    public void phoneWithTheApp() throws Exception {
        Server.start();
        Headsets.install("Lorvivik US1@C9:5F:00:00:00:02,Lorvivik UP4@4C:BC:00:00:00:01");
        Services.install();
        prefs = PreferenceUtil.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void endTheApp() {
        Services.end();
    }

    /** The guide's token, as a first start fetches it. */
    private void firstStart() throws Exception {
        // The token is fetched in the background, so the helper waits until it is non-empty.
        Robolectric.buildActivity(GuideActivity.class).setup();
        await("app token", () -> !prefs.getAppToken().isEmpty());
    }

    // Returns the first attached fragment of that type, and fails the test if the screen has none.
    private static <T extends Fragment> T page(AppCompatActivity screen, Class<T> type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static void type(View form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    // Waits for the toast with that resource text, then clears the toast record so a later wait
    // cannot match this one.
    private static void toast(String what, int text) throws Exception {
        await(what, () -> RuntimeEnvironment.getApplication().getString(text).equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    // Checks the activity that `from` started, then starts that class with the same intent so its
    // extras reach the new screen.
    private static Activity next(Activity from, Class<? extends Activity> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    // A new LoginActivity on each call; the tests only click and type on the one returned.
    private LoginActivity login() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Registers on the Register tab: a code to the phone, then the form. */
    private void register(String phone, String password) throws Exception {
        // The code must be requested before the form is sent, and Server.code returns the code the
        // server issued for that phone.
        LoginActivity screen = login();
        click(screen.findViewById(R.id.tv_register));
        View form = page(screen, RegistFragment.class).getView();
        type(form, R.id.et_phone, phone);
        click(form.findViewById(R.id.tv_code));
        toast("code sent", R.string.send_success);
        type(form, R.id.et_password, password);
        type(form, R.id.et_confirm, password);
        type(form, R.id.et_code, Server.code(phone));
        click(form.findViewById(R.id.bt_regist));
        toast("registered", R.string.regist_success);
    }

    /** Logs in on the Log in tab, and returns the screen that opens. */
    private Activity logIn(String phone, String password, Class<? extends Activity> then) throws Exception {
        LoginActivity screen = login();
        View form = page(screen, LoginFragment.class).getView();
        type(form, R.id.et_phone, phone);
        type(form, R.id.et_password, password);
        click(form.findViewById(R.id.bt_login));
        // The log-in screen finishes itself once signed in, and only then has started the next
        // screen.
        await("signed in", () -> screen.isFinishing());
        return next(screen, then);
    }

    @Test
    public void theGuideFetchesTheAppTokenThatTheServerThenTakes() throws Exception {
        firstStart();
        String first = prefs.getAppToken();
        // Registering sends a request with the first token.
        register("13900000001", "pass01");
        // Cleared so the next guide start fetches one again.
        prefs.setAppToken("");
        firstStart();
        assertTrue("a token of its own for each start", !first.equals(prefs.getAppToken()));
    }

    @Test
    public void twoUsersRegister_afterEmptyFieldsDifferentPasswordsAndAWrongCode() throws Exception {
        firstStart();
        LoginActivity screen = login();
        click(screen.findViewById(R.id.tv_register));
        View form = page(screen, RegistFragment.class).getView();
        // Requesting a code with the phone field empty gives the regist_enter toast.
        click(form.findViewById(R.id.tv_code));
        toast("no phone", R.string.regist_enter);
        type(form, R.id.et_phone, "13900000002");
        click(form.findViewById(R.id.tv_code));
        toast("code sent", R.string.send_success);
        // A code was sent, but password, confirmation and code are still empty.
        click(form.findViewById(R.id.bt_regist));
        toast("empty fields", R.string.enter);
        type(form, R.id.et_password, "pass02");
        // Confirmation differs from the password, with a valid code, so only the mismatch can
        // cause the toast.
        type(form, R.id.et_confirm, "pass03");
        type(form, R.id.et_code, Server.code("13900000002"));
        click(form.findViewById(R.id.bt_regist));
        toast("passwords differ", R.string.wrong_password);
        type(form, R.id.et_confirm, "pass02");
        // Picks whichever of "000000" and "111111" differs from the issued code, so the code is
        // wrong in every run.
        type(form, R.id.et_code, "000000".equals(Server.code("13900000002")) ? "111111" : "000000");
        click(form.findViewById(R.id.bt_regist));
        toast("wrong code", R.string.error1006);
        type(form, R.id.et_code, Server.code("13900000002"));
        // After the hide toggle the input class must still be TYPE_CLASS_TEXT, whatever the
        // variation bits.
        click(form.findViewById(R.id.iv_hide));
        assertEquals("the shown password is still text", InputType.TYPE_CLASS_TEXT,
                ((EditText) form.findViewById(R.id.et_password)).getInputType() & InputType.TYPE_MASK_CLASS);
        click(form.findViewById(R.id.bt_regist));
        toast("registered", R.string.regist_success);
        // A successful registration empties the phone field.
        assertEquals("the form is cleared", "", ((EditText) form.findViewById(R.id.et_phone)).getText().toString());

        // The helper registers on a new screen; the old form is then used to ask a code for that
        // phone again.
        register("13900000003", "pass03");
        type(form, R.id.et_phone, "13900000003");
        click(form.findViewById(R.id.tv_code));
        // A second code for a registered phone is refused with error1004.
        toast("a second account for one phone", R.string.error1004);
    }

    @Test
    public void logInWithPasswordAndWithWeChat_theNextScreenByTheSavedHeadsets() throws Exception {
        firstStart();
        register("13900000004", "pass04");
        LoginActivity screen = login();
        View form = page(screen, LoginFragment.class).getView();
        type(form, R.id.et_phone, "13900000004");
        // The registered password was pass04, so this log-in gets error1008.
        type(form, R.id.et_password, "pass05");
        click(form.findViewById(R.id.bt_login));
        toast("wrong password", R.string.error1008);
        // No headset is saved yet, so log-in leads to NoDeviceActivity.
        logIn("13900000004", "pass04", NoDeviceActivity.class);
        assertEquals("13900000004", prefs.getUserName());

        WeChat.install("Mei");
        // With one headset saved, the WeChat log-in below leads to MainActivity instead.
        new MybluetoothDevice(null, 2, "Lorvivik US1", "C9:5F:00:00:00:02").save();
        screen = login();
        click(page(screen, LoginFragment.class).getView().findViewById(R.id.iv_wechat));
        // The started intent is the request to WeChat; answering with false lets the log-in go
        // ahead.
        Intent request = shadowOf(screen).getNextStartedActivity();
        assertTrue("WeChat asked", WeChat.answer(request, false));
        Activity entry = next(screen, WXEntryActivity.class);
        await("signed in through WeChat", () -> entry.isFinishing());
        next(entry, MainActivity.class);
        assertEquals("Mei", prefs.getUserName());
        // An account made through WeChat keeps an empty password.
        assertEquals("no password for a WeChat account", "", prefs.getPassword());

        click(page(login(), LoginFragment.class).getView().findViewById(R.id.iv_wechat));
        // The intent is read through the earlier screen's shadow while the click was on a new
        // screen, so the test counts on started activities being recorded for the whole app.
        WeChat.answer(shadowOf(screen).getNextStartedActivity(), true);
        // Answering true makes the entry screen finish at once with the failure toast.
        Activity denied = next(screen, WXEntryActivity.class);
        assertTrue(denied.isFinishing());
        toast("declined in WeChat", R.string.Wechatlogin_failed);

        // A token the server does not know makes the WeChat log-in fail with error1002.
        prefs.setAppToken("a token of the server's last run");
        click(page(login(), LoginFragment.class).getView().findViewById(R.id.iv_wechat));
        WeChat.answer(shadowOf(screen).getNextStartedActivity(), false);
        Activity refused = next(screen, WXEntryActivity.class);
        await("refused", () -> refused.isFinishing());
        // The toast joins the WeChat failure text and the server's error text with ": ".
        assertEquals(refused.getString(R.string.Wechatlogin_failed) + ": " + refused.getString(R.string.error1002), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aForgottenPasswordIsResetWithACode() throws Exception {
        firstStart();
        register("13900000005", "pass05");
        LoginActivity screen = login();
        click(page(screen, LoginFragment.class).getView().findViewById(R.id.tv_forget));
        ForgetActivity forget = (ForgetActivity) next(screen, ForgetActivity.class);
        // An unregistered phone is refused when the code is requested.
        type(forget.getWindow().getDecorView(), R.id.et_phone, "13900000099");
        click(forget.findViewById(R.id.tv_code));
        toast("no such account", R.string.error1005);
        type(forget.getWindow().getDecorView(), R.id.et_phone, "13900000005");
        click(forget.findViewById(R.id.tv_code));
        toast("code sent", R.string.send_success);
        type(forget.getWindow().getDecorView(), R.id.et_code, Server.code("13900000005"));
        type(forget.getWindow().getDecorView(), R.id.et_password, "pass55");
        type(forget.getWindow().getDecorView(), R.id.et_confirm, "pass55");
        click(forget.findViewById(R.id.bt_forget));
        toast("reset", R.string.reset_success);
        // After the reset toast the screen closes, and the new password then works for log-in.
        await("closed", () -> forget.isFinishing());
        logIn("13900000005", "pass55", NoDeviceActivity.class);
    }

    @Test
    public void theUserScreenOpensFromMain_showsTheUser_andChangesThePassword() throws Exception {
        firstStart();
        register("13900000006", "pass06");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without a signed-in user the user icon opens LoginActivity.
        click(main.findViewById(R.id.iv_user));
        next(main, LoginActivity.class);
        logIn("13900000006", "pass06", NoDeviceActivity.class);
        // The same MainActivity now opens UserActivity, since the log-in has been saved.
        click(main.findViewById(R.id.iv_user));
        UserActivity user = (UserActivity) next(main, UserActivity.class);
        assertEquals("13900000006", ((android.widget.TextView) user.findViewById(R.id.tv_name)).getText().toString());

        click(user.findViewById(R.id.rl_modify));
        Activity change = next(user, ChangePasswordActivity.class);
        // A wrong old password is refused with error1012 and the screen stays open.
        type(change.getWindow().getDecorView(), R.id.et_old, "pass07");
        type(change.getWindow().getDecorView(), R.id.et_password, "pass66");
        type(change.getWindow().getDecorView(), R.id.et_confirm, "pass66");
        click(change.findViewById(R.id.bt_change));
        toast("wrong old password", R.string.error1012);
        type(change.getWindow().getDecorView(), R.id.et_old, "pass06");
        click(change.findViewById(R.id.bt_change));
        await("changed", () -> change.isFinishing());
        // The changed password is saved in the preferences too.
        assertEquals("pass66", prefs.getPassword());
        logIn("13900000006", "pass66", NoDeviceActivity.class);
    }

    @Test
    public void logOutOpensTheLoginScreen() throws Exception {
        firstStart();
        register("13900000007", "pass07");
        logIn("13900000007", "pass07", NoDeviceActivity.class);
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        click(user.findViewById(R.id.bt_logout));
        // Log-out asks first; the dialog's confirm button carries it out.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm));
        await("logged out", () -> user.isFinishing());
        next(user, LoginActivity.class);
        // The saved user name is cleared, so MainActivity sends the user icon to LoginActivity
        // again.
        assertEquals("", prefs.getUserName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.iv_user));
        next(main, LoginActivity.class);
    }

    @Test
    public void theScanTakesTheMacPrefixesFromTheServer() throws Exception {
        // The server's MAC list file; its content is kept and restored in the finally block so
        // later tests see the full list.
        java.io.File list = new java.io.File(Server.files, "UpLoader/apk/lorvivik.mac.txt");
        String both = new String(Files.readAllBytes(list.toPath()));
        try {
            // Only the prefix 4CBC remains, so only the headset at 4C:BC:00:00:00:01 may be
            // listed.
            Files.write(list.toPath(), "{\"data\":[{\"mac\":\"4CBC\"}]}".getBytes());
            BleActivity scan = Robolectric.buildActivity(BleActivity.class).setup().get();
            // The list is fetched in the background while the screen starts, so the test waits
            // before closing the dialog.
            Thread.sleep(500);   // the list on its way from the server
            click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok));
            ListView found = scan.findViewById(R.id.lv_ble);
            await("discovery", () -> {
                // Each poll lets the bluetooth shadows deliver found devices and end the
                // discovery.
                Headsets.onIdle();
                return found.getAdapter().getCount() > 0 && !android.bluetooth.BluetoothAdapter.getDefaultAdapter().isDiscovering();
            });
            // The headset at C9:5F:… was found by discovery but left out by the prefix list.
            assertEquals(1, found.getAdapter().getCount());
            assertEquals("only the UP4", "Lorvivik UP4", ((MybluetoothDevice) found.getAdapter().getItem(0)).getName());
        } finally {
            Files.write(list.toPath(), both.getBytes());
        }
    }
}
