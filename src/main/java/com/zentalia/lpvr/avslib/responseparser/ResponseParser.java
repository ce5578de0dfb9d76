/*
 * Turns JSON directives from the voice service into AvsItem objects and reads the multipart
 * framing around them. parseDirectiveJson builds an LPAVSDirective with Gson, and parseDirective
 * then picks an item class from the header namespace and name. For a remote "Play" directive,
 * resolveUrls fills the item's URL list. It does so either at once or on a pool thread that
 * downloads playlist files up to two levels deep, so the URLs can arrive after parseDirective has
 * returned. getBoundary, getContentId and isJsonContent read the multipart boundary, part ids and
 * part content types.
 */
package com.zentalia.lpvr.avslib.responseparser;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zentalia.lpvr.avslib.LPAVSPlayer;
import com.zentalia.lpvr.avslib.connection.ClientUtil;
import com.zentalia.lpvr.lpvrbean.LPAVSDirective;
import com.zentalia.lpvr.lpvrbean.interfaces.AvsItem;
import com.zentalia.lpvr.lpvrbean.interfaces.alerts.AvsDeleteAlertItem;
import com.zentalia.lpvr.lpvrbean.interfaces.alerts.AvsSetAlertItem;
import com.zentalia.lpvr.lpvrbean.interfaces.audioplayer.AvsPlayAudioItem;
import com.zentalia.lpvr.lpvrbean.interfaces.audioplayer.AvsPlayRemoteItem;
import com.zentalia.lpvr.lpvrbean.interfaces.comms.CommsDirective;
import com.zentalia.lpvr.lpvrbean.interfaces.donotdisturb.AvsSetDoNotDisturb;
import com.zentalia.lpvr.lpvrbean.interfaces.errors.AvsResponseException;
import com.zentalia.lpvr.lpvrbean.interfaces.navigation.AvsCancelNavigation;
import com.zentalia.lpvr.lpvrbean.interfaces.navigation.AvsSetDestination;
import com.zentalia.lpvr.lpvrbean.interfaces.notifications.AvsClearIndicator;
import com.zentalia.lpvr.lpvrbean.interfaces.notifications.AvsSetIndicator;
import com.zentalia.lpvr.lpvrbean.interfaces.playbackcontrol.AvsClearQueueItem;
import com.zentalia.lpvr.lpvrbean.interfaces.playbackcontrol.AvsStopItem;
import com.zentalia.lpvr.lpvrbean.interfaces.speaker.AvsAdjustVolumeItem;
import com.zentalia.lpvr.lpvrbean.interfaces.speaker.AvsSetMuteItem;
import com.zentalia.lpvr.lpvrbean.interfaces.speaker.AvsSetVolumeItem;
import com.zentalia.lpvr.lpvrbean.interfaces.speechrecognizer.AvsExpectSpeechItem;
import com.zentalia.lpvr.lpvrbean.interfaces.speechrecognizer.AvsStopCaptureItem;
import com.zentalia.lpvr.lpvrbean.interfaces.speechsynthesizer.AvsSpeakItem;
import com.zentalia.lpvr.lpvrbean.interfaces.system.AvsReportSoftwareInfoItem;
import com.zentalia.lpvr.lpvrbean.interfaces.system.AvsResetUserInactivityItem;
import com.zentalia.lpvr.lpvrbean.interfaces.system.AvsSetEndpointItem;
import com.zentalia.lpvr.utils.ThreadPoolUtil;
import com.zentalia.lpvrlog.PrintLogsUtil;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSource;

/**
 * Parses the responses and produces objects for the next step.
 */

public class ResponseParser {
    /**
     * Captures the shortest text between a '<' and the next '>', so group 1 of "<abc>" is "abc".
     */
    public static final Pattern angleBracketPattern = Pattern.compile("<(.*?)>");

