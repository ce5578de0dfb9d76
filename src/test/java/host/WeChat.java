package host;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.zentalia.lpvr.avslib.connection.ClientUtil;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's WeChat app, signed in as one WeChat user: installed as WeChat is (the SDK checks its
 * signature), it takes the app's sign-in request and answers it as WeChat does, through the SDK's
 * own channel to the app's WXEntryActivity, with an auth code from the sign-in service of the
 * stand-in server (the setting lorvivik.server).
 */
public class WeChat {
    public static final String PACKAGE = "com.tencent.mm";
    private static String user = "";

    /** Installs WeChat signed in as that user; an empty name leaves it uninstalled. */
    public static void install(String signedIn) throws Exception {
        user = signedIn;
        if (user.isEmpty()) return;
        java.lang.reflect.Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.signatures = new Signature[]{new Signature((String) signature.get(null))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Answers an intent the app sent to WeChat, if it is a sign-in request: the user agrees, or
     * declines when denied is set. False for any other intent.
     */
    public static boolean answer(Intent intent, boolean denied) throws IOException {
        if (intent == null || intent.getComponent() == null || !PACKAGE.equals(intent.getComponent().getPackageName())
                || intent.getExtras() == null || intent.getIntExtra("_wxapi_command_type", 0) != 1) {
            return false;
        }
        SendAuth.Req request = new SendAuth.Req(intent.getExtras());
        SendAuth.Resp response = new SendAuth.Resp();
        response.state = request.state;
        response.errCode = denied ? BaseResp.ErrCode.ERR_AUTH_DENIED : BaseResp.ErrCode.ERR_OK;
        if (!denied) {
            URL authorize = new URL(System.getProperty(ClientUtil.SERVER) + "/wechat/authorize?user=" + URLEncoder.encode(user, "UTF-8"));
            try (InputStream in = authorize.openStream()) {
                response.code = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        Bundle bundle = new Bundle();
        response.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = intent.getStringExtra("_mmessage_appPackage");
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        Context weChat = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return PACKAGE;
            }
        };
        return MMessageActV2.send(weChat, args);
    }
}
