/*
 * Links the app to a cloud account service and to an MQTT device shadow named by the Android ID.
 * The singleton is built once from the application context. When the account state is 0 it
 * connects to MQTT at once, then subscribes to the shadow's update/accepted and get/accepted
 * topics. REST calls for default and live location first get a token through the account's
 * ensureValidToken callback, then turn the HTTP body into success or failure on the caller's
 * IotCloudCallback. Shadow update messages trigger actions: placing a call, opening navigation or
 * selecting a page. Contact matches are gathered in a shared list and reported back by publishing
 * to the shadow update topic.
 */
package com.zentalia.lpvr.iotlib;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.zentalia.lpvr.avslib.LPAVSManager;
import com.zentalia.lpvr.iotlib.iot.action.IOTAccountRequestManager;
import com.zentalia.lpvr.iotlib.iot.action.IOTLocalPreference;
import com.zentalia.lpvr.iotlib.iot.action.MqttHelper;
import com.zentalia.lpvr.iotlib.iot.model.ContactBean;
import com.zentalia.lpvr.iotlib.iot.model.NovemberBean;
import com.zentalia.lpvr.iotlib.iot.model.PublishBean;
import com.zentalia.lpvr.iotlib.iot.model.SubscribeTopicBean;
import com.zentalia.lpvr.iotlib.iot.model.callback.IotSubscribeCallback;
import com.zentalia.lpvr.iotlib.iot.model.upload.DefaultLocationUpload;
import com.zentalia.lpvr.iotlib.iot.model.upload.LocationUpload;
import com.zentalia.lpvr.iotlib.okhttp.HttpRequestUtils;
import com.zentalia.lpvr.iotlib.okhttp.OkHttpResponseItem;
import com.zentalia.lpvr.lpvrbean.LPLocation;
import com.zentalia.lpvr.lpvrbean.ResponseEntity;
import com.zentalia.lpvr.lpvrbean.interfaces.context.ContextPool;
import com.zentalia.lpvr.lpvrbean.interfaces.templateruntime.DestinationBean;
import com.zentalia.lpvr.lpvrcallback.IotCloudCallback;
import com.zentalia.lpvr.utils.AvsUtil;
import com.zentalia.lpvr.utils.GsonCore;
import com.zentalia.lpvrlog.PrintLogsUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Process-wide entry point for the account, location uploads and shadow messaging; callers reach
 * it through getInstance.
 */
public class LPAWSIOTManager {
    /**
     * The static instance holds only the application context taken in the constructor, so it does
     * not keep an Activity alive.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile LPAWSIOTManager sInstance;
    private final Context context;
    private final LPAWSIOTAccount account;
    private String androidId;
    /**
     * Shared between queryContacts and the update subscription: each update message clears it,
     * fills it through queryContacts and publishes it in the reported state.
     */
    private List<ContactBean> contactList = new ArrayList<>();
    /**
     * Optional listener for list choices, page selection and destination notices; every use checks
     * for null, so events are dropped while it is unset.
     */
    private IotSubscribeCallback subscribeCallback;

    /**
     * Preferences are initialised before the account is created, and androidId is read before
     * registerDevice, because the MQTT connection and topic names use it.
     */
    private LPAWSIOTManager(@NonNull Context context) {
        this.context = context.getApplicationContext();
        IOTAccountRequestManager.setEnvironment(false);
        IOTLocalPreference.init(context);
        account = new LPAWSIOTAccount(context, this);
        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The device registers only when the account reports state 0; otherwise nothing connects
        // until registerDevice is called from outside.
        if (account.getAccountState() == 0) {
            registerDevice(false);
        }
    }

    /**
     * Double-checked creation: the volatile field and the second null check inside the lock mean
     * only the first caller builds the instance. The context passed on later calls is ignored.
     */
    public static LPAWSIOTManager getInstance(@NonNull Context context) {
        if (sInstance == null) {
            synchronized (LPAVSManager.class) {
                if (sInstance == null) {
                    sInstance = new LPAWSIOTManager(context);
                }
            }
        }
        return sInstance;
    }

    public LPAWSIOTAccount getLPAWSIOTAccount() {
        return account;
    }

