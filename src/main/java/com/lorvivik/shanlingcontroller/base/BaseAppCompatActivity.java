/*
 * Sets up each screen in a fixed order in onCreate: the optional enter animation, registration
 * with BaseAppManager, the intent's extras, the event bus, the layout and its view binding, and a
 * Bluetooth state receiver. Then it calls the subclass's initViewsAndEvents and initData.
 * onDestroy undoes these registrations and drops pending Handler work. EventCenter bus events
 * reach onEventComing on the main thread, and changes of the phone's Bluetooth adapter reach
 * onBleStateOn and onBleStateOff. Helpers start other screens, make the status bar transparent and
 * let a drawer layout draw beneath it.
 */
package com.lorvivik.shanlingcontroller.base;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.lorvivik.shanlingcontroller.CustomApplication;
import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.bean.EventCenter;
import com.lorvivik.shanlingcontroller.utils.PreferenceUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of the app's screens: reads the extras, joins the event bus, sets the layout and binds its
 * views, then lets the screen set itself up. It follows Bluetooth being switched on and off.
 */
public abstract class BaseAppCompatActivity extends AppCompatActivity {

    /**
     * The only animation mode; BOTTOM plays R.anim.bottom_in on entry and R.anim.bottom_out on
     * exit.
     */
    public enum TransitionMode {
        BOTTOM
    }

    protected Context mContext;
    protected PreferenceUtil preferenceUtil;
    protected CustomApplication customApplication;
    /**
     * Created on the thread that builds the activity, the main thread; its queue is cleared in
     * onDestroy.
     */
    protected Handler mHandler = new Handler();
    protected boolean isOnResume;
    private Unbinder unbinder;

    private final BroadcastReceiver bleStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // ERROR is the default, so an intent without the state falls through both branches;
            // the turning-on and turning-off states are ignored as well.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            if (state == BluetoothAdapter.STATE_ON) {
                onBleStateOn();
            } else if (state == BluetoothAdapter.STATE_OFF) {
                onBleStateOff();
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        if (toggleOverridePendingTransition()) {
            overrideTransition(true);
        }
        super.onCreate(savedInstanceState);
        mContext = this;
        customApplication = CustomApplication.getInstance();
        preferenceUtil = PreferenceUtil.getInstance(this);
        BaseAppManager.getInstance().addActivity(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Extras are handed over before initViewsAndEvents and initData run, so both can use
            // what was read.
            getBundleExtras(extras);
        }
        if (isBindEventBusHere()) {
            EventBus.getDefault().register(this);
        }
        // A layout id of 0 skips both setContentView and view binding, leaving unbinder null;
        // onDestroy checks for that.
        if (getContentViewLayoutID() != 0) {
            setContentView(getContentViewLayoutID());
            unbinder = ButterKnife.bind(this);
        }
        // Registered on every screen and unregistered in onDestroy, so each screen hears Bluetooth
        // changes for as long as it exists, even when it is not in front.
        registerReceiver(bleStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        initViewsAndEvents();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isOnResume = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isOnResume = false;
    }

    @Override
    public void finish() {
        // The exit animation is set after super.finish, because overridePendingTransition must
        // follow finish to apply to the closing transition.
        super.finish();
        if (toggleOverridePendingTransition()) {
            overrideTransition(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(bleStateReceiver);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (unbinder != null) {
            unbinder.unbind();
        }
        // A null token removes every pending callback and message, so no posted work runs on a
        // destroyed screen.
        mHandler.removeCallbacksAndMessages(null);
        BaseAppManager.getInstance().removeActivity(this);
    }

    private void overrideTransition(boolean enter) {
        TransitionMode mode = getOverridePendingTransitionMode();
        // A null mode means no animation, even when toggleOverridePendingTransition is true.
        if (mode == null) {
            return;
        }
        if (mode == TransitionMode.BOTTOM) {
            // 0 means no animation for that side: entering animates only the new screen, and
            // finishing animates only the leaving one.
            overridePendingTransition(enter ? R.anim.bottom_in : 0, enter ? 0 : R.anim.bottom_out);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventCenter eventCenter) {
        if (eventCenter != null) {
            onEventComing(eventCenter);
        }
    }

    protected void readyGo(Class<?> clazz) {
        startActivity(new Intent(this, clazz));
    }

    protected void readyGo(Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(this, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    protected void readyGoThenKill(Class<?> clazz) {
        readyGo(clazz);
        finish();
    }

    protected void readyGoThenKill(Class<?> clazz, Bundle bundle) {
        readyGo(clazz, bundle);
        finish();
    }

    /** Lays the screen under a transparent status bar. */
    protected void setStatusBarFullTransparent() {
        // Below Lollipop the window is left as it is, since setStatusBarColor needs API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // The layout flags let content extend under the status bar, and
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to take effect.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /** Lets the drawer and its content draw under the transparent status bar. */
    protected void setDrawerLayoutFitSystemWindow() {
        ViewGroup content = findViewById(android.R.id.content);
        View root = content.getChildCount() > 0 ? content.getChildAt(0) : null;
        if (root instanceof DrawerLayout) {
            root.setFitsSystemWindows(false);
            ((DrawerLayout) root).setClipToPadding(false);
            for (int i = 0; i < ((DrawerLayout) root).getChildCount(); i++) {
                ((DrawerLayout) root).getChildAt(i).setFitsSystemWindows(false);
            }
        }
    }

    protected void onBleStateOn() {
    }

    protected void onBleStateOff() {
    }

    protected abstract void getBundleExtras(Bundle extras);

    protected abstract int getContentViewLayoutID();

    protected abstract boolean isBindEventBusHere();

    protected abstract void initViewsAndEvents();

    protected abstract void initData();

    protected abstract void onEventComing(EventCenter eventCenter);

    protected abstract boolean toggleOverridePendingTransition();

    protected abstract TransitionMode getOverridePendingTransitionMode();
}
