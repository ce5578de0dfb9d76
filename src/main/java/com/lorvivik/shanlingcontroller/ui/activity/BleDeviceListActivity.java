/*
 * Shows stored Bluetooth devices in one RecyclerView, split into a connected group and an
 * ever-paired group. initViewsAndEvents creates both group beans and the adapter. initData fills
 * the groups from the LitePal database, using the application's connection flag and the stored
 * address to decide where each device goes, and the bus handler reruns it for events 2 and 24. The
 * scan icon clears the connection flag, posts event 5 with the stored address and opens
 * BleActivity.
 */
package com.lorvivik.shanlingcontroller.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.adapter.BleDeviceListAdapter;
import com.lorvivik.shanlingcontroller.base.BaseAppCompatActivity;
import com.lorvivik.shanlingcontroller.bean.EventCenter;
import com.lorvivik.shanlingcontroller.bean.MyBleDeviceListBean;
import com.lorvivik.shanlingcontroller.bean.MybluetoothDevice;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePal;

public class BleDeviceListActivity extends BaseAppCompatActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.rl_head)
    RelativeLayout rlHead;
    @BindView(R.id.rl_list)
    RecyclerView rlList;
    @BindView(R.id.iv_ble)
    ImageView ivBle;
    private List<MyBleDeviceListBean> data;
    private MyBleDeviceListBean connected;
    private MyBleDeviceListBean disConnected;
    private BleDeviceListAdapter bleDeviceListAdapter;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_ble_device_list;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected boolean toggleOverridePendingTransition() {
        return false;
    }

    @Override
    protected TransitionMode getOverridePendingTransitionMode() {
        return null;
    }

    @Override
    protected void initViewsAndEvents() {
        // The two group beans are fields so initData can swap their lists in place and then just
        // notify the adapter; adding them in this order puts the connected group first.
        data = new ArrayList<>();
        connected = new MyBleDeviceListBean(getString(R.string.connected));
        disConnected = new MyBleDeviceListBean(getString(R.string.Ever_paired));
        data.add(connected);
        data.add(disConnected);
        bleDeviceListAdapter = new BleDeviceListAdapter(data, BleDeviceListActivity.this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        rlList.setLayoutManager(layoutManager);
        rlList.setAdapter(bleDeviceListAdapter);
    }

    @Override
    protected void initData() {
        // When connected, the connected group holds the rows whose mac equals the stored address,
        // and the rest go to ever-paired. For example, stored rows A, B, C with B as the stored
        // address give connected [B] and ever-paired [A, C]. When not connected, the connected
        // group is empty and every row is ever-paired.
        List<MybluetoothDevice> mybluetoothDevices3 = LitePal.findAll(MybluetoothDevice.class);
        if (customApplication.isConnected()){
            List<MybluetoothDevice> mybluetoothDevices1 = new ArrayList<>();
            List<MybluetoothDevice> mybluetoothDevices2 = LitePal.where("mac = ?", preferenceUtil.getBleMac()).find(MybluetoothDevice.class);
            connected.setMybluetoothDevices(mybluetoothDevices2);
            for (int i = 0; i < mybluetoothDevices3.size(); i++) {
                if (!mybluetoothDevices3.get(i).getMac().equals(preferenceUtil.getBleMac())) {
                    mybluetoothDevices1.add(mybluetoothDevices3.get(i));
                }
            }

            disConnected.setMybluetoothDevices(mybluetoothDevices1);
        }else {
            connected.setMybluetoothDevices(new ArrayList<MybluetoothDevice>());
            disConnected.setMybluetoothDevices(mybluetoothDevices3);
        }
        // Both lists were replaced on beans the adapter already holds, so one full refresh redraws
        // both groups.
        bleDeviceListAdapter.notifyDataSetChanged();

    }

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    @Override
    protected void onEventComing(EventCenter eventCenter) {
        switch (eventCenter.getEventCode()){
            // Code 24 falls through to code 2, so both reload the groups from the database.
            case 24:

            case 2:
                initData();
                break;
            default:
                break;
        }
    }

    @OnClick({R.id.iv_back, R.id.iv_ble})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_ble:
                // The local connection flag is cleared before event 5 is posted with the address
                // stored in preferenceUtil.
                customApplication.setConnected(false);
                EventBus.getDefault().post(new EventCenter(5, preferenceUtil.getBleMac()));
                readyGo(BleActivity.class);
                break;
            default:
        }
    }
}
