/*
 * Shows the song list held by DeviceMusicManager in a swipe-to-refresh list, and starts playback
 * on the device when a row or the play-all image is tapped. initViewsAndEvents builds the adapter
 * from the manager's current list and registers a change listener, which onDestroy removes. That
 * listener, pull-to-refresh and the scan button are the paths that refresh the rows. The isRefresh
 * flag is shared by onRefresh, the scan button and showLoading, and picks which loading indicator
 * appears. Each row's name is compared with the manager's current song, so the playing track is
 * drawn in a different colour.
 */
package com.lorvivik.shanlingcontroller.ui.fragment;

import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.chipsguide.lib.bluetooth.entities.BluetoothDeviceMusicSongEntity;
import com.lorvivik.shanlingcontroller.CustomApplication;
import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.adapter.CommonAdapter;
import com.lorvivik.shanlingcontroller.adapter.ViewHolder;
import com.lorvivik.shanlingcontroller.base.BaseLazyFragment;
import com.lorvivik.shanlingcontroller.bean.EventCenter;
import com.lorvivik.shanlingcontroller.manager.DeviceMusicManager;
import com.lorvivik.shanlingcontroller.ui.activity.DeviceMusicPlayActivity;

import java.util.List;

/**
 * 功能：设备音乐
 */
