/*
 * Posts one queued event as a multipart "metadata" JSON part with a bearer token, and tells the
 * caller whether to send the same event again. Before sending, sendEvent drops playback events for
 * a stream that is already over, using stopped and lastToken, which persist across calls on this
 * object. A successful response is handed to systemHandler as a multipart stream. A failure is
 * logged, and an UNAUTHORIZED_REQUEST_EXCEPTION code logs the account out. Only
 * PlaybackNearlyFinished is ever retried. cancelSend is not synchronized, so it can abort that
 * in-flight call while sendEvent holds the lock.
 */
package com.zentalia.lpvr.avslib.connection;

import android.text.TextUtils;

import com.zentalia.lpvr.avslib.AndroidSystemHandler;
import com.zentalia.lpvr.avslib.LPAVSManager;
import com.zentalia.lpvr.avslib.responseparser.ResponseParser;
import com.zentalia.lpvr.lpvrbean.EventQueueEntity;
import com.zentalia.lpvr.lpvrbean.interfaces.AvsExceptionMessage;
import com.zentalia.lpvr.utils.GsonCore;
import com.zentalia.lpvrlog.PrintLogsUtil;

import java.io.IOException;
import java.net.SocketException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class GenericSendEvent {
    private LPAVSManager manager;
    private Call call;
    /**
     * True after a PlaybackStopped and until the next PlaybackStarted.
     */
    private boolean stopped;
    /**
     * Token of the last stream seen finishing or stopping, used to spot repeats for the same
     * stream.
     */
    private String lastToken;
    private AndroidSystemHandler systemHandler;
    private String[]   playbackEventNames = new String[]{ "PlaybackStarted","ProgressReportDelayElapsed","ProgressReportIntervalElapsed","PlaybackNearlyFinished","PlaybackFinished","PlaybackStopped"};
    /**
     * Failures counted across consecutive PlaybackNearlyFinished attempts; see shouldRetry.
     */
    private int retryCount;
    /**
     * Set fresh on every sendEvent call, so cancelSend only acts while a qualifying request is the
     * current one.
     */
    private boolean     cancelAllowed;

    public GenericSendEvent(LPAVSManager manager, AndroidSystemHandler systemHandler) {
        this.manager = manager;
        this.systemHandler = systemHandler;
    }

    public synchronized boolean sendEvent(String url, String accessToken, EventQueueEntity eventEntity) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(accessToken)) {
            return false;
        }
        if (eventEntity == null || TextUtils.isEmpty(eventEntity.getEvent()) || manager == null || systemHandler == null) {
            return false;
        }
        // Skip playback events that belong to a stream which was already stopped or finished
        if ("PlaybackStarted".equalsIgnoreCase(eventEntity.getHeadName())) {
            // A new stream starts, so earlier stop state no longer blocks events. lastToken is
            // cleared only when this start reuses the remembered token.
            stopped = false;
            if (!TextUtils.isEmpty(lastToken) && TextUtils.equals(lastToken, eventEntity.getToken())) {
                lastToken = "";
            }
        } else if ("PlaybackFinished".equalsIgnoreCase(eventEntity.getHeadName())) {
            // For example, after Stopped(A) comes Finished(A): stopped is true, so Finished is
            // dropped, but lastToken is still updated.
            lastToken = eventEntity.getToken();
            if (stopped) {
                return false;
            }
        } else if ("PlaybackStopped".equalsIgnoreCase(eventEntity.getHeadName())) {
            // For example, after Finished(A) comes Stopped(A): lastToken equals A, so the Stop is
            // dropped, yet stopped is still set.
            stopped = true;
            if (!TextUtils.isEmpty(lastToken) && TextUtils.equals(lastToken, eventEntity.getToken())) {
                return false;
            } else {
                lastToken = eventEntity.getToken();
            }
        } else if ("ProgressReportDelayElapsed".equalsIgnoreCase(eventEntity.getHeadName()) || "ProgressReportIntervalElapsed".equalsIgnoreCase(eventEntity.getHeadName()) || "PlaybackFailed".equalsIgnoreCase(eventEntity.getHeadName()) || "PlaybackNearlyFinished".equalsIgnoreCase(eventEntity.getHeadName())) {
            // Tokens are compared here without regard to case, while the branches above use exact
            // comparison.
            if (stopped && eventEntity.getToken().equalsIgnoreCase(lastToken)) {
                return false;
            }
        }
        // Resetting only for other events lets repeated PlaybackNearlyFinished attempts accumulate
        // toward the retry limit.
        if(!"PlaybackNearlyFinished".equalsIgnoreCase(eventEntity.getHeadName())){
            retryCount=0;
        }
        // Only a messaging PlaybackNearlyFinished request may be cancelled via cancelSend()
        cancelAllowed="PlaybackNearlyFinished".equalsIgnoreCase(eventEntity.getHeadName())
                && !TextUtils.isDigitsOnly(eventEntity.getToken()) && eventEntity.getToken().contains("Application:Communications:Messaging");

        ResponseBody body = null;
        try {
            PrintLogsUtil.i("GenericSendEvent", "jsondata :::: event : " + eventEntity.getEvent());
            if (manager.getAVSCertLogListener() != null) {
                manager.getAVSCertLogListener().onStartSendEvent(eventEntity.getHeadName(), System.currentTimeMillis(), eventEntity.getOffset());
            }

            // Blocks until a response arrives or the 20-second call timeout set in executeRequest
            // fires.
            Response response = executeRequest(url, accessToken, eventEntity.getEvent());
            body = response.body();
            // This exit returns false, so the caller does not resend, and the event callback is
            // not invoked.
            if (body == null) {
                logSendError(eventEntity, " error : response body null...");
                return false;
            }

            if (eventEntity.getCallback() != null) {
                // Runs for any response that has a body, error codes included, so success(code)
                // means a reply arrived, not that the request was accepted.
                eventEntity.getCallback().success(response.code());
            }

            if (response.isSuccessful()) {
                systemHandler.handleMultipartResponse(body, ResponseParser.getBoundary(response));
                PrintLogsUtil.i("GenericSendEvent", "sendevent : " + eventEntity.getHeadName() + " success : " + response.code());
            } else {
                // Reads the whole error body as text. The finally block still closes it.
                String errorMessage = body.string();
                logSendError(eventEntity, " error : " + response.code() + errorMessage);
                AvsExceptionMessage avsExceptionMessage = GsonCore.fromJson(errorMessage, AvsExceptionMessage.class);
                if (avsExceptionMessage != null && avsExceptionMessage.getPayload() != null && !TextUtils.isEmpty(avsExceptionMessage.getPayload().getCode())) {
                    if (avsExceptionMessage.getPayload().getCode().equalsIgnoreCase("UNAUTHORIZED_REQUEST_EXCEPTION")) {
                        manager.getAccount().logOut();
                    }
                }

                // A return inside try still runs finally, so the body is closed and the completion
                // listener is notified.
                return shouldRetry(eventEntity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            logSendError(eventEntity, " error catch exception   " +e.toString());

            if (eventEntity.getCallback() != null) {
                eventEntity.getCallback().failure();
            }

            if (e instanceof SocketException) {
                // A socket-level failure also shuts down the manager's downchannel thread.
                manager.closeDownchannelThread();
            }

            return shouldRetry(eventEntity);
        } finally {
            if (body != null) {
                body.close();
            }
            PrintLogsUtil.i("GenericSendEvent", "sendevent : " + eventEntity.getHeadName() + " complete");
            if (manager.getAVSCertLogListener() != null) {
                manager.getAVSCertLogListener().onSendEventComplete(eventEntity.getHeadName(), System.currentTimeMillis(), eventEntity.getOffset());
            }
        }
        // Reached after a successful response. False here means "do not resend", not failure.
        return false;
    }

    private void logSendError(EventQueueEntity eventEntity, String error) {
        PrintLogsUtil.i("GenericSendEvent", "sendevent : " + eventEntity.getHeadName() + error);
        // Every error is logged, but only events named in playbackEventNames reach the listener's
        // onError.
        if (manager.getAVSCertLogListener() != null && isPlaybackEvent(eventEntity)) {
            manager.getAVSCertLogListener().onError("sendevent : " + eventEntity.getHeadName() + error);
        }
    }
    private boolean isPlaybackEvent(EventQueueEntity eventQueueEntity) {
        if (eventQueueEntity == null) {
            return false;
        }

        for (String item : playbackEventNames) {
            // Exact, case-sensitive match. PlaybackFailed is not in the list.
            if (TextUtils.equals(item, eventQueueEntity.getHeadName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Trace for a PlaybackNearlyFinished event: failures 1, 2 and 3 return true, and failure 4
     * pushes retryCount to 4, resets it to 0 and returns false. That allows at most four sends
     * when the caller resends on true. Every other event returns false on its first failure.
     */
    private boolean shouldRetry(EventQueueEntity eventEntity) {
        if (!"PlaybackNearlyFinished".equalsIgnoreCase(eventEntity.getHeadName())) {
            return false;
        }
        retryCount++;

        if (retryCount > 3) {
            retryCount = 0;

            return false;
        }

        return true;
    }

    public void cancelSend() {
        if (cancelAllowed) {
            if (call != null && call.isExecuted() && !call.isCanceled()) {
                // Setting 3 makes the resulting failure count 4 in shouldRetry, so the cancelled
                // event is not retried.
                retryCount = 3;
                call.cancel();
            }
        }
    }

    private Response executeRequest(String url, String accessToken, String event) throws IOException {
        // A per-call client is derived from the shared one to add a 20-second overall timeout. The
        // call is kept in a field so cancelSend can reach it from another thread.
        call = ClientUtil.getInstance().getStandardClient().newBuilder().callTimeout(20, TimeUnit.SECONDS).build().newCall(new Request.Builder().url(url).addHeader("Authorization", "Bearer " + accessToken).post(new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("metadata", "metadata", RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), event)).build()).build());

        return call.execute();
    }
}