    /**
     * Returns null when the header or payload is missing or the name is unknown. The namespace
     * test runs before the name switch and ignores case, so any name in "SipUserAgent" becomes a
     * CommsDirective. The switch itself is case-sensitive, and getName() must not be null because
     * switching on a null String throws NullPointerException.
     */
    public static AvsItem parseDirective(@NonNull LPAVSDirective directive, LPAVSPlayer player) {
        AvsItem item = null;

        if (directive.getHeader() == null || directive.getPayload() == null) {
            return null;
        }
        LPAVSDirective.Payload payload = directive.getPayload();
        if ("SipUserAgent".equalsIgnoreCase(directive.getHeader().getNamespace())) {
            return new CommsDirective(payload.getToken(), directive.getHeader(), payload);
        }
        switch (directive.getHeader().getName()) {

            case "Speak":
                String cid = payload.getUrl();
                item = new AvsSpeakItem(payload.getToken(), cid);
                break;

            case "Play":
                String url = payload.getAudioItem().getStream().getUrl();

                LPAVSDirective.ProgressReport report = payload.getAudioItem().getStream().getProgressReport();
                // A stream without a progress report gets a delay and interval of 0.
                long delay = report == null ? 0 : report.getProgressReportDelayInMilliseconds();
                long interval = report == null ? 0 : report.getProgressReportIntervalInMilliseconds();
                //处理本地播音
                if (url.startsWith("cid:")) {
                    // URLs starting with "cid:" return here as an AvsPlayAudioItem that keeps the
                    // URL as given, so they never go through resolveUrls.
                    return new AvsPlayAudioItem(player, payload.getToken(), payload.getAudioItem().getStream().getExpectedPreviousToken(),
                            payload.getAudioItem().getStream().getOffsetInMilliseconds(), delay,
                            interval, payload.getPlayBehavior(), url);
                }

                //  url 需要处理
                AvsPlayRemoteItem re = new AvsPlayRemoteItem(player, payload.getToken(), payload.getAudioItem().getStream().getExpectedPreviousToken(),
                        payload.getAudioItem().getStream().getOffsetInMilliseconds(), delay,
                        interval, payload.getPlayBehavior());
                // 获取音乐URL
                if(!"REPLACE_ALL".equalsIgnoreCase(re.getPlayBehavior())||!player.isResumeMusic(re)) {
                    // Resolution is skipped only when the behavior is REPLACE_ALL (any case) and
                    // the player reports it is resuming this item. In that case this method sets
                    // no URLs on the item. For example, "ENQUEUE" always resolves, while
                    // "replace_all" with isResumeMusic true does not.
                    resolveUrls(url, re, player);
                }
                item = re;
                break;

            case "StopCapture":
                // Unlike the other items, this one also carries the dialog request id from the
                // header.
                item = new AvsStopCaptureItem(payload.getToken(), directive.getHeader().getDialogRequestId());
                break;

            case "Stop":
                item = new AvsStopItem(payload.getToken());
                break;

            case "SetAlert":
                AvsSetAlertItem setAlertItem = new AvsSetAlertItem(payload.getToken(), payload.getType(),
                        payload.getScheduledTime(),
                        payload.getBackgroundAlertAsset(),
                        payload.getAssets(),
                        payload.getAssetPlayOrder(),
                        payload.getLoopCount(), payload.getLoopPauseInMilliSeconds());
                item = setAlertItem;
                break;

            case "DeleteAlert":
                item = new AvsDeleteAlertItem(payload.getToken());
                break;

            case "SetMute":
                item = new AvsSetMuteItem(payload.getToken(), payload.isMute());
                break;

            case "SetVolume":
                item = new AvsSetVolumeItem(payload.getToken(), payload.getVolume());
                break;

            case "AdjustVolume":
                item = new AvsAdjustVolumeItem(payload.getToken(), payload.getVolume());
                break;

            case "ExpectSpeech":
                item = new AvsExpectSpeechItem(payload.getToken(), payload.getTimeoutInMilliseconds(),
                        payload.getInitiator());
                break;
            case "SetEndpoint":
                item = new AvsSetEndpointItem(payload.getToken(), payload.getEndpoint());
                break;
            case "ClearQueue":
                // The play behavior comes before the token here, the reverse of the Play items.
                item = new AvsClearQueueItem(payload.getPlayBehavior(), payload.getToken());
                break;

            case "ResetUserInactivity":
                item = new AvsResetUserInactivityItem(payload.getToken());
                break;

            case "Exception":
                // Gets the whole directive rather than the payload, so it can read the header too.
                item = new AvsResponseException(directive);
                break;
            case "SetIndicator":
                // The payload's asset must be present, since both its id and URL are read from it.
                item = new AvsSetIndicator(payload.getToken(), payload.isPersistVisualIndicator(),
                        payload.isPlayAudioIndicator(), payload.getAsset().getAssetId(),
                        payload.getAsset().getUrl());
                break;

            case "ClearIndicator":
                item = new AvsClearIndicator(payload.getToken());
                break;

            case "SetDestination":
                item = new AvsSetDestination(payload.getToken(), payload.getDestination());
                break;
            case "CancelNavigation":
                item = new AvsCancelNavigation(payload.getToken());
                break;
            case "ReportSoftwareInfo":
                item = new AvsReportSoftwareInfoItem(payload.getToken());
                break;
            case "SetDoNotDisturb":
                item = new AvsSetDoNotDisturb(payload.getToken(), payload.isEnabled());
                break;
            default:
                item = null;
                // Unknown names are logged and fall through to return null.
                PrintLogsUtil.e("ResponseParser", "ResponseParset : Unknown type found");
                break;
        }

        return item;
    }