public class DeviceMusicFragment extends BaseLazyFragment implements AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.playall)
    RelativeLayout playall;//播放全部
    @BindView(R.id.lv_songs)
    ListView lvSongs;//歌曲列表
    @BindView(R.id.sw)
    SwipeRefreshLayout sw;
    @BindView(R.id.ll_nomusic)
    LinearLayout llNomusic;
    @BindView(R.id.pb)
    ProgressBar pb;
    @BindView(R.id.iv_playall)
    ImageView ivPlayall;
    @BindView(R.id.bt_scan)
    Button btScan;
    Unbinder unbinder;

    /**
     * Each refresh hands this adapter whatever list DeviceMusicManager returns at that moment.
     */
    private CommonAdapter<BluetoothDeviceMusicSongEntity> mSongAdapter;

    private boolean isRefresh = false;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position is used directly as an index into the manager's list, so it relies on
        // the adapter showing that same list in the same order.
        startDeviceMusicPlayActivity(position);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_device_music;
    }

    @Override
    protected boolean isBindEventBusHere() {
        return false;
    }

    @Override
    protected void onEventComing(EventCenter eventCenter) {
    }


    @Override
    protected void initViewsAndEvents() {

        //设置颜色
        sw.setColorSchemeColors(0xFFC8B492, 0xFF444444);
        sw.setOnRefreshListener(this);

        //数据变化监听器
        DeviceMusicManager.getInstance().addOnDeviceMusicSongChangedListener(deviceMusicSongChangedListener);

        // The adapter is seeded with the manager's list as it is now; later changes arrive through
        // the listener or setData.
        mSongAdapter = new CommonAdapter<BluetoothDeviceMusicSongEntity>(getContext(), getDeviceMusicSongEntities(),
                R.layout.item_song) {
            @Override
            public void convert(ViewHolder holder, int position, BluetoothDeviceMusicSongEntity songBean) {
                TextView tvFileName = (TextView) holder.getView(R.id.tv_song_name);
                TextView tvAlbuminfo = (TextView) holder.getView(R.id.tv_ablumname);
                ImageView ivAction = (ImageView) holder.getView(R.id.iv_action);
                // The action icon is hidden but keeps its space, since INVISIBLE, unlike GONE,
                // still takes part in layout.
                ivAction.setVisibility(View.INVISIBLE);
                tvFileName.setText(songBean.getName());

                // The album line always shows the localized unknown string; no album data is read
                // from the song.
                String ablumTitle = getResources().getString(R.string.unknown);
                tvAlbuminfo.setText(ablumTitle);

                //设备是否播放的歌曲
                BluetoothDeviceMusicSongEntity currentSong = DeviceMusicManager.getInstance().getCurrentSong();
                // Matching is by name, so two songs with the same name are both highlighted when
                // either one is playing.
                if (songBean.getName().equals(currentSong.getName())) {
                    tvFileName.setTextColor(ContextCompat.getColor(mContext, R.color.text_color));
                    tvAlbuminfo.setTextColor(ContextCompat.getColor(mContext, R.color.text_color));
                } else {
                    tvFileName.setTextColor(ContextCompat.getColor(mContext, R.color.text_normal));
                    tvAlbuminfo.setTextColor(ContextCompat.getColor(mContext, R.color.text_hint_color));
                }
            }
        };
        lvSongs.setAdapter(mSongAdapter);
        lvSongs.setOnItemClickListener(this);
    }

    /**
     * Shows the loading state, then reads the list once. A null list leaves that loading state in
     * place, an empty one switches to the empty view, and a non-empty one shows the list and hands
     * it to the adapter.
     */
    private void setData() {
        showLoading();

        List<BluetoothDeviceMusicSongEntity> deviceMusicSongEntities = getDeviceMusicSongEntities();
        if (deviceMusicSongEntities != null) {
            hideLoading();
            if (deviceMusicSongEntities.size() == 0) {
                setEmptyView();
            } else {
                sw.setVisibility(View.VISIBLE);
                sw.setRefreshing(false);
                llNomusic.setVisibility(View.INVISIBLE);
                pb.setVisibility(View.GONE);
                mSongAdapter.refresh(deviceMusicSongEntities);
            }
        }
    }

    /**
     * 获取歌曲列表
     *
     * @return
     */
    private List<BluetoothDeviceMusicSongEntity> getDeviceMusicSongEntities() {
        return DeviceMusicManager.getInstance().getDeviceMusicSongEntities();
    }

    /**
     * 没有歌曲时显示。“keep empty view”
     */
    public void setEmptyView() {

        llNomusic.setVisibility(View.VISIBLE);
        pb.setVisibility(View.GONE);
        sw.setVisibility(View.INVISIBLE);
        sw.setRefreshing(false);
    }

    public void showLoading() {
        // After a pull, onRefresh sets isRefresh to true, so only the swipe spinner shows; after a
        // scan tap it is false and the centre bar appears instead.
        if (!isRefresh) {
            pb.setVisibility(View.VISIBLE);
        }
        llNomusic.setVisibility(View.INVISIBLE);

    }

    public void hideLoading() {
        pb.setVisibility(View.GONE);
        sw.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        sw.setRefreshing(true);
        // This flag is only ever set to true here. The scan button clears it, so loads started
        // from the scan button show the centre progress bar.
        isRefresh = true;
        setData();
    }

    /**
     * 启动播放界面
     *
     * @param position
     */
    public void startDeviceMusicPlayActivity(int position) {
        // Mode 1 is set only when the device manager reports a different mode, so a device already
        // in that mode gets no extra call.
        if (CustomApplication.getInstance().getBluetoothDeviceManager().getCurrentMode() != 1) {
            CustomApplication.getInstance().getBluetoothDeviceManager().setMode(1);
        }

        BluetoothDeviceMusicSongEntity bluetoothDeviceMusicSongEntity = getDeviceMusicSongEntities().get(position);
        // Playback is requested by the song's own index, not its list position, and the entity
        // itself is also passed to the play screen.
        DeviceMusicManager.getInstance().selectPlay(bluetoothDeviceMusicSongEntity.getIndex());
        DeviceMusicPlayActivity.launch(getContext(), bluetoothDeviceMusicSongEntity);
    }

    /**
     * 设备数据变化监听器
     */
    private DeviceMusicManager.OnDeviceMusicSongChangedListener deviceMusicSongChangedListener = new DeviceMusicManager.OnDeviceMusicSongChangedListener() {
        @Override
        public void onDeviceMusicSongListChanged() {
            // List changes and current-song changes both redraw every row, which is what moves the
            // highlight to the newly playing song.
            mSongAdapter.refresh(getDeviceMusicSongEntities());
        }

        @Override
        public void onDeviceMusicSongChanged(BluetoothDeviceMusicSongEntity device) {
            mSongAdapter.refresh(getDeviceMusicSongEntities());
        }

        // Play state, progress and loop mode do not change this list, so these callbacks do
        // nothing.
        @Override
        public void onDeviceMusicPlayStateChanged(int type) {
        }

        @Override
        public void onDeviceMusicProgressUpdate(int posMs, int duration) {
        }

        @Override
        public void onDeviceMusicLoopModeChanged(int newMode) {
        }
    };

    @Override
    protected void onLazyLoad() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This pairs with the registration in initViewsAndEvents, so the listener is no longer
        // attached once the fragment is destroyed.
        DeviceMusicManager.getInstance().removeOnDeviceMusicSongChangedListener(deviceMusicSongChangedListener);
    }

    @OnClick({R.id.iv_playall, R.id.bt_scan})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_playall:
                // Starts at the first song only when the list exists and has at least one entry,
                // so get(0) is never reached on an empty list.
                if (getDeviceMusicSongEntities() != null && !getDeviceMusicSongEntities().isEmpty()) {
                    startDeviceMusicPlayActivity(0);
                }
                break;
            case R.id.bt_scan:
                isRefresh = false;
                setData();
                break;
        }
    }
}