    public void setIotSubscribeCallback(IotSubscribeCallback subscribeCallback) {
        this.subscribeCallback = subscribeCallback;
    }

    /**
     * Fetches the account's default location. An empty accountId fails at once without asking for
     * a token; otherwise the request runs only once a token is ready.
     */
    public void iotGetDefaultLocation(String accountId, @NonNull IotCloudCallback callback) {
        if (account != null) {
            if (TextUtils.isEmpty(accountId)) {
                callback.onFailure("Incomplete information...");
                return;
            }
            account.ensureValidToken(new TokenCallback() {
                @Override
                public void onTokenReady(String token) {
                    IOTAccountRequestManager.getLocationType(accountId, token, new HttpRequestUtils.ResultCallback() {
                        @Override
                        public void onSuccess(Object data) {
                            // A null result, or one that is not an OkHttpResponseItem, is reported
                            // as a bare Exception, as is an empty body or one Gson cannot map.
                            if (data != null && data instanceof OkHttpResponseItem) {
                                String body = ((OkHttpResponseItem) data).body;
                                PrintLogsUtil.i(LPAWSIOTManager.class.getSimpleName(), "获取默认位置成功 : body === " + body);
                                if (!TextUtils.isEmpty(body)) {
                                    ResponseEntity entity = GsonCore.fromJson(body, ResponseEntity.class);
                                    if (entity != null) {
                                        // The server code "0" is the only success case; any other
                                        // code passes the server's message to onFailure.
                                        if (TextUtils.equals("0", entity.getCode())) {
                                            callback.onSuccess(entity);
                                        } else {
                                            callback.onFailure(entity.getMessage());
                                        }
                                    } else {
                                        callback.onFailure(new Exception());
                                    }

                                } else {
                                    callback.onFailure(new Exception());
                                }
                            } else {
                                callback.onFailure(new Exception());
                            }

                        }

                        @Override
                        public void onFailure(Exception e) {
                            e.printStackTrace();
                            callback.onFailure(e);
                        }
                    });
                }

                @Override
                public void onTokenError(Exception e) {
                    e.printStackTrace();
                    callback.onFailure(e);
                }

                @Override
                public void onNotLoggedIn() {
                    // A missing login is reported as a plain string failure rather than an
                    // exception.
                    callback.onFailure("not login");
                }
            });
        }
    }

    /**
     * Writes the coordinates into the shared ContextPool fields only; nothing here reads them back
     * or sends them anywhere.
     */
    public void setDestination(double latitude, double longitude) {
        ContextPool.getInstance().mLatitude = latitude;
        ContextPool.getInstance().mLongitude = longitude;
    }

    /**
     * Saves the default location with the same token step and the same body handling as
     * iotGetDefaultLocation. The upload object is not checked before the request.
     */
    public void iotUploadDefaultLocation(@NonNull DefaultLocationUpload upload, @NonNull IotCloudCallback callback) {
        if (account != null) {
            account.ensureValidToken(new TokenCallback() {
                @Override
                public void onTokenReady(String token) {
                    IOTAccountRequestManager.saveDefaultLocation(upload, token, new HttpRequestUtils.ResultCallback() {
                        @Override
                        public void onSuccess(Object data) {
                            if (data != null && data instanceof OkHttpResponseItem) {
                                String body = ((OkHttpResponseItem) data).body;
                                PrintLogsUtil.i(LPAWSIOTManager.class.getSimpleName(), "上传默认位置成功 : body === " + body);
                                if (!TextUtils.isEmpty(body)) {
                                    ResponseEntity entity = GsonCore.fromJson(body, ResponseEntity.class);
                                    if (entity != null) {
                                        if (TextUtils.equals("0", entity.getCode())) {
                                            callback.onSuccess(entity);
                                        } else {
                                            callback.onFailure(entity.getMessage());
                                        }
                                    } else {
                                        callback.onFailure(new Exception());
                                    }

                                } else {
                                    callback.onFailure(new Exception());
                                }
                            } else {
                                callback.onFailure(new Exception());
                            }
                        }

                        @Override
                        public void onFailure(Exception e) {
                            e.printStackTrace();
                            callback.onFailure(e);
                        }
                    });
                }

                @Override
                public void onNotLoggedIn() {
                    callback.onFailure("not login");
                }

                @Override
                public void onTokenError(Exception e) {
                    e.printStackTrace();
                    callback.onFailure(e);
                }
            });
        }
    }