    /**
     * @param url    首个地址
     * @param item   播放项
     * @param player 播放器
     */
    private static void resolveUrls(final String url, final AvsPlayRemoteItem item, LPAVSPlayer player) {
        // The list is filled by this thread or by the pool thread, and it is handed to the item
        // once, through setUrls.
        final List<String> udrList = new ArrayList<>();
        //处理url
        if (!TextUtils.isEmpty(url) && (url.contains(".ashx") || url.endsWith(".m3u") || url.contains(".m3u?") || url.contains(".pls"))) {
            // URLs that contain ".ashx", ".pls" or ".m3u?", or end with ".m3u", are treated as
            // playlists and fetched off the calling thread. Any other URL, including an empty or
            // null one, is set at once as a one-element list.
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    Response response = null;
                    try {
                        Request request = new Request.Builder().url(url).get().build();
                        // A blocking execute on the long-timeout client, which is acceptable only
                        // because this runs on a pool thread.
                        response = ClientUtil.getInstance().getLongTimeoutClient().newCall(request).execute();
                        if (response.isSuccessful()) {
                            BufferedSource source = response.body().source();
                            while (!source.exhausted()) {
                                String datas = source.readUtf8Line();
                                PrintLogsUtil.i("ResponseParser", "第一层url = " + datas);
                                if (!TextUtils.isEmpty(datas)&&(datas.contains("http://")||datas.contains("https://"))){
                                    String url = datas.substring(datas.indexOf("http"));
                                    // A line that is itself a playlist is fetched once more. Its
                                    // URL lines are added without another playlist check, so
                                    // nesting stops at two levels.
                                    if (url.contains(".ashx") || url.endsWith(".m3u") || url.contains(".m3u?") || url.contains(".pls")) {
                                        Request request1 = new Request.Builder().url( url).get().build();
                                        Response response1 = ClientUtil.getInstance().getLongTimeoutClient().newCall(request1).execute();
                                        try {
                                            if (response1.isSuccessful()) {
                                                BufferedSource source1 = response1.body().source();
                                                while (!source1.exhausted()) {
                                                    String datas1 = source1.readUtf8Line();
                                                    PrintLogsUtil.i("ResponseParser", "第二层url = " + datas1);
                                                    if (!TextUtils.isEmpty(datas1)&&(datas1.contains("http://")||datas1.contains("https://"))){
                                                        String url1 = datas1.substring(datas1.indexOf("http"));
                                                        udrList.add(url1);
                                                    }
                                                }
                                            }
                                        } finally {
                                            // Closes the inner response even when reading its body
                                            // throws.
                                            response1.close();
                                        }
                                    } else {
                                        udrList.add(url);
                                    }
                                }
                            }
                        } else {
                            ResponseBody body = response.body();
                            // A failed first request only logs its body, and the list stays empty.
                            PrintLogsUtil.e("ResponseParser", "url list error = " + (body != null ? body.string() : "body is null"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure ends the scan, but URLs already collected are kept and still
                        // passed to the item.
                        PrintLogsUtil.e("ResponseParser", "parseDirective error = " + e.getMessage());
                    } finally {
                        if (response != null) {
                            response.close();
                        }
                    }
                    // Runs after success and after failure alike, so the item always receives a
                    // list, which may be empty.
                    item.setUrls(udrList);
                }
            };
            // parseDirective returns before this task finishes, so the item's URLs are filled in
            // later.
            ThreadPoolUtil.getInstance().getCachedThread().execute(runnable);
        } else {
            udrList.add(url);
            item.setUrls(udrList);
        }
    }

    /**
     * Takes the text after "boundary=" up to the next ';'. For "multipart/related;
     * boundary=abc123; type=application/json" it returns "abc123". A missing header, or a boundary
     * with no ';' after it, gives "".
     */
    public static String getBoundary(Response response) {
        String contentType = response.headers().get("content-type");
        if (contentType != null) {
            Pattern pattern = Pattern.compile("boundary=(.*?);");
            Matcher matcher = pattern.matcher(contentType);
            if (matcher.find()) {
                return matcher.group(1);
            }
        }
        return "";
    }

    /**
     * Returns null for null or empty input. The text is parsed first as a wrapper object, and if
     * that has no directive, the same text is parsed again as a bare LPAVSDirective.
     */
    public static LPAVSDirective parseDirectiveJson(String responseBody) {
        if (TextUtils.isEmpty(responseBody)) {
            return null;
        }
        Gson gson = new Gson();
        LPAVSDirective.DirectiveWrapper directiveWrapper = gson.fromJson(responseBody, LPAVSDirective.DirectiveWrapper.class);
        if (directiveWrapper.getDirective() == null) {
            return gson.fromJson(responseBody, LPAVSDirective.class);
        }
        return directiveWrapper.getDirective();
    }

    /**
     * Scans lines for the first one starting with "Content-ID:" (case-sensitive). It drops those
     * 11 characters and trims, so "Content-ID: <abc>" gives "<abc>" with the brackets kept. It
     * returns null when no such line exists.
     */
    public static String getContentId(String content) {
        String contentId = null;
        BufferedReader bufReader = new BufferedReader(new StringReader(content));
        String line = "";
        try {
            while ((line = bufReader.readLine()) != null) {
                if (line.startsWith("Content-ID:")) {
                    contentId = line.substring(11).trim();
                    break;
                }
            }
        } catch (Throwable throwable) {
            // Rethrows any reader failure unchanged, even a checked IOException, without declaring
            // it.
            throw sneakyThrow(throwable);
        }
        return contentId;
    }

    public static boolean isJsonContent(String line) {
        // A plain case-sensitive substring test, so "Content-Type: application/json;
        // charset=UTF-8" matches.
        if (line.contains("application/json")) {
            return true;
        } else {
            return false;
        }
    }

    // Rethrows the original throwable without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the checked throwable passes through unwrapped.
        // The RuntimeException return type only lets callers write "throw", and the method never
        // actually returns.
        throw (T) thrown;
    }
}
