package host;

import android.webkit.WebView;

import com.zentalia.lpvr.avslib.connection.ClientUtil;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's web engine for the app's WebViews (Robolectric's loads nothing): it fetches the page a
 * WebView was told to load, from the server the setting lorvivik.server names, fills its form's
 * fields and taps its buttons: a button's onclick calls the page bridge the app added, a form's
 * button posts the form, and where the answer sends the browser on, the app's WebViewClient is
 * asked first, as a WebView does.
 */
public class Browser {
    private static final Pattern BUTTON = Pattern.compile("<button([^>]*)>([^<]*)</button>"),
            INPUT = Pattern.compile("<input([^>]*)>"), FORM = Pattern.compile("<form[^>]*action=\"([^\"]*)\"");
    private static final OkHttpClient client = new OkHttpClient.Builder().followRedirects(false)
            .addInterceptor(ClientUtil.HOST_SETTING).build();
    private static final Map<WebView, String> pages = new java.util.WeakHashMap<>(), loaded = new java.util.WeakHashMap<>();
    private static final Map<WebView, Map<String, String>> fields = new java.util.WeakHashMap<>();

    /** The page the view shows, fetched when the app has told it to load another. */
    public static String page(WebView view) throws Exception {
        String url = shadowOf(view).getLastLoadedUrl();
        if (url != null && !url.equals(loaded.get(view))) {
            loaded.put(view, url);
            try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                pages.put(view, response.body().string());
            } catch (java.io.IOException e) {
                // a page that can't be loaded is reported to the app's WebViewClient, as a WebView does,
                // and is tried again when shown again
                pages.put(view, "");
                loaded.remove(view);
                if (shadowOf(view).getWebViewClient() != null) {
                    shadowOf(view).getWebViewClient().onReceivedError(view, android.webkit.WebViewClient.ERROR_HOST_LOOKUP, e.toString(), url);
                }
            }
            Map<String, String> form = new LinkedHashMap<>();
            for (Matcher input = INPUT.matcher(pages.get(view)); input.find(); ) {
                form.put(attribute(input.group(1), "name"), attribute(input.group(1), "value").replace("&quot;", "\"").replace("&amp;", "&"));
            }
            fields.put(view, form);
        }
        return pages.getOrDefault(view, "");
    }

    /** Types into the page's field of that name. */
    public static void fill(WebView view, String name, String value) throws Exception {
        page(view);
        fields.get(view).put(name, value);
    }

    /** Taps the page's button with that label; false when the page has none. */
    public static boolean tap(WebView view, String label) throws Exception {
        String page = page(view);
        for (Matcher button = BUTTON.matcher(page); button.find(); ) {
            if (!button.group(2).trim().equals(label)) continue;
            Matcher call = Pattern.compile("(\\w+)\\.(\\w+)\\('([^']*)'\\)").matcher(attribute(button.group(1), "onclick"));
            if (call.find()) {
                Object bridge = shadowOf(view).getJavascriptInterface(call.group(1));
                Method method = bridge.getClass().getMethod(call.group(2), String.class);
                method.invoke(bridge, call.group(3));
                return true;
            }
            Matcher form = FORM.matcher(page);
            if (!form.find()) return false;
            FormBody.Builder body = new FormBody.Builder();
            for (Map.Entry<String, String> field : fields.get(view).entrySet()) body.add(field.getKey(), field.getValue());
            body.add(attribute(button.group(1), "name"), attribute(button.group(1), "value"));
            String action = okhttp3.HttpUrl.parse(loaded.get(view)).resolve(form.group(1)).toString();
            try (Response response = client.newCall(new Request.Builder().url(action).post(body.build()).build()).execute()) {
                String next = response.header("Location");
                if (next != null && !shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, next)) view.loadUrl(next);
                if (next == null) pages.put(view, response.body().string());
            }
            return true;
        }
        return false;
    }

    private static String attribute(String attributes, String name) {
        Matcher value = Pattern.compile("\\b" + name + "=\"([^\"]*)\"").matcher(attributes);
        return value.find() ? value.group(1) : "";
    }
}
