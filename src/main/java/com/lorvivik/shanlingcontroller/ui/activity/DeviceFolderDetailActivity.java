/*
 * Shows the songs of one device folder as a slice of the device-wide song list and starts playback
 * of a tapped song. getBundleExtras stores a 1-based start index, an inclusive end index and a
 * title. initViewsAndEvents then registers with DeviceMusicManager, builds the adapter from
 * getDeviceMusicSongEntities and wires item clicks. Song-list and current-song callbacks rebuild
 * the slice so the playing-song highlight follows the device, and onDestroy removes both
 * listeners. A tap switches the device to mode 1 if needed, asks the manager to play the entity's
 * own index and opens DeviceMusicPlayActivity.
 */
package com.lorvivik.shanlingcontroller.ui.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chipsguide.lib.bluetooth.entities.BluetoothDeviceMusicSongEntity;
import com.lorvivik.shanlingcontroller.CustomApplication;
import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.adapter.CommonAdapter;
import com.lorvivik.shanlingcontroller.adapter.ViewHolder;
import com.lorvivik.shanlingcontroller.base.BaseAppCompatActivity;
import com.lorvivik.shanlingcontroller.bean.BluetoothState;
import com.lorvivik.shanlingcontroller.bean.EventCenter;
import com.lorvivik.shanlingcontroller.manager.DeviceMusicManager;
import com.lorvivik.shanlingcontroller.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <p> 描述：设备文件夹详情页</p>
 */
public class DeviceFolderDetailActivity extends BaseAppCompatActivity implements AdapterView.OnItemClickListener, DeviceMusicManager.onDeviceModeChangedListener {


    private CommonAdapter<BluetoothDeviceMusicSongEntity> mSongAdapter;

