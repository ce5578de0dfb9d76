/*
 * Shows the Alexa player's current track and drives its playback controls. Track details arrive as
 * sticky AlexaPlayInfoEvent posts; each one redraws title, artist, provider, art, play icon and
 * progress range. It then starts a once-a-second handler loop that polls the player's current
 * time. The loop stops itself when current time equals duration, and onDestroy unregisters and
 * clears pending messages. Clicks send previous, play/pause and next straight to the player, and a
 * bluetooth state of 0 closes the screen.
 */
package com.lorvivik.shanlingcontroller.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.zentalia.lpvr.avslib.LPAVSManager;
import com.zentalia.lpvr.avslib.LPAVSPlayer;
import com.zentalia.lpvr.lpvrbean.interfaces.templateruntime.LPAVSRenderPlayerInfo;
import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.base.BaseAppCompatActivity;
import com.lorvivik.shanlingcontroller.bean.AlexaPlayInfoEvent;
import com.lorvivik.shanlingcontroller.bean.BluetoothState;
import com.lorvivik.shanlingcontroller.bean.EventCenter;
import com.lorvivik.shanlingcontroller.utils.FormatUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AlexaMusicActivity extends BaseAppCompatActivity {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.iv_cover)
    ImageView ivCover;
    @BindView(R.id.tv_song_name)
    TextView tvSongName;
    @BindView(R.id.tv_singer)
    TextView tvSinger;
    @BindView(R.id.iv_last)
    ImageView ivLast;
    @BindView(R.id.iv_play)
    ImageView ivPlay;
    @BindView(R.id.lv_next)
    ImageView lvNext;
    @BindView(R.id.tv_Provider)
    TextView tvProvider;

    @BindView(R.id.musicTimeSb)
    SeekBar musicTimeSb;
    @BindView(R.id.tv_startTime)
    TextView tvStartTime;
    @BindView(R.id.tv_endTime)
    TextView tvEndTime;
    /**
     * Message code for the one-second progress tick; it is the only code the handler acts on.
     */
    private final int MUSIC_WHAT = 1;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MUSIC_WHAT:
                    String text = "消息来了" + LPAVSManager.getInstance(mContext).getPlayer().getDuration();
                    musicTimeSb.setProgress(LPAVSManager.getInstance(mContext).getPlayer().getCurrentTime());
                    // the player counts seconds, formatTime milliseconds
                    tvStartTime.setText(FormatUtil.INSTANCE.formatTime(LPAVSManager.getInstance(mContext).getPlayer().getCurrentTime() * 1000L));
                    // The loop ends only when current time equals duration exactly; otherwise it
                    // reposts itself, keeping one tick pending. Example: with duration 180, the
                    // tick that reads 180 posts nothing more.
                    if (LPAVSManager.getInstance(mContext).getPlayer().getCurrentTime() == LPAVSManager.getInstance(mContext).getPlayer().getDuration()) {
                        handler.removeCallbacksAndMessages(null);
                    } else {
                        handler.sendEmptyMessageDelayed(MUSIC_WHAT, 1000);
                    }
                    break;
            }
        }
    };

    @Override
    protected BaseAppCompatActivity.TransitionMode getOverridePendingTransitionMode() {
        return BaseAppCompatActivity.TransitionMode.BOTTOM;
    }

    @Override
    protected boolean toggleOverridePendingTransition() {
        return true;
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_alexa_music;
    }

    @Override
    protected void onEventComing(EventCenter eventCenter) {
        // Event code 2 carries a BluetoothState; state 0 finishes the screen, and other states or
        // a null payload are ignored.
        if (eventCenter.getEventCode() == 2) {
            BluetoothState o = (BluetoothState) eventCenter.getData();
            if (o == null) {
                return;
            }
            switch (o.getState()) {
                case 0:
                    finish();
                    break;
            }
        }
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected void initViewsAndEvents() {
        //  设置播放进度条不可操作
        musicTimeSb.setEnabled(false);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected boolean isBindEventBusHere() {
        // onCreate registers, once the views are bound
        return false;
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because the subscription is sticky, registering here delivers the most recent
        // AlexaPlayInfoEvent posted before this screen opened.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Drops the pending tick so the handler no longer reads the player or updates views after
        // destroy.
        handler.removeCallbacksAndMessages(null);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(AlexaPlayInfoEvent event) {
        // A null event or payload is ignored, leaving the screen as last drawn.
        if (event == null) {
            return;
        }
        LPAVSRenderPlayerInfo playerInfo = event.getPlayerInfo();
        if (playerInfo == null) {
            return;
        }
        initMusicData(playerInfo);
    }

    private void initMusicData(LPAVSRenderPlayerInfo playerInfo) {
        LPAVSPlayer player = LPAVSManager.getInstance(mContext).getPlayer();
        // Removing any queued tick before restarting keeps a single polling loop when a new track
        // arrives.
        handler.removeCallbacksAndMessages(null);
        String provider = playerInfo.getProvider();
        tvProvider.setText(provider);
        tvSongName.setText(playerInfo.getTitle());
        tvSinger.setText(playerInfo.getSubTitle1());
        ivLast.setEnabled(playerInfo.isPreviousEnabled());
        lvNext.setEnabled(playerInfo.isNextEnabled());
        //加载图片
        if (playerInfo.getArt() != null) {
            String artUrl = playerInfo.getArt().getUrl();
            if (!TextUtils.isEmpty(artUrl)) {
                Glide.with(mContext)
                        .load(artUrl)
                        .placeholder(R.drawable.player_img_default)
                        .error(R.drawable.player_img_default)
                        .into(ivCover);
            }
        }
        // The icon shows the action a tap will perform: pause while playing, play while stopped.
        if (player.isPlaying()) {
            ivPlay.setImageResource(R.drawable.player_btn_pause);
        } else {
            ivPlay.setImageResource(R.drawable.player_btn_play);
        }
        // Max and end label use the player's duration (seconds) at this moment, in the same units
        // as getCurrentTime, and are not refreshed while playing.
        musicTimeSb.setMax(player.getDuration());
        tvEndTime.setText(FormatUtil.INSTANCE.formatTime(player.getDuration() * 1000L));

        // Example: a duration of 200 gives a bar max of 200; each tick then sets progress to the
        // current second, and a current time of 65 is formatted as formatTime(65000).
        handler.sendEmptyMessageDelayed(MUSIC_WHAT, 1000);
    }

    @OnClick({R.id.iv_back, R.id.iv_last, R.id.iv_play, R.id.lv_next})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_last:
                // Previous and next only send the command; title and art are redrawn by a later
                // AlexaPlayInfoEvent, not here.
                LPAVSManager.getInstance(mContext).getPlayer().previous();
                break;
            case R.id.iv_play:
                // The icon switches right after the command, without waiting for the player to
                // report its new state.
                if (LPAVSManager.getInstance(mContext).getPlayer().isPlaying()) {
                    LPAVSManager.getInstance(mContext).getPlayer().pause();
                    ivPlay.setImageResource(R.drawable.player_btn_play);
                } else {
                    LPAVSManager.getInstance(mContext).getPlayer().play();
                    ivPlay.setImageResource(R.drawable.player_btn_pause);
                }
                break;
            case R.id.lv_next:
                LPAVSManager.getInstance(mContext).getPlayer().next();
                break;
        }
    }
}