    /**
     * Sends the current device position tagged with androidId. Neither the caller nor this method
     * learns the outcome: success is only logged, and errors are only printed.
     */
    public void iotUploadLocation() {
        if (account != null) {
            account.ensureValidToken(new TokenCallback() {
                @Override
                public void onTokenReady(String token) {
                    LPLocation lpLocation = LPAVSManager.getInstance(context).getLocationUtil().getLpLocation();
                    // When the location helper has no fix yet, the upload still goes out with
                    // latitude and longitude both 0.
                    double latitude = 0;
                    double longitude = 0;
                    if (lpLocation != null) {
                        latitude = lpLocation.getLatitude();
                        longitude = lpLocation.getLongitude();
                    }
                    PrintLogsUtil.i(LPAWSIOTManager.class.getSimpleName(), "开始上传位置...");
                    IOTAccountRequestManager.saveLiveLocation(new LocationUpload(latitude, longitude, androidId), token, new HttpRequestUtils.ResultCallback() {
                        @Override
                        public void onSuccess(Object data) {
                            if (data != null && data instanceof OkHttpResponseItem) {
                                String body = ((OkHttpResponseItem) data).body;
                                PrintLogsUtil.i(LPAWSIOTManager.class.getSimpleName(), "位置上传结果 : body === " + body);
                            }
                        }

                        @Override
                        public void onFailure(Exception e) {
                            e.printStackTrace();
                        }
                    });
                }

                @Override
                public void onTokenError(Exception e) {
                    e.printStackTrace();
                }

                @Override
                public void onNotLoggedIn() {

                }
            });
        }
    }

    /**
     * Connects this device to MQTT with a fresh user token. cleanSession is passed straight to the
     * connection. Both shadow subscriptions are made only from the connected listener, so they are
     * never attempted before the client is connected.
     */
    public void registerDevice(boolean cleanSession) {
        UUID.randomUUID().toString();
        System.out.println("androidId == " + androidId);
        account.ensureValidToken(new TokenCallback() {
            @Override
            public void onTokenReady(String userToken) {
                MqttHelper.getInstance(context).connectDevice(userToken, cleanSession, androidId, null, "DEVICE", "SPEAKER", new MqttHelper.OnConnectedListener() {
                    @Override
                    public void onConnected() {
                        PrintLogsUtil.i(LPAWSIOTManager.class.getSimpleName(), "设备注册成功...");
                        subscribeTopicUpdate();
                        subscribeTopicGet();
                    }
                });
            }

            @Override
            public void onTokenError(Exception e) {
                e.printStackTrace();
            }

            // Without a login no connection is attempted and no error is reported.
            @Override
            public void onNotLoggedIn() {

            }
        });
    }

    /**
     * Ends the shared MQTT connection; the subscriptions made in registerDevice depend on it.
     */
    public void disconnect() {
        MqttHelper.getInstance(context).disconnect();
    }

