/*
 * Uploads one speech request as a multipart POST with a JSON event part and a streamed "audio"
 * part, and returns nothing, so all results come through side effects on the manager, its
 * listeners and systemHandler. The event JSON is built from the dialogId and requestId passed to
 * sendAudio and the initiator last given to setInitiator, which persists across calls. A
 * successful response other than 204 is parsed as multipart by systemHandler. An unauthorized code
 * logs out and plays a no-login prompt. An unknown host stops device recording and plays a
 * lost-connection prompt. A socket failure closes the downchannel.
 */
package com.zentalia.lpvr.avslib.connection;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zentalia.lpvr.avslib.AndroidSystemHandler;
import com.zentalia.lpvr.avslib.LPAVSManager;
import com.zentalia.lpvr.avslib.requestbody.DataRequestBody;
import com.zentalia.lpvr.avslib.responseparser.ResponseParser;
import com.zentalia.lpvr.lpvrbean.event.LPAVSEvent;
import com.zentalia.lpvr.lpvrbean.interfaces.AvsExceptionMessage;
import com.zentalia.lpvr.lpvrbean.interfaces.context.Initiator;
import com.zentalia.lpvr.utils.GsonCore;
import com.zentalia.lpvrlog.PrintLogsUtil;

import java.io.IOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class SpeechSendAudio {
    private LPAVSManager manager;
    private AndroidSystemHandler systemHandler;
    private Call call;
    private Initiator initiator;
    private String dialogId;
    private String requestId;

    public SpeechSendAudio(LPAVSManager manager, AndroidSystemHandler systemHandler) {
        this.manager = manager;
        this.systemHandler = systemHandler;
    }

    public void sendAudio(String url, String accessToken, String event, @NonNull DataRequestBody body, String dialogId, String requestId) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(accessToken) || manager == null || systemHandler == null) {
            return;
        }

        // Stored in fields because buildEventJson reads them rather than taking them as arguments.
        this.dialogId = dialogId;
        this.requestId = requestId;

        ResponseBody responseBody = null;
        try {
            PrintLogsUtil.i("SpeechSendAudio", "SpeechSendAudio : audioRequest         start");
            if (manager.getAVSDebugListener() != null) {
                manager.getAVSDebugListener().start();
            }

            if (manager.getAVSCertLogListener() != null) {
                manager.getAVSCertLogListener().onStartAudioRequest(System.currentTimeMillis());
            }

            // The event is built before the player is told a request is starting and before the
            // request is sent.
            String speechEvent = buildEventJson(event);

            if (manager.getPlayer() != null) {
                manager.getPlayer().startAudioRequest();
            }
            // Blocks while the audio body streams and until a response arrives or 60 seconds pass.
            final Response response = executeRequest(url, accessToken, speechEvent, body);
            responseBody = response.body();
            if (responseBody == null) {
                logSendError("SpeechSendAudio : audioRequest         error : response body null...");
                return;
            }

            if (response.isSuccessful()) {
                // 204 counts as successful in OkHttp but carries no content to parse, so it is
                // only logged as an error.
                if (response.code() == 204) {
                    logSendError("SpeechSendAudio audioRequest error code = 204, message = " + responseBody.string());
                } else {
                    PrintLogsUtil.i("SpeechSendAudio", "SpeechSendAudio : audioRequest         success : " + response.code());
                    systemHandler.handleMultipartResponse(responseBody, ResponseParser.getBoundary(response));
                }
            } else {
                String errorMessage = responseBody.string();
                logSendError("SpeechSendAudio : audioRequest         error : " + response.code() + errorMessage);
                AvsExceptionMessage avsExceptionMessage = GsonCore.fromJson(errorMessage, AvsExceptionMessage.class);
                if (avsExceptionMessage != null && avsExceptionMessage.getPayload() != null && !TextUtils.isEmpty(avsExceptionMessage.getPayload().getCode())) {
                    if (avsExceptionMessage.getPayload().getCode().equalsIgnoreCase("UNAUTHORIZED_REQUEST_EXCEPTION")) {
                        manager.getAccount().logOut();
                        // Both the logout and the prompt happen only for this exact code, compared
                        // without regard to case.
                        manager.playNoLogin();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            logSendError("SpeechSendAudio : audioRequest         catch exception   " + e.toString());
            // A failed host-name lookup means there is no network path, so recording is stopped
            // and the user is told.
            if (e instanceof UnknownHostException) {
                manager.sendStopDeviceRecordData();
                manager.playLostConnect();

            }
            // The check is on the exception type alone. Any socket failure also closes the
            // downchannel thread.
            if (!TextUtils.isEmpty(e.toString()) && e instanceof SocketException) {
                manager.closeDownchannelThread();
            }
        } finally {
            if (responseBody != null) {
                responseBody.close();
            }
        }
    }

    public void cancelSend() {
        // Unlike GenericSendEvent, any in-flight upload can be cancelled. call stays null until
        // the first request, so an early cancel does nothing.
        if (call != null && call.isExecuted() && !call.isCanceled()) {
            call.cancel();
        }
    }

    private void logSendError(String error) {
        PrintLogsUtil.e("SpeechSendAudio", error);
        if (manager.getAVSCertLogListener() != null) {
            manager.getAVSCertLogListener().onError("send audio error = " + error);
        }
    }

    private Response executeRequest(String url, String accessToken, String event, DataRequestBody body) throws IOException {
        // The overall call timeout is 60,000 ms, that is 60 seconds. The audio part is sent with
        // file name "speech.wav" and the given body as content.
        call = ClientUtil.getInstance().getStandardClient().newBuilder().callTimeout(60000, TimeUnit.MILLISECONDS).build().newCall(new Request.Builder().url(url).addHeader("Authorization", "Bearer " + accessToken).post(new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("metadata", "metadata", RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), event)).addFormDataPart("audio", "speech.wav", body).build()).build());

        return call.execute();
    }

    /**
     * Kept until replaced, so the same initiator goes into every later request.
     */
    public void setInitiator(Initiator initiator) {
        this.initiator = initiator;
    }

    private String buildEventJson(String eventJson) {
        if (manager.getPlayer() != null) {
            // The player's state is updated first so the event's context reflects it. The event is
            // then built twice with the same arguments, once for the log line and once as the
            // returned value.
            manager.getPlayer().updateState();
        }
        PrintLogsUtil.i("SpeechSendAudio", "SpeechSendEvent : jsondata : " + LPAVSEvent.getSpeechRecognizerEvent(eventJson, dialogId, requestId, initiator));
        return LPAVSEvent.getSpeechRecognizerEvent(eventJson, dialogId, requestId, initiator);
    }
}
