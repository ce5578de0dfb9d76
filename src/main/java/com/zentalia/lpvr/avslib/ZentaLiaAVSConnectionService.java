/*
 * Keeps one long-lived streaming GET to the directives URL open while the network and account
 * allow it, hands its multipart body to the system handler, and reopens it whenever it ends. A
 * network callback registered in onCreate calls openDownChannel when a network appears, and the
 * loop body runs on the downchannel thread, with loopRunning guarded by the service monitor so
 * only one loop exists. Once the stream opens, a synchronize-state event is queued. Its 2xx
 * success arms a 50-minute keep-alive cancel and an immediate ping, and each ping reschedules
 * itself or cancels the stream. Each stream end clears online state and pending handler messages,
 * reports offline, evicts pooled connections, sleeps, then calls openDownChannel again.
 */
package com.zentalia.lpvr.avslib;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zentalia.lpvr.avslib.connection.ClientUtil;
import com.zentalia.lpvr.avslib.responseparser.ResponseParser;
import com.zentalia.lpvr.lpvrbean.event.LPAVSEvent;
import com.zentalia.lpvr.lpvrbean.interfaces.AvsExceptionMessage;
import com.zentalia.lpvr.lpvrcallback.AvsSendEventCallback;
import com.zentalia.lpvr.utils.GsonCore;
import com.zentalia.lpvr.utils.ThreadPoolUtil;
import com.zentalia.lpvrlog.PrintLogsUtil;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ZentaLiaAVSConnectionService extends Service {

    /**
     * Handler message code whose delivery cancels the current downchannel call, ending the stream
     * so the loop reconnects with a fresh request.
     */
    private static final int CONNECTION_KEEP_ALIVE = 80;
    /**
     * Handler message code whose delivery runs sendHeartbeat on the main thread.
     */
    private static final int HANDLER_CONN_HEART_BEAT = 196;

    private final IBinder binder = new DownchannelBinder();
    /**
     * Read once in onCreate; the loop proceeds only while this is non-null and getState() returns
     * 0.
     */
    private LPAlexaAccount account;
    private boolean active;
    private boolean isForeground;
    /**
     * networkAvailable is written by the network callback thread and read on the downchannel
     * thread. online is true only between a matching sync-state success and the end of that
     * stream, and it gates heartbeats.
     */
    private volatile boolean networkAvailable, online;
    /**
     * The stream currently in flight, published before execute so other threads can cancel it. Its
     * identity is compared in the sync callback so a late callback from an older stream is
     * ignored.
     */
    private volatile Call downChannelCall;
    private volatile boolean destroyed;
    /**
     * Guarded by this service's monitor; true from the moment a loop task is queued until the loop
     * stops or re-queues itself.
     */
    private boolean loopRunning;
    private ConnectivityManager.NetworkCallback networkCallback;
    private ConnectivityManager connectivityManager;
    private NotificationManager notificationManager;
    private DownChannelStateChangeListener stateListener;
    private AndroidSystemHandler systemHandler;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * onOffline is called from the downchannel worker at every stream end; onOnline is called from
     * the sync-event success callback.
     */
    public void setStateListener(DownChannelStateChangeListener stateListener) {
        this.stateListener = stateListener;

    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The handler and account are set before registering the callback, because onAvailable may
        // immediately start the loop, which reads both.
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        systemHandler=new AndroidSystemHandler(getAvsManager());

        account=getAvsManager().getAccount();
        registerNetworkCallback();
    }

    private LPAVSManager getAvsManager(){
      return   LPAVSManager.getInstance(this);
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Set before cancelling so the reconnect queued by the loop's finally block sees it and
        // stops instead of opening a new stream.
        destroyed = true;
        if (connectivityManager != null && networkCallback != null) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
        }
        stopForegroundNotification();
        cancelDownChannelCall();
    }

    private void stopForegroundNotification() {
        // Only acts when the foreground flag is set, so repeated calls do nothing.
        if (isForeground) {
            isForeground = false;
            notificationManager.cancelAll();
            stopForeground(true);
        }
    }

    private void registerNetworkCallback() {
        if (connectivityManager != null) {
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);

                    networkAvailable = true;
                    PrintLogsUtil.e("ZentaLiaAVSConnection", "网络可用..." + isNetworkConnected());
                    // No-op if a loop is already running, so repeated availability events do not
                    // stack connections.
                    openDownChannel();
                    getAvsManager().sendServiceState();
                    notifyNetworkChange();
                }

                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                    networkAvailable = false;
                    PrintLogsUtil.e("ZentaLiaAVSConnection", "网络不可用..." + isNetworkConnected());
                    getAvsManager().sendServiceState();
                    notifyNetworkChange();
                }
            };
            // Uses a request built with default settings; the callback stays registered until
            // onDestroy unregisters it.
            connectivityManager.requestNetwork(new NetworkRequest.Builder().build(), networkCallback);
        }
    }

    private void notifyNetworkChange() {

    }

    /**
     * Queries the active network directly rather than the networkAvailable flag; here it only
     * feeds the log lines.
     */
    boolean isNetworkConnected() {
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
        }

        return false;
    }
    void onSessionChanged(boolean active) {

    }

    void onAccountStateChanged(boolean active) {

    }

    /**
     * Check-and-set under the monitor means concurrent calls from the network callback and from
     * the loop's own finally block queue at most one task.
     */
    synchronized void openDownChannel() {
        if (loopRunning) {
            return;
        }
        loopRunning = true;

        ThreadPoolUtil.getInstance().getDownchannelThread().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (ZentaLiaAVSConnectionService.this) {
                    // When a precondition fails, the loop stops without retrying, and only a later
                    // openDownChannel call, such as from onAvailable, restarts it.
                    if (destroyed || account == null || account.getState() != 0 || !networkAvailable) {
                        loopRunning = false;
                        return;
                    }
                }
                // A failed login check ends the loop with no reconnect attempt.
                if(!account.checkLoginState(true)) {
                    endDownChannelLoop();
                    return;
                }
                ResponseBody responseBody = null;
                // Delay before reconnecting: 2000 ms by default, raised to 12000 ms for socket or
                // DNS failures.
                long waitMsec = 2000;
                try {
                    // Zero timeouts mean OkHttp never times the stream out, so it ends only by
                    // server close, error or cancelDownChannelCall.
                    OkHttpClient httpClient = ClientUtil.getInstance().getStandardClient()
                            .newBuilder()
                            .connectTimeout(0, TimeUnit.MILLISECONDS)
                            .readTimeout(0, TimeUnit.MILLISECONDS)
                            .writeTimeout(0, TimeUnit.MILLISECONDS).build();
                    Request request = new Request.Builder()
                            .url(getAvsManager().getDirectivesUrl())
                            .get()
                            .addHeader("Authorization", "Bearer " + account.getAccessToken())
                            .build();
                    final Call currentCall = httpClient.newCall(request);
                    downChannelCall = currentCall;
                    // Blocks until headers arrive; a cancel from another thread makes it throw
                    // into the catch block.
                    Response response = currentCall.execute();
                    responseBody = response.body();
                    // Returning here still runs the finally block, so the loop retries after 2000
                    // ms.
                    if (responseBody == null) {
                        return;
                    }

                    // For an error status the body is parsed as AvsExceptionMessage; a payload
                    // code equal to UNAUTHORIZED_REQUEST_EXCEPTION, ignoring case, logs the
                    // account out. Either way, the finally block then schedules the retry.
                    if (!response.isSuccessful()) {
                        String jsonBody = responseBody.string();
                        PrintLogsUtil.e("ZentaLiaAVSConnection", "openDownChannel error : " + response.code() + jsonBody);
                        AvsExceptionMessage avsExceptionMessage = GsonCore.fromJson(jsonBody, AvsExceptionMessage.class);
                        if (avsExceptionMessage != null && avsExceptionMessage.getPayload() != null && !TextUtils.isEmpty(avsExceptionMessage.getPayload().getCode()) &&
                                avsExceptionMessage.getPayload().getCode().equalsIgnoreCase("UNAUTHORIZED_REQUEST_EXCEPTION")) {
                            getAvsManager().getAccount().logOut();
                        }
                        return;
                    }
                    PrintLogsUtil.i("ZentaLiaAVSConnection", "openDownchannel success...");

                    if (getAvsManager().getPlayer() != null) {
                        getAvsManager().getPlayer().updateState();
                    }

                    // The stream is treated as online only after this event succeeds, not when the
                    // GET itself returns.
                    getAvsManager().enqueueEvent(LPAVSEvent.getSynchronizeStateEvent(), "", new AvsSendEventCallback() {
                        @Override
                        public void success(int code) {
                            synchronized (ZentaLiaAVSConnectionService.this) {
                                // For example, if stream A ends and stream B opens before A's
                                // callback arrives, downChannelCall is B, so A's success changes
                                // nothing.
                                if (code >= 200 && code < 300 && downChannelCall == currentCall) {
                                    if (handler.hasMessages(CONNECTION_KEEP_ALIVE)) {
                                        handler.removeMessages(CONNECTION_KEEP_ALIVE);
                                    }
                                    // 50 * 60 * 1000 = 3,000,000 ms, so 50 minutes after going
                                    // online the call is cancelled and reopened.
                                    handler.sendEmptyMessageDelayed(CONNECTION_KEEP_ALIVE, 50 * 60 * 1000);
                                    online = true;
                                    // A delay of 0 sends the first ping as soon as the main thread
                                    // handles the message.
                                    scheduleHeartbeat(0);
                                    if (stateListener != null) {
                                        stateListener.onOnline();
                                    }
                                }
                            }
                        }

                        @Override
                        public void complete() {

                        }

                        @Override
                        public void failure() {

                        }
                    });

                    // Blocks reading parts until the stream closes or the call is cancelled; the
                    // boundary is taken from the response headers.
                    systemHandler.handleMultipartResponse(responseBody, ResponseParser.getBoundary(response));

                } catch (Exception e) {
                    e.printStackTrace();
                    cancelDownChannelCall();
                    // Network-level failures wait 12 seconds before retrying; any other exception
                    // keeps the 2-second wait.
                    if (e instanceof SocketException || e instanceof UnknownHostException) {
                        waitMsec = 12000;
                    }

                    PrintLogsUtil.e("ZentaLiaAVSConnection", "exception ::: " + e.toString() +"\n"+ Arrays.toString(e.getStackTrace()).replace(",","\n"));
                } finally {
                    // Done under the monitor so a sync success callback cannot interleave and set
                    // online for a stream that is ending.
                    synchronized (ZentaLiaAVSConnectionService.this) {
                        online = false;
                        downChannelCall = null;
                        if (handler.hasMessages(CONNECTION_KEEP_ALIVE)) {
                            handler.removeMessages(CONNECTION_KEEP_ALIVE);
                        }

                        if (handler.hasMessages(HANDLER_CONN_HEART_BEAT)) {
                            handler.removeMessages(HANDLER_CONN_HEART_BEAT);
                        }
                    }

                    if (stateListener!=null) {
                        stateListener.onOffline();
                    }
                    if (responseBody != null) {
                        responseBody.close();
                    }

                    try {
                        // Clients built with newBuilder share the standard client's connection
                        // pool, so this also drops idle connections left by the downchannel and
                        // ping clients.
                        ClientUtil.getInstance().getStandardClient().connectionPool().evictAll();
                        PrintLogsUtil.e("ZentaLiaAVSConnection","未关闭的连接"+ClientUtil.getInstance().getStandardClient().connectionPool().connectionCount()+"\n"+"空闲的连接"+ClientUtil.getInstance().getStandardClient().connectionPool().idleConnectionCount());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    handleDisconnect(false);
                    // loopRunning stays true during the sleep, so onAvailable calls made meanwhile
                    // cannot start a second loop.
                    SystemClock.sleep(waitMsec);
                    // The flag is cleared first so the following openDownChannel passes its guard
                    // and queues a fresh task.
                    endDownChannelLoop();
                    openDownChannel();
                }
            }
        });



    }

    private synchronized void endDownChannelLoop() {
        loopRunning = false;
    }

    /**
     * Cancelling makes the blocked execute or body read throw, which drives the loop into its
     * catch and finally blocks.
     */
    void cancelDownChannelCall() {
        if (downChannelCall != null && !downChannelCall.isCanceled()) {
            downChannelCall.cancel();
        }
    }

    /**
     * Removing the pending message first keeps at most one heartbeat queued, so rescheduling
     * replaces the earlier delay.
     */
    private void scheduleHeartbeat(long milisec) {
        if (handler.hasMessages(HANDLER_CONN_HEART_BEAT)) {
            handler.removeMessages(HANDLER_CONN_HEART_BEAT);
        }
        handler.sendEmptyMessageDelayed(HANDLER_CONN_HEART_BEAT, milisec);
    }

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case HANDLER_CONN_HEART_BEAT:
                        sendHeartbeat();
                    break;
                case CONNECTION_KEEP_ALIVE:
                    cancelDownChannelCall();
                    break;
            }
        }
    };
    /**
     * Sends a ping only while logged in and online. Otherwise nothing is rescheduled, and pings
     * stop until the next sync success calls scheduleHeartbeat(0).
     */
    private void sendHeartbeat() {
        PrintLogsUtil.i("ZentaLiaAVSConnection", "Sending heartbeat");
        if (account != null && account.checkLoginState(false) && online) {
            ThreadPoolUtil.getInstance().getCachedThread().execute(new Runnable() {
                @Override
                public void run() {
                    ResponseBody responseBody = null;
                    boolean alive = false;
                    try {
                        Request request = new Request.Builder()
                                .url(getAvsManager().getPingUrl())
                                .get()
                                .addHeader("Authorization", "Bearer " + account.getAccessToken())
                                .build();
                        // No timeout overrides, so the ping uses the standard client's timeouts,
                        // unlike the downchannel.
                        OkHttpClient httpClient = ClientUtil.getInstance().getStandardClient().newBuilder().build();
                        Response response = httpClient.newCall(request).execute();
                        responseBody = response.body();

                        if (response.isSuccessful()) {
                            PrintLogsUtil.i("ZentaLiaAVSConnection", "Sending heartbeat Success");
                            alive = true;
                        } else if (responseBody != null) {
                            String jsonBody = responseBody.string();
                            PrintLogsUtil.e("ZentaLiaAVSConnection", "sendHeartbeat error : " + response.code() + jsonBody);
                            AvsExceptionMessage avsExceptionMessage = GsonCore.fromJson(jsonBody, AvsExceptionMessage.class);
                            // Same authorization rule as the downchannel: this error code logs the
                            // account out. The ping still counts as failed.
                            if (avsExceptionMessage != null && avsExceptionMessage.getPayload() != null && !TextUtils.isEmpty(avsExceptionMessage.getPayload().getCode()) &&
                                    avsExceptionMessage.getPayload().getCode().equalsIgnoreCase("UNAUTHORIZED_REQUEST_EXCEPTION")) {
                                getAvsManager().getAccount().logOut();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        PrintLogsUtil.e("ZentaLiaAVSConnection", "Sending heartbeat Failure : " + e.toString());
                    } finally {
                        if (responseBody != null) {
                            responseBody.close();
                        }
                        // A 2xx ping reschedules after 4 * 60 * 1000 = 240,000 ms. A non-2xx
                        // status or an exception cancels the stream, and the loop then reconnects
                        // it.
                        if (alive) {
                            scheduleHeartbeat(4 * 60 * 1000);
                        } else {
                            cancelDownChannelCall();
                        }
                    }
                }
            });
        }
    }

    private void handleDisconnect(boolean showToast) {
    }


    /**
     * onOnline fires after a stream's sync-state event succeeds; onOffline fires at the end of
     * each stream attempt, including ones that never went online.
     */
    public interface DownChannelStateChangeListener {
        void onOnline();

        void onOffline();
    }

    /**
     * Returned from onBind so a bound client can call setStateListener and other methods on this
     * service directly.
     */
    public class DownchannelBinder extends Binder {
        public ZentaLiaAVSConnectionService getService() {
            return ZentaLiaAVSConnectionService.this;
        }
    }
}