    /**
     * Handles each accepted update to this device's shadow. It reads the desired state, carries
     * out the requested action, and then reports the outcome by publishing a new update.
     */
    public void subscribeTopicUpdate() {
        // The Android ID is used as the shadow's thing name, so these topics match the publish
        // target below.
        String notify_topic = String.format("$aws/things/%s/shadow/update/accepted", androidId);
        MqttHelper.getInstance(context).subscribe(notify_topic, androidId, new MqttHelper.OnMessageArrived() {
            @Override
            public void onNewMessage(String response) {
                PrintLogsUtil.i(LPAWSIOTManager.class.getSimpleName(), "Update订阅成功 : response === " + response);
                if (!TextUtils.isEmpty(response)) {
                    SubscribeTopicBean subscribeTopicBean = GsonCore.fromJson(response, SubscribeTopicBean.class);
                    // The list is cleared before any branch, so a message that is not a Call
                    // publishes an empty contact list.
                    contactList.clear();
                    // Both values stay empty when the desired state is missing, and the published
                    // report then carries empty origin and card fields.
                    String simpleCard = "";
                    String origin = "";
                    if (subscribeTopicBean != null) {
                        System.out.println("subscribeTopicBean === " + subscribeTopicBean.toString());
                        SubscribeTopicBean.StateBean topicBeanState = subscribeTopicBean.getState();
                        if(topicBeanState != null && topicBeanState.getDesired() != null) {
                            System.out.println("topicBeanState === " + topicBeanState.toString());
                            String contactName = "";
                            String contactPhoneNumber = "";
                            simpleCard = topicBeanState.getDesired().getSimpleCard();
                            origin = topicBeanState.getDesired().getOrigin();
                            if (!TextUtils.isEmpty(simpleCard)) {
                                switch (simpleCard) {
                                    case "Call":
                                        contactName = topicBeanState.getDesired().getContactName();
                                        contactPhoneNumber = topicBeanState.getDesired().getContactPhoneNumber();
                                        // When no number arrives, the contact name is looked up
                                        // locally. Exactly one match dials straight away. Zero or
                                        // several matches go to the listener as a list for the
                                        // user to choose from; an empty name gives an empty list.
                                        if (TextUtils.isEmpty(contactPhoneNumber)) {
                                            queryContacts(contactName);
                                            if (!contactList.isEmpty() && contactList.size() == 1) {
                                                callPhoneNumber(contactList.get(0).getContactPhoneNumber());
                                            } else {
                                                if (subscribeCallback != null)
                                                    subscribeCallback.onContactsListMessageCome(contactList);
                                            }
                                        } else {
                                            callPhoneNumber(contactPhoneNumber);
                                        }
                                        break;
                                    case "Navigate":
                                        List<SubscribeTopicBean.StateBean.DesiredBean.PlaceListBean> placeList = topicBeanState.getDesired().getPlaceList();
                                        if (placeList != null) {
                                            // One place opens navigation directly. Any other size,
                                            // including an empty list, goes to the listener
                                            // together with the navigate value; a null list does
                                            // nothing.
                                            if (placeList.size() == 1) {
                                                skipGoogleMap(placeList.get(0).getPlaceId(), topicBeanState.getDesired().getNavigateValue());
                                            } else {
                                                if (subscribeCallback != null)
                                                    subscribeCallback.onNovemberListMessageCome(new NovemberBean(topicBeanState.getDesired().getNavigateValue(), placeList));
                                            }
                                        }
                                        break;
                                    case "Page":
                                        if (subscribeCallback != null) {
                                            // The ordinal number is passed on unchanged; this
                                            // class does no range check.
                                            subscribeCallback.onSelected(topicBeanState.getDesired().getOrdinalNumber());
                                        }
                                        break;
                                }
                            }
                        }
                    }
                    // This publish sets desired to null, so the accepted echo of that update
                    // starts with this exact prefix. Skipping such messages stops the device from
                    // answering its own report in an endless loop.
                    if (!response.startsWith("{\"state\":{\"desired\":null,")) {
                        PublishBean publishBean = new PublishBean();
                        publishBean.getState().setDesired(null);
                        publishBean.getState().getReported().setOrigin(origin);
                        publishBean.getState().getReported().setSimpleCard(simpleCard);
                        publishBean.getState().getReported().setResult("success");
                        // The reported result always says success, whatever the branch above did.
                        publishBean.getState().getReported().getResultObj().setContactList(contactList);

                        String json = GsonCore.toJson(publishBean);
                        // The offset 10 is the length of the prefix {"state":{. The insert is
                        // correct only if the serialized JSON begins with exactly that prefix,
                        // with state first and no whitespace.
                        StringBuilder stringBuilder = new StringBuilder(json);
                        // put an explicit null "desired" right after {"state":{
                        stringBuilder.insert(10, "\"desired\":null,");
                        String toJson = stringBuilder.toString();
                        PrintLogsUtil.i(LPAWSIOTManager.class.getSimpleName(), "publish : " + toJson);
                        // The report goes to the plain shadow update topic; the accepted copy
                        // comes back to this same subscription and is then filtered by the prefix
                        // check above.
                        MqttHelper.getInstance(context).publish(String.format("$aws/things/%s/shadow/update", androidId), toJson);
                    }
                }
            }
        });


    }

