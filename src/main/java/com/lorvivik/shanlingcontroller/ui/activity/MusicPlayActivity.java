/*
 * Shows the now-playing screen for a connected player: a two-page pager with a dot indicator, song
 * title and artist, a seek bar with elapsed and total time, and transport buttons that call the
 * static PlayManager. Progress arrives through the PlayProgressListener callback, which initData
 * registers with MusicPlayerService and onDestroy removes. Track, play-state and Bluetooth changes
 * arrive as EventCenter codes in onEventComing. The activity also registers with the
 * DeviceMusicManager singleton in onCreate and clears it in onDestroy, so a device mode change can
 * send the user back to MainActivity. CUE tracks are shown relative to their start time in both
 * directions: incoming progress subtracts it and seeking adds it back.
 */
package com.lorvivik.shanlingcontroller.ui.activity;

import android.bluetooth.BluetoothGatt;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.adapter.MusicPlayFragmentPagerAdapter;
import com.lorvivik.shanlingcontroller.base.BaseAppCompatActivity;
import com.lorvivik.shanlingcontroller.base.BaseAppManager;
import com.lorvivik.shanlingcontroller.base.BaseLazyFragment;
import com.lorvivik.shanlingcontroller.bean.BluetoothState;
import com.lorvivik.shanlingcontroller.bean.EventCenter;
import com.lorvivik.shanlingcontroller.bean.Music;
import com.lorvivik.shanlingcontroller.manager.DeviceMusicManager;
import com.lorvivik.shanlingcontroller.music.event.MetaChangedEvent;
import com.lorvivik.shanlingcontroller.music.player.MusicPlayerService;
import com.lorvivik.shanlingcontroller.music.player.PlayManager;
import com.lorvivik.shanlingcontroller.music.player.playback.PlayProgressListener;
import com.lorvivik.shanlingcontroller.ui.fragment.MusicCoverFragment;
import com.lorvivik.shanlingcontroller.ui.fragment.MusicInformationFragment;
import com.lorvivik.shanlingcontroller.utils.FormatUtil;
import com.lorvivik.shanlingcontroller.utils.ToastUtils;
import com.lorvivik.shanlingcontroller.utils.UIUtils;
import com.lorvivik.shanlingcontroller.view.MusicListPopup;

import java.util.List;
import java.util.WeakHashMap;

import org.greenrobot.eventbus.EventBus;

