/*
 * Shows and controls playback of the current device song. launch passes the tapped entity in the
 * Intent, getBundleExtras reads it back, and initData fills the title, artist, play button and
 * loop-mode icon from it and from DeviceMusicManager. initViewsAndEvents requests progress updates
 * and registers this activity as song and mode listener, after which callbacks update the seek
 * bar, times, labels and icons. Buttons forward previous, play or pause, next and loop-mode
 * changes to the manager, while disconnection, the card event or mode 0 send the user to
 * MainActivity.
 */
package com.lorvivik.shanlingcontroller.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chipsguide.lib.bluetooth.entities.BluetoothDeviceMusicSongEntity;
import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.base.BaseAppCompatActivity;
import com.lorvivik.shanlingcontroller.bean.BluetoothState;
import com.lorvivik.shanlingcontroller.bean.EventCenter;
import com.lorvivik.shanlingcontroller.manager.DeviceMusicManager;
import com.lorvivik.shanlingcontroller.utils.FormatUtil;
import com.lorvivik.shanlingcontroller.utils.ToastUtils;
import com.lorvivik.shanlingcontroller.utils.UIUtils;
import com.lorvivik.shanlingcontroller.view.DeviceMusicListPopup;

public class DeviceMusicPlayActivity extends BaseAppCompatActivity
        implements DeviceMusicManager.OnDeviceMusicSongChangedListener, DeviceMusicManager.onDeviceModeChangedListener {
    /**
     * Intent extra key shared by launch and getBundleExtras.
     */
    private static final String CURRENT_ENTITY = "CURRENT_ENTITY";

    @BindView(R.id.tv_song_name)
    TextView mTvSongName;

    @BindView(R.id.tv_singer)
    TextView mTvSinger;

    @BindView(R.id.tv_startTime)
    TextView mTvStartTime;

    @BindView(R.id.musicTimeSb)
    SeekBar mMusicTimeSb;

    @BindView(R.id.tv_endTime)
    TextView mTvEndTime;

    @BindView(R.id.iv_playmode)
    ImageView mIvPlayMode;

    @BindView(R.id.iv_play)
    ImageView mIvPlay;

    @BindView(R.id.iv_list)
    ImageView mIvList;

    private DeviceMusicManager mDeviceMusicManager;
    private DeviceMusicListPopup mMusicListPopup;
    private BluetoothDeviceMusicSongEntity mCurrentEntity;

    /**
     * The entity travels as a Serializable extra and is read back under the same key in
     * getBundleExtras.
     */
    public static void launch(Context context, BluetoothDeviceMusicSongEntity current) {
        Intent intent = new Intent(context, DeviceMusicPlayActivity.class);
        intent.putExtra(CURRENT_ENTITY, current);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_device_music_play;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        mCurrentEntity = (BluetoothDeviceMusicSongEntity) extras.getSerializable(CURRENT_ENTITY);
    }

    @Override
    protected void initViewsAndEvents() {
        mMusicListPopup = new DeviceMusicListPopup(this);
        mDeviceMusicManager = DeviceMusicManager.getInstance();
        // Asks the manager for progress reporting; values arrive later through
        // onDeviceMusicProgressUpdate.
        mDeviceMusicManager.getProgressUpdate();
        mDeviceMusicManager.addOnDeviceMusicSongChangedListener(this);
        DeviceMusicManager.getInstance().setOnDeviceModeChangedListener(this);
    }

    @Override
    protected void initData() {
        mTvSongName.setText(mCurrentEntity.getName());
        // A null or empty artist falls back to the unknown string.
        mTvSinger.setText(mCurrentEntity.getArtist() != null && !TextUtils.isEmpty(mCurrentEntity.getArtist()) ? mCurrentEntity.getArtist() : getString(R.string.unknown));
        updatePlayView(mDeviceMusicManager.getCurrentPlayState());
        updatePlayMode(mDeviceMusicManager.getCurrentLoopMode());
    }

    /**
     * State 1 shows the pause drawable and state 2 the play drawable, so the button shows the
     * action a tap would take; any other state leaves the icon unchanged.
     */
    private void updatePlayView(int state) {
        switch (state) {
            case 1:
                mIvPlay.setImageResource(R.drawable.player_btn_pause);
                break;
            case 2:
                mIvPlay.setImageResource(R.drawable.player_btn_play);
                break;
        }
    }

    /**
     * Only loop modes 0, 1 and 3 have icons; any other value keeps the current one.
     */
    private void updatePlayMode(int mode) {
        switch (mode) {
            case 0:
                mIvPlayMode.setImageResource(R.drawable.player_icon_list_circulation);
                break;
            case 1:
                mIvPlayMode.setImageResource(R.drawable.player_icon_single);
                break;
            case 3:
                mIvPlayMode.setImageResource(R.drawable.player_icon_shuffle);
                break;
        }
    }

    @Override
    protected TransitionMode getOverridePendingTransitionMode() {
        return null;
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
        // Both handled codes lead to MainActivity; for code 2 only BluetoothState 0 does, and null
        // data returns early.
        switch (event.getEventCode()) {
            case 25://接收TF卡的插拔状态
                ToastUtils.showToast(this, R.string.Device_does_not_TF);
                readyGoThenKill(MainActivity.class);
                break;
            case 2://蓝牙连接状态变化
                BluetoothState data = (BluetoothState) event.getData();
                if (data == null) {
                    return;
                }
                switch (data.getState()) {
                    case 0:
                        readyGoThenKill(MainActivity.class);
                        break;
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected boolean toggleOverridePendingTransition() {
        return false;
    }

    @OnClick({R.id.iv_back, R.id.iv_last, R.id.iv_play,
            R.id.lv_next, R.id.iv_list, R.id.iv_playmode})
    public void onViewClicked(View view) {
        //判断是否是快速点击
        if (UIUtils.INSTANCE.isFastClick())
            return;
        // Rapid repeat taps are dropped by the fast-click check before any button is handled.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_last:
                mDeviceMusicManager.previous();
                break;
            case R.id.iv_play:
                // Only state 2 sends play; every other state, including 1, sends pause. The icon
                // changes later through onDeviceMusicPlayStateChanged, not here.
                if (mDeviceMusicManager.getCurrentPlayState() == 2) {
                    mDeviceMusicManager.play();
                } else {
                    mDeviceMusicManager.pause();
                }
                break;
            case R.id.lv_next:
                mDeviceMusicManager.next();
                break;
            case R.id.iv_list:
                // The popup lists the full device song list, anchored to the list icon.
                mMusicListPopup.show(DeviceMusicManager.getInstance().getDeviceMusicSongEntities(),mIvList);
                break;
            case R.id.iv_playmode:
                // Cycles 0 to 3 to 1 and back to 0, and an unknown mode restarts at 0; for
                // example, a tap in mode 3 sets 1. The icon updates only when
                // onDeviceMusicLoopModeChanged reports back.
                if (mDeviceMusicManager.getCurrentLoopMode() == 0) {
                    mDeviceMusicManager.setLoopMode(3);
                } else if (mDeviceMusicManager.getCurrentLoopMode() == 3) {
                    mDeviceMusicManager.setLoopMode(1);
                } else if (mDeviceMusicManager.getCurrentLoopMode() == 1) {
                    mDeviceMusicManager.setLoopMode(0);
                } else {
                    mDeviceMusicManager.setLoopMode(0);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registrations in initViewsAndEvents so no callbacks reach the destroyed
        // views.
        mDeviceMusicManager.removeOnDeviceMusicSongChangedListener(this);
        DeviceMusicManager.getInstance().setOnDeviceModeChangedListener(null);
    }

    @Override
    public void onDeviceMusicSongListChanged() {

    }

    @Override
    public void onDeviceMusicLoopModeChanged(int loopMode) {
        updatePlayMode(loopMode);
    }

    @Override
    public void onDeviceMusicPlayStateChanged(int playState) {
        updatePlayView(playState);
    }

    @Override
    public void onDeviceMusicSongChanged(BluetoothDeviceMusicSongEntity entity) {
        // Name and artist each fall back to the unknown string independently when null or empty.
        if (TextUtils.isEmpty(entity.getName())) {
            mTvSongName.setText(getString(R.string.unknown));
        } else {
            mTvSongName.setText(entity.getName());
        }
        if (TextUtils.isEmpty(entity.getArtist())) {
            mTvSinger.setText(getString(R.string.unknown));
        } else {
            mTvSinger.setText(entity.getArtist());
        }
    }

    @Override
    public void onDeviceMusicProgressUpdate(int position, int max) {
        // Max is set before progress so the seek bar clamps the position against the new duration;
        // FormatUtil formats both times.
        mMusicTimeSb.setMax(max);
        mMusicTimeSb.setProgress(position);
        mTvStartTime.setText(FormatUtil.INSTANCE.formatTime(position));
        mTvEndTime.setText(FormatUtil.INSTANCE.formatTime(max));
    }

    /**
     * 设备模式变化
     *
     * @param mode 当前模式
     */
    @Override
    public void onDeviceModeChanged(int mode) {
        //模式为0时跳转到主页
        if (mode == 0) {
            // Any non-zero mode leaves this screen open and playback untouched.
            readyGoThenKill(MainActivity.class);
        }
    }
}