    /**
     * Subscribes to full-shadow get replies; each response is only logged, whole, through the
     * long-log helper.
     */
    public void subscribeTopicGet() {
        String notify_topic = String.format("$aws/things/%s/shadow/get/accepted", androidId);
        MqttHelper.getInstance(context).subscribe(notify_topic, androidId, new MqttHelper.OnMessageArrived() {
            @Override
            public void onNewMessage(String response) {
                AvsUtil.printLongLog(LPAWSIOTManager.class.getSimpleName(), "Get订阅成功 : response === " + response);
            }
        });
    }

    /**
     * Opens navigation through the location helper owned by LPAVSManager, using the application
     * context.
     */
    public void skipGoogleMap(String placeId, String navigateValue) {
        LPAVSManager.getInstance(context).getLocationUtil().skipGoogleMap(context, placeId, navigateValue);
    }

    /**
     * Forwards a destination notice to the listener; with no listener set, the notice is dropped.
     */
    public void onSetDestinationNotify(DestinationBean destinationBean) {
        if (subscribeCallback != null) {
            subscribeCallback.onLPAVSSetDestinationNotify(destinationBean);
        }
    }

    /**
     * Appends to contactList without clearing it first; callers clear it. Each display name is
     * matched case-insensitively as a substring, so "ann" matches "Joanna".
     */
    private void queryContacts(String target) {
        if (TextUtils.isEmpty(target))
            return;
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        // With no contacts cursor, a toast is shown and the list is left as it was, so the caller
        // sees no match.
        if (cursor == null) {
            AvsUtil.showLongToast(context, "Call error...");
            return;
        }
        while (cursor.moveToNext()) {
            //取得联系人名字
            int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
            String contact = cursor.getString(nameFieldColumnIndex);
            System.out.println("姓名 === " + contact);
            if (TextUtils.isEmpty(contact))
                continue;
            if (contact.toLowerCase().contains(target.toLowerCase())) {
                ContactBean contactBean = new ContactBean();
                contactBean.setContactName(contact);
                //取得电话号码
                String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                Cursor phone = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + id, null, null);
                // If the phone query fails, the outer cursor is closed and the scan stops, keeping
                // the matches found so far.
                if (phone == null) {
                    cursor.close();
                    return;
                }
                while (phone.moveToNext()) {
                    String usernumber = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    // Dashes and spaces are stripped, so "555-123 4567" becomes "5551234567". A
                    // contact is added once, with its first number that is not empty after
                    // stripping; contacts with no such number are left out.
                    usernumber = usernumber.replace("-", "");
                    usernumber = usernumber.replace(" ", "");
                    System.out.println("PhoneNumber === " + usernumber);
                    if (!TextUtils.isEmpty(usernumber)) {
                        contactBean.setContactPhoneNumber(usernumber);
                        contactList.add(contactBean);
                        break;
                    }
                }
                phone.close();
            }
        }
        cursor.close();
    }

    /**
     * 调用系统拨号功能
     * 直接拨打电话
     *
     * @param receiverNumber 联系人的电话号码
     */
    public void callPhoneNumber(String receiverNumber) {
        // Without the CALL_PHONE grant the call is skipped silently, with no callback or log.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return;
        } else {
            PrintLogsUtil.i(LPAWSIOTManager.class.getSimpleName(), "start call number = " + receiverNumber);
            //用intent启动拨打电话
            Intent intent = new Intent(Intent.ACTION_CALL);
            // The number goes into a tel: URI unchanged; any cleaning is left to the caller, as
            // queryContacts does.
            Uri data = Uri.parse("tel:" + receiverNumber);
            intent.setData(data);
            // The stored context is the application context, and Android requires NEW_TASK when an
            // activity is started from outside an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Receives the outcome of the account's ensureValidToken: a usable token, a token error, or no
     * signed-in user. Every caller in this class reacts to each of the three in its own way.
     */
    public interface TokenCallback {
        void onTokenReady(String token);

        void onTokenError(Exception e);

        void onNotLoggedIn();
    }
}