    /**
     * Inclusive end position of this folder in the device list, used as the exclusive upper bound
     * of subList in getDeviceMusicSongEntities.
     */
    private int musicEndIndex;
    /**
     * 1-based start position; getDeviceMusicSongEntities subtracts one before slicing.
     */
    private int musicBeginIndex;
    private String name;
    /**
     * The current folder slice; getDeviceMusicSongEntities clears and refills this same instance,
     * and startDeviceMusicPlayActivity looks up tapped rows in it by position.
     */
    private List<BluetoothDeviceMusicSongEntity> songEntities = new ArrayList<>();

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_foldername)
    TextView tvFoldername;
    @BindView(R.id.rl_head)
    RelativeLayout rlHead;
    @BindView(R.id.lv_songs)
    ListView lvSongs; //绑定歌曲列表数据

    /**
     * 获取Intent传递过来的值
     *
     * @param bundle Bundle
     */
    @Override
    protected void getBundleExtras(Bundle bundle) {
        // The caller must supply both indices, since Bundle.getInt yields 0 for a missing key.
        musicEndIndex = bundle.getInt("musicEndIndex");
        musicBeginIndex = bundle.getInt("musicBeginIndex");
        name = bundle.getString("title");
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_device_folder_detail;
    }

    @Override
    protected void initViewsAndEvents() {
        // Both registrations are undone in onDestroy; the mode listener drives onDeviceModeChanged
        // and the song listener refreshes the list.
        DeviceMusicManager.getInstance().setOnDeviceModeChangedListener(this);
        DeviceMusicManager.getInstance().addOnDeviceMusicSongChangedListener(deviceMusicSongChangedListener);
        tvFoldername.setText(name);

        // The initial rows come from the slice built with the indices stored by getBundleExtras.
        mSongAdapter = new CommonAdapter<BluetoothDeviceMusicSongEntity>(this, getDeviceMusicSongEntities(), R.layout.item_song) {
            @Override
            public void convert(ViewHolder helper, int position, BluetoothDeviceMusicSongEntity item) {
                TextView tvSongName = helper.getView(R.id.tv_song_name);
                TextView artistName = helper.getView(R.id.tv_ablumname);
                ImageView starImageView = helper.getView(R.id.iv_action);
                // INVISIBLE hides the action icon while keeping its space in the row layout.
                starImageView.setVisibility(View.INVISIBLE);
                tvSongName.setText(item.getName());
                // Device songs here always show the unknown-artist string, not a value from the
                // entity.
                artistName.setText(getResources().getString(R.string.unknown));
                //当item中的歌曲与正在播放的歌曲为同一首时突出显示
                BluetoothDeviceMusicSongEntity currentSong = DeviceMusicManager.getInstance().getCurrentSong();
                // Matching is by name only, so every row whose name equals the playing song's name
                // gets the highlight colours.
                if (item.getName().equals(currentSong.getName())) {
                    tvSongName.setTextColor(ContextCompat.getColor(mContext, R.color.text_color));
                    artistName.setTextColor(ContextCompat.getColor(mContext, R.color.text_color));
                } else {
                    tvSongName.setTextColor(ContextCompat.getColor(mContext, R.color.text_normal));
                    artistName.setTextColor(ContextCompat.getColor(mContext, R.color.text_hint_color));
                }
            }
        };
        lvSongs.setAdapter(mSongAdapter);
        lvSongs.setOnItemClickListener(this);

    }

    @Override
    protected void initData() {

    }

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    /**
     * 接收EventBus事件
     *
     * @param event EventCenter
     */
    @Override
    protected void onEventComing(EventCenter event) {
        // Code 25 shows the card toast and moves to MainActivity via readyGoThenKill; code 2
        // closes this screen only when the BluetoothState is 0, and null data or any other state
        // or code is ignored.
        switch (event.getEventCode()) {
            case 25:
                ToastUtils.showToast(this, R.string.Device_does_not_TF);
                readyGoThenKill(MainActivity.class);
                break;
            case 2:
                BluetoothState state = (BluetoothState) event.getData();
                if (state == null)
                    return;
                switch (state.getState()) {
                    case 0:
                        finish();
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected TransitionMode getOverridePendingTransitionMode() {
        return null;
    }

    @Override
    protected boolean toggleOverridePendingTransition() {
        return false;
    }

    /**
     * 返回按钮点击事件属性
     */
    @OnClick(R.id.iv_back) public void onViewClicked() {
        finish();
    }

    /**
     * Example: begin 3 and end 5 give subList(2, 5), the third through fifth device songs; the
     * manager's list must hold at least musicEndIndex entries and begin must be at least 1, or
     * subList throws.
     */
    private List<BluetoothDeviceMusicSongEntity> getDeviceMusicSongEntities() {

        List<BluetoothDeviceMusicSongEntity> deviceMusicSongEntities = DeviceMusicManager.getInstance().getDeviceMusicSongEntities();
        songEntities.clear();
        // addAll copies the elements out of the subList view, so later changes to the manager's
        // list reach this slice only on the next call.
        songEntities.addAll(deviceMusicSongEntities.subList(musicBeginIndex - 1, musicEndIndex));
        return songEntities;
    }

    /**
     * 歌曲变化的监听
     */
    private DeviceMusicManager.OnDeviceMusicSongChangedListener deviceMusicSongChangedListener = new DeviceMusicManager.OnDeviceMusicSongChangedListener() {
        @Override
        public void onDeviceMusicSongListChanged() {
            // Rebuilding the slice picks up a changed device list before the rows are redrawn.
            mSongAdapter.refresh( getDeviceMusicSongEntities());
        }

        @Override
        public void onDeviceMusicPlayStateChanged(int state) {
        }

        @Override
        public void onDeviceMusicProgressUpdate(int position, int duration) {
        }

        @Override
        public void onDeviceMusicSongChanged(BluetoothDeviceMusicSongEntity entity) {
            // Redrawing the rows moves the highlight in convert to the newly playing song.
            mSongAdapter.refresh( getDeviceMusicSongEntities());
        }

        @Override
        public void onDeviceMusicLoopModeChanged(int loopMode) {
        }
    };

    /**
     * item监听事件，点击跳转到设备歌曲播放页面
     *
     * @param adapterView AdapterView<?>
     * @param view        View
     * @param i           int
     * @param l           long
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // i is the row position within this folder's slice, not a device-wide index.
        startDeviceMusicPlayActivity(i);
    }

    /**
     * 跳转到设备歌曲播放页面
     *
     * @param position 歌曲在列表中的位置
     */
    public void startDeviceMusicPlayActivity(int position) {
        CustomApplication customApplication = CustomApplication.getInstance();

        // Mode 1 is set before selectPlay whenever the device reports any other mode.
        if (customApplication.getBluetoothDeviceManager().getCurrentMode() != 1) {
            customApplication.getBluetoothDeviceManager().setMode(1);
        }
        BluetoothDeviceMusicSongEntity deviceMusicSongEntity = songEntities.get(position);

        // selectPlay receives the entity's own device index rather than the row position, so it
        // stays correct whatever slice this folder covers.
        DeviceMusicManager.getInstance().selectPlay(deviceMusicSongEntity.getIndex());

        DeviceMusicPlayActivity.launch(this, deviceMusicSongEntity);

    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Removing the listeners stops callbacks into this destroyed activity and its adapter.
        DeviceMusicManager.getInstance().removeOnDeviceMusicSongChangedListener(deviceMusicSongChangedListener);
        DeviceMusicManager.getInstance().setOnDeviceModeChangedListener(null);
    }

    /**
     * 设备模式变化
     * @param mode 当前模式
     */
    @Override public void onDeviceModeChanged(int mode) {
        // Any mode other than 1 pauses device playback; mode 1 itself changes nothing.
        if (mode != 1) {
            DeviceMusicManager.getInstance().pause();
        }
    }
}