public class MusicPlayActivity extends BaseAppCompatActivity implements PlayProgressListener, MusicListPopup.onListener, DeviceMusicManager.onDeviceModeChangedListener {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.iv_ble)
    ImageView ivble;
    @BindView(R.id.view_pager)
    ViewPager viewPager;
    @BindView(R.id.ll_indicate)
    LinearLayout llIndicate;
    @BindView(R.id.tv_song_name)
    TextView tvSongName;
    @BindView(R.id.tv_singer)
    TextView tvSinger;
    @BindView(R.id.tv_startTime)
    TextView tvStartTime;
    @BindView(R.id.musicTimeSb)
    SeekBar musicTimeSb;
    @BindView(R.id.tv_endTime)
    TextView tvEndTime;
    @BindView(R.id.iv_playmode)
    ImageView ivPlaymode;
    @BindView(R.id.iv_last)
    ImageView ivLast;
    @BindView(R.id.iv_play)
    ImageView ivPlay;
    @BindView(R.id.lv_next)
    ImageView lvNext;
    @BindView(R.id.iv_list)
    ImageView ivList;

    /**
     * Pager pages keyed by position, 0 for the cover fragment and 1 for the information fragment,
     * handed to the pager adapter; emptied and dropped in onDestroy.
     */
    private WeakHashMap<Integer, BaseLazyFragment> mSavedFragment;

    /**
     * Layout params shared by the indicator dots, with 5 pixel margins on each side; built in
     * initDotViews and reused for every dot.
     */
    private LinearLayout.LayoutParams dotParams;

    /**
     * Popup listing the current play queue, created once in initViewsAndEvents with this activity
     * as its listener and shown from the list button.
     */
    private MusicListPopup musicListPopup;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and set back to null in onDestroy, so the manager is not left holding
        // this screen after it is destroyed.
        DeviceMusicManager.getInstance().setOnDeviceModeChangedListener(this);
    }

    @Override
    protected boolean toggleOverridePendingTransition() {
        return false;
    }

    @Override
    protected BaseAppCompatActivity.TransitionMode getOverridePendingTransitionMode() {
        return null;
    }

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_music_play;
    }

    /**
     * Builds the two pages, wires the pager and seek bar listeners and adds the dots. It then
     * syncs the play button, mode icon and song text to the current PlayManager state, so the
     * screen is correct before any event arrives.
     */
    @Override
    protected void initViewsAndEvents() {
        mSavedFragment = new WeakHashMap<>();
        mSavedFragment.put(0, new MusicCoverFragment());
        mSavedFragment.put(1, new MusicInformationFragment());
        MusicPlayFragmentPagerAdapter adapter = new MusicPlayFragmentPagerAdapter(getSupportFragmentManager(), mSavedFragment);
        viewPager.setAdapter(adapter);
        initViewListener();
        initDotViews();
        updatePlayView();
        updatePlayMode();
        setSinger(PlayManager.getPlayingMusic());
        // The popup is created here, after the views are bound; the list branch of onViewClicked
        // relies on it being non-null.
        musicListPopup = new MusicListPopup(this);
        musicListPopup.setListener(this);
    }

    /**
     * Fills the title and artist from a track. A null track shows the unknown string in both. An
     * empty artist alone falls back to unknown, while the title is used as given.
     */
    private void setSinger(Music music) {
        // Selecting the title view is what lets a TextView whose layout uses marquee ellipsizing
        // scroll a long name.
        tvSongName.setSelected(true);
        if (music == null) {
            tvSinger.setText(getString(R.string.unknown));
            tvSongName.setText(getString(R.string.unknown));
        } else {
            if (TextUtils.isEmpty(music.getArtist())) {
                tvSinger.setText(getString(R.string.unknown));
            } else {
                tvSinger.setText(music.getArtist());
            }
            tvSongName.setText(music.getTitle());
        }
    }

    /**
     * Shows the pause icon while PlayManager reports playing and the play icon otherwise, matching
     * what a tap on the button, which calls playPause, will do.
     */
    private void updatePlayView() {
        if (PlayManager.isPlaying()) {
            ivPlay.setImageResource(R.drawable.player_btn_pause);
        } else {
            ivPlay.setImageResource(R.drawable.player_btn_play);
        }
    }

    /**
     * Adds one dot per pager page, with the first highlighted to match the pager starting on page
     * 0.
     */
    private void initDotViews() {
        dotParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dotParams.leftMargin = 5;
        dotParams.rightMargin = 5;
        // Returning when dots already exist keeps a second call from adding another pair.
        if (llIndicate.getChildCount() > 0) {
            return;
        } else {
            // Two dots, matching the two entries put in mSavedFragment; adding a page needs this
            // count raised as well.
            for (int i = 0; i < 2; i++) {
                ImageView imageView = new ImageView(mContext);
                if (i == 0) {
                    imageView.setImageResource(R.drawable.point_select);
                } else {
                    imageView.setImageResource(R.drawable.point_normal);
                }
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                llIndicate.addView(imageView, dotParams);
            }
        }
    }

    private void initViewListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Highlights only the dot at the selected index and resets the rest. For example,
                // moving to page 1 gives dot 1 point_select and dot 0 point_normal.
                for (int i = 0; i < llIndicate.getChildCount(); i++) {
                    ImageView childAt = (ImageView) llIndicate.getChildAt(i);
                    if (i == position) {
                        childAt.setImageResource(R.drawable.point_select);
                    } else {
                        childAt.setImageResource(R.drawable.point_normal);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        musicTimeSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Seeking happens only when the finger lifts, not on every progress change, so a drag
            // does not send a stream of seeks.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // For a CUE track the bar counts from the track's own start, so its CUE start time
                // is added back: a start of 120000 with progress 30000 seeks to 150000.
                if (PlayManager.getPlayingMusic() != null && PlayManager.getPlayingMusic().isCUESong() == 1) {
                    PlayManager.seekTo((int) (seekBar.getProgress() + PlayManager.getPlayingMusic().getCUEStartTime()));
                } else {
                    PlayManager.seekTo(seekBar.getProgress());
                }
            }
        });
    }

    private void updatePlayMode() {
        UIUtils.INSTANCE.updatePlayMode(ivPlaymode, false);
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    /**
     * Starts progress callbacks; the matching removeProgressListener call is in onDestroy.
     */
    @Override
    protected void initData() {
        MusicPlayerService.addProgressListener(this);
    }

    @Override
    protected void onEventComing(EventCenter eventCenter) {
        // Code 6 carries a MetaChangedEvent whose track refreshes the text. Code 9 only resyncs
        // the play button. Code 2 carries a BluetoothState. Any other code is ignored.
        switch (eventCenter.getEventCode()) {
            case 6:
                setSinger(((MetaChangedEvent) eventCenter.getData()).getMusic());
                break;
            case 9:
                updatePlayView();
                break;
            case 2: //连接成功 或 失败
                BluetoothState bleConnectEvent = (BluetoothState) eventCenter.getData();
                // A null state is dropped. Only STATE_DISCONNECTED acts, by toasting and closing
                // the screen; other states leave it open.
                if (bleConnectEvent == null) return;
                if (bleConnectEvent.getState() == BluetoothGatt.STATE_DISCONNECTED) {
                    ToastUtils.showLongToast(customApplication, R.string.bluetooth_disconnected);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Skipped unless isOnResume is set, so a screen not in the foreground leaves its views alone.
     * Inside, the bar's maximum is always set to the reported total time.
     */
    @Override
    public void onProgressUpdate(long currentTime, long totalTime) {
        if (isOnResume) {
            musicTimeSb.setMax((int) totalTime);
            // A CUE track past its start shows the time since that start: a start of 120000 and a
            // current time of 150000 give progress 30000, formatted the same way for the label.
            // Before the start, the raw current time is shown.
            if (PlayManager.getPlayingMusic().isCUESong() == 1) {
                if (currentTime >= PlayManager.getPlayingMusic().getCUEStartTime()) {
                    musicTimeSb.setProgress((int) (currentTime - PlayManager.getPlayingMusic().getCUEStartTime()));
                    tvStartTime.setText(FormatUtil.INSTANCE.formatTime((currentTime - PlayManager.getPlayingMusic().getCUEStartTime())));
                } else {
                    musicTimeSb.setProgress((int) currentTime);
                    tvStartTime.setText(FormatUtil.INSTANCE.formatTime(currentTime));
                }
            } else {
                musicTimeSb.setProgress((int) currentTime);
                tvStartTime.setText(FormatUtil.INSTANCE.formatTime(currentTime));
            }
            // The end label shows the full reported total, not a CUE-relative length.
            tvEndTime.setText(FormatUtil.INSTANCE.formatTime(totalTime));
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes both registrations made in onCreate and initData, so neither the manager nor the
        // service keeps calling a destroyed activity.
        super.onDestroy();
        DeviceMusicManager.getInstance().setOnDeviceModeChangedListener(null);
        MusicPlayerService.removeProgressListener(this);
        mSavedFragment.clear();
        mSavedFragment = null;
    }

    @OnClick({R.id.iv_back, R.id.iv_list, R.id.iv_playmode, R.id.iv_last, R.id.iv_play, R.id.lv_next, R.id.iv_ble})
    public void onViewClicked(View view) {
        // A click that UIUtils counts as too fast is dropped before any branch runs.
        if (UIUtils.INSTANCE.isFastClick()) return;
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_last:
                PlayManager.prev();
                break;
            case R.id.iv_play:
                PlayManager.playPause();
                break;
            case R.id.lv_next:
                PlayManager.next();
                break;
            case R.id.iv_list:
                // The popup gets the queue as PlayManager returns it at click time and is anchored
                // to the list button.
                List<Music> playList = PlayManager.getPlayList();
                musicListPopup.show(playList, ivList);
                break;
            case R.id.iv_playmode:
                // Passing true is what sets this call apart from updatePlayMode() and
                // onModeChange(), which both pass false.
                UIUtils.INSTANCE.updatePlayMode(ivPlaymode, true);
                break;
            case R.id.iv_ble:
                // Posts code 5 with the stored device MAC and marks the application as not
                // connected. It then closes MusicPlayActivity through the app manager and opens
                // BleActivity.
                EventBus.getDefault().post(new EventCenter(5, preferenceUtil.getBleMac()));
                customApplication.setConnected(false);
                BaseAppManager.getInstance().finishActivityclass(MusicPlayActivity.class);
                readyGo(BleActivity.class);
                break;
        }
    }

    /**
     * Called when the playback mode changes; redraws the mode icon with the same false flag used
     * at start-up.
     */
    @Override
    public void onModeChange() {
        UIUtils.INSTANCE.updatePlayMode(ivPlaymode, false);
    }

    @Override
    public void onPlayErro() {
    }

    @Override
    public void onDeviceModeChanged(int oldMode) {
        // Only a nonzero previous mode leaves for MainActivity and closes this screen; a previous
        // mode of 0 keeps it open.
        if (oldMode != 0) {
            readyGoThenKill(MainActivity.class);
        }
    }
}
