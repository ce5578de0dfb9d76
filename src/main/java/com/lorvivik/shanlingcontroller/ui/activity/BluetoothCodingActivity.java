/*
 * Lets the user choose which codecs the connected player may use, and writes the choice back as a
 * one-byte bitmask. The starting mask and a type flag arrive as extras. initData builds the codec
 * list, and getData marks each row from the matching bit. Tapping rows flips their check state.
 * Confirm packs the checks back into a mask, hands it to MainGaiaManager, drops the phone's A2DP
 * and headset links to the saved device, and after a short delay returns to MainActivity. Packets
 * the manager produces go out on a pool thread through sendGAIAPacket, while the headset and A2DP
 * proxies are requested in onCreate and closed in onDestroy.
 */
package com.lorvivik.shanlingcontroller.ui.activity;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorvivik.shanlingcontroller.CustomApplication;
import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.adapter.CommonAdapter;
import com.lorvivik.shanlingcontroller.adapter.ViewHolder;
import com.lorvivik.shanlingcontroller.base.BaseAppCompatActivity;
import com.lorvivik.shanlingcontroller.bean.BluetoothState;
import com.lorvivik.shanlingcontroller.bean.BlutoothCodeingBean;
import com.lorvivik.shanlingcontroller.bean.EventCenter;
import com.lorvivik.shanlingcontroller.services.csr.MainGaiaManager;
import com.lorvivik.shanlingcontroller.utils.PreferenceUtil;
import com.lorvivik.shanlingcontroller.utils.ThreadPoolProxyFactory;
import com.lorvivik.shanlingcontroller.utils.ToastUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BluetoothCodingActivity extends BaseAppCompatActivity implements BluetoothProfile.ServiceListener
        , MainGaiaManager.MainGaiaManagerListener {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    /**
     * Codec bitmask taken from the "code" extra; bit i selects row i of the list, and 0 means no
     * row is selected.
     */
    private byte code=0;
    @BindView(R.id.rl_head)
    RelativeLayout rlHead;
    @BindView(R.id.lv)
    ListView lv;
    private List<BlutoothCodeingBean> blutoothCodeingBeans;
    private CommonAdapter<BlutoothCodeingBean> commonAdapter;

    /**
     * Has no annotation here, but the generated view binding assigns it and attaches its click
     * handler for tv_confirm.
     */
    TextView tvConfirm;
    @BindView(R.id.pb)
    ProgressBar pb;

    /**
     * Built in onCreate with this activity as its listener, so packets it produces come back
     * through sendGAIAPacket.
     */
    private MainGaiaManager mGaiaManager;
    /**
     * Set by onServiceConnected and cleared by onServiceDisconnected; both proxies stay null until
     * the system connects them.
     */
    private BluetoothA2dp bluetoothA2dp;
    private BluetoothHeadset bluetoothHeadset;
    /**
     * When 1, HWA is inserted as row 0, which moves every other codec one bit higher in the mask.
     */
    private int type=1;
    /**
     * Last packet task given to the thread pool, kept so onDestroy can pass it to the pool's
     * remove.
     */
    private Runnable runnable;
    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_bluetooth_coding;
    }

    @Override
    protected boolean toggleOverridePendingTransition() {
        return false;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        // Bundle returns 0 for a missing key, so without these extras both fields become 0, and
        // type 0 leaves the HWA row out.
        code=extras.getByte("code");
        type=extras.getInt("type");
    }

    @Override
    protected TransitionMode getOverridePendingTransitionMode() {
        return null;
    }

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the adapter lookup, so it exists even when the method returns early for
        // lack of an adapter.
        mGaiaManager= new MainGaiaManager(this,1);
        try {
            BluetoothAdapter blueadapter;
            // Below API 18 there is no BluetoothManager, so the static default adapter is used;
            // otherwise the manager's adapter is tried first and the default adapter is the
            // fallback.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                blueadapter = BluetoothAdapter.getDefaultAdapter();
            } else {
                final BluetoothManager bluetoothManager
                        = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
                if (bluetoothManager != null) {
                    blueadapter = bluetoothManager.getAdapter();
                } else {
                    blueadapter = null;
                }
                if (blueadapter == null) {
                    blueadapter = BluetoothAdapter.getDefaultAdapter();
                }
            }
            // With no adapter, no proxies are requested and both profile fields stay null.
            if (blueadapter == null) {

                return;
            }

            // Profile 1 is BluetoothProfile.HEADSET and 2 is A2DP; each proxy arrives later,
            // asynchronously, in onServiceConnected.
            blueadapter.getProfileProxy(this, this, 1);
            blueadapter.getProfileProxy(this, this, 2);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    protected void initViewsAndEvents() {
        blutoothCodeingBeans = new ArrayList<>();
        // Each row draws a bean's name and check icon; the beans themselves hold the selection
        // that setBleCode reads.
        commonAdapter=new CommonAdapter<BlutoothCodeingBean>(this,blutoothCodeingBeans,R.layout.item_blutoothcode) {
            @Override
            public void convert(ViewHolder holder, final int position, final BlutoothCodeingBean item) {
                RelativeLayout rl=holder.getView(R.id.rl_code);
                TextView tv_codeName=holder.getView(R.id.tv_codeName);
                ImageView iv_selector=holder.getView(R.id.iv_selector);
                tv_codeName.setText(item.getCodeName());
                if(item.isCheck()){
                    iv_selector.setImageResource(R.drawable.nav_icon_more_n);
                }else{
                    iv_selector.setImageResource(R.drawable.nav_icon_more);
                }

                // Flips only this row's flag and redraws the list; nothing is sent to the device
                // until confirm.
                rl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        boolean ischeck=item.isCheck();
                        item.setCheck(!ischeck);
                        notifyDataSetChanged();
                    }
                });
            }
        };
        lv.setAdapter(commonAdapter);
    }

    @Override
    protected void initData() {
        // Row order fixes the bit layout: with type 1 the rows HWA, LDAC, aptX, aptX-HD, AAC,
        // aptX-LL are bits 0 to 5; otherwise LDAC is bit 0 and aptX-LL bit 4.
        if(type==1){
            blutoothCodeingBeans.add(new BlutoothCodeingBean("HWA"));
        }
        blutoothCodeingBeans.add(new BlutoothCodeingBean("LDAC"));
        blutoothCodeingBeans.add(new BlutoothCodeingBean("aptX"));
        blutoothCodeingBeans.add(new BlutoothCodeingBean("aptX-HD"));
        blutoothCodeingBeans.add(new BlutoothCodeingBean("AAC"));
        blutoothCodeingBeans.add(new BlutoothCodeingBean("aptX-LL"));
        // getData edits the same list in place and returns it, so the field and the adapter keep
        // working on one list.
        blutoothCodeingBeans = getData(blutoothCodeingBeans);
        commonAdapter.refresh(blutoothCodeingBeans);
    }

    @Override
    protected void onEventComing(EventCenter center) {
        switch (center.getEventCode()){
            // Event 2 carries a BluetoothState; state 0 shows the toast at once, then 2.5 seconds
            // later posts event 23 with true and closes the screen.
            case 2:
                BluetoothState state= (BluetoothState) center.getData();
                if(state==null){
                    return;
                }
                if(state.getState()==0){
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new EventCenter(23,true));
                            finish();
                        }
                    },2500);
                    ToastUtils.showLongToast(customApplication,R.string.bluetooth_disconnected);

                }
                break;
            default:
                break;
        }
    }

    /**
     * disconnect is not part of the public BluetoothA2dp or BluetoothHeadset API, so it is looked
     * up by reflection. Any failure, including a missing method or a null A2DP proxy, is caught
     * and printed, and the headset call is then skipped because it comes second.
     */
    public void disconnectA2dp(BluetoothDevice device) {
        try {
            Method disA2DPMethod = BluetoothA2dp.class.getMethod("disconnect", BluetoothDevice.class);
            Method disconnectheadset = BluetoothHeadset.class.getMethod("disconnect", BluetoothDevice.class);
            disA2DPMethod.invoke(bluetoothA2dp, device);
            if (bluetoothHeadset != null) {
                disconnectheadset.invoke(bluetoothHeadset,device);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The generated binding wraps these clicks in a debouncing listener before they reach this
     * method.
     */
    @OnClick({R.id.iv_back,R.id.tv_confirm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_confirm:
                setBleCode();
                break;
        }
    }

    /**
     * Packs the checked rows into one byte, sends it, drops the audio links to the saved device
     * and leaves the screen after 1.5 seconds.
     */
    private void setBleCode() {
        // one bit per codec, in list order
        byte code=0;
        // Worked case with type 1: HWA (row 0) and aptX (row 2) checked gives 1 | 4 = 5. With at
        // most six rows only the low six bits are used, so the narrowing to byte loses nothing.
        for (int i=0;i<blutoothCodeingBeans.size();i++){
            if( blutoothCodeingBeans.get(i).isCheck()){
                code|=(1<<i);
            }
        }
        byte[] mByte=new byte[1];
        mByte[0]=code;
        String print="setBleCode: "+ Arrays.toString(mByte);
        // The mask is sent before the A2DP and headset links are dropped.
        mGaiaManager.setBlutoothCoding(mByte);
        // The target device is built from the MAC stored in PreferenceUtil, not taken from the
        // current proxy connections.
        disconnectA2dp(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(PreferenceUtil.getInstance(CustomApplication.getInstance()).getBleMac()));
        pb.setVisibility(View.VISIBLE);
        // After 1.5 seconds the GAIA provider is disconnected and the app is marked not connected,
        // so MainActivity starts with no live link.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(BluetoothCodingActivity.this,R.string.Set_up_successfully);
                CustomApplication.getInstance().getmGAIABREDRProvider().disconnect();
                CustomApplication.getInstance().setConnected(false);
                readyGo(MainActivity.class);
            }
        },1500);

    }

    /**
     * i is the profile id requested in onCreate; the proxy is stored in the matching field for
     * disconnectA2dp and onDestroy.
     */
    @Override
    public void onServiceConnected(int i, BluetoothProfile bluetoothProfile) {
        switch (i){
            case BluetoothProfile.HEADSET:
                bluetoothHeadset = (BluetoothHeadset) bluetoothProfile;
                break;
            case BluetoothProfile.A2DP:
                bluetoothA2dp = (BluetoothA2dp) bluetoothProfile;
                break;
        }
    }

    @Override
    public void onServiceDisconnected(int i) {
        switch (i){
            case BluetoothProfile.HEADSET:
                bluetoothHeadset = null;
                break;
            case BluetoothProfile.A2DP:
                bluetoothA2dp = null;
                break;
        }
    }

    public List<BlutoothCodeingBean> getData(List<BlutoothCodeingBean> lits){
        // Worked case: code 5 (binary 101) checks rows 0 and 2 and clears the rest; a zero mask
        // clears every row.
        if(code==0x00){
            for (int i=0;i<lits.size();i++){
                lits.get(i).setCheck(false);
            }
        }else{
            for (int i=0;i<lits.size();i++){
                int m = code>> i &1;/* bit i of code marks the i-th codec as selected */
                if(m==1){
                    lits.get(i).setCheck(true);
                }else{
                    lits.get(i).setCheck(false);
                }
            }
        }
        return lits;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both proxies are released on the default adapter, and any stored packet task is handed
        // back to the pool.
        BluetoothAdapter.getDefaultAdapter()
                .closeProfileProxy(BluetoothProfile.HEADSET, bluetoothHeadset);
        BluetoothAdapter
                .getDefaultAdapter()
                .closeProfileProxy(BluetoothProfile.A2DP, bluetoothA2dp);
        if (runnable != null) {
            ThreadPoolProxyFactory.getNormalThreadPoolProxy().remove(runnable);
        }
        mGaiaManager=null;
    }

    /**
     * Of the manager callbacks, only sendGAIAPacket has a body; the replies below are not used on
     * this screen.
     */
    @Override
    public void onFeaturesDiscovered() {

    }

    @Override
    public void onFeatureSupported(int identifier) {

    }

    @Override
    public void onGetAPIVersion(int major, int minor, int patch) {

    }

    @Override
    public void onGetRSSILevel(int RSSI) {

    }

    @Override
    public void onGetGainSetting(byte mGainSetting) {

    }

    @Override
    public void onGetVolumeMemory(boolean bVolumeMemory) {

    }

    @Override
    public void onGetLedControl(boolean bLedControl) {

    }

    @Override
    public void onGetBatteryLevel(int batteryLevel) {

    }

    @Override
    public void onGetFilter(byte filter) {

    }

    @Override
    public void onGetChannel(byte channel) {

    }

    @Override
    public void ongetCueTone(byte cuetone) {

    }

    @Override
    public void onChargerConnected(boolean bCharge) {

    }

    @Override
    public void ongetUSBVolume(byte USBSetting) {

    }

    @Override
    public void onGetBlecode(byte value) {

    }

    @Override
    public void onInformationNotSupported(int theFeatureId) {

    }

    @Override
    public void onGetHWAISAuto(boolean HWAISAuto) {

    }

    @Override
    public void onGetBlutoothCode(byte code) {

    }

    /**
     * Queues the packet on the normal thread pool and returns true at once, before the provider
     * has sent it; each call replaces the stored runnable.
     */
    @Override
    public boolean sendGAIAPacket(final byte[] packet) {
        runnable = new Runnable() {
            @Override
            public void run() {
                CustomApplication.getInstance().getmGAIABREDRProvider().sendGAIAUpgradePacket(packet, true);
            }
        };
        ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(runnable);
        return true;
    }


}
