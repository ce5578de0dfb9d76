/*
 * Shows one list of songs, either play history or the collection, and plays from it. The integer
 * extra "type" picks which: 1 gives the recently-played title and history deletions, and any other
 * value gives the collection title and collection deletions. Songs load through the presenter from
 * createPresenter. initData, pull-to-refresh and event codes 7 and 26 all call loadSongs. The View
 * overrides switch the screen between the progress bar, the swipe list and the empty layout. The
 * isRefresh flag decides which loading indicator is shown, and musicList is the one list that the
 * adapter, playback, deletion and the multi-select screen all share.
 */
package com.lorvivik.shanlingcontroller.ui.activity;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.lorvivik.shanlingcontroller.base.BaseMVPActivity;
import com.lorvivik.shanlingcontroller.bean.EventCenter;
import com.lorvivik.shanlingcontroller.bean.Music;
import com.lorvivik.shanlingcontroller.music.event.PlayModeEvent;
import com.lorvivik.shanlingcontroller.music.player.PlayHistoryLoader;
import com.lorvivik.shanlingcontroller.music.player.PlayManager;
import com.lorvivik.shanlingcontroller.persenter.HistoryMusicPersenter;
import com.lorvivik.shanlingcontroller.persenter.contract.HistoryMusicContract;
import com.lorvivik.shanlingcontroller.utils.ConvertUtils;
import com.lorvivik.shanlingcontroller.utils.CoverLoader;
import com.lorvivik.shanlingcontroller.utils.PreferenceUtil;
import com.lorvivik.shanlingcontroller.utils.ToastUtils;
import com.lorvivik.shanlingcontroller.view.MusicPopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class HistoryorCollectionMusicActivity extends BaseMVPActivity<HistoryMusicContract.Presenter> implements HistoryMusicContract.View, SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, MusicPopupWindow.onListener {


    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.iv_play)
    ImageView ivPlay;
    @BindView(R.id.rl_head)
    RelativeLayout rlHead;
    @BindView(R.id.tv_playall)
    TextView tvPlayall;
    @BindView(R.id.iv_selecter)
    ImageView ivSelecter;
    @BindView(R.id.rl_playall)
    RelativeLayout rlPlayall;
    @BindView(R.id.lv_songs)
    ListView lvSongs;
    @BindView(R.id.sw)
    SwipeRefreshLayout sw;
    @BindView(R.id.ll_nomusic)
    LinearLayout llNomusic;
    @BindView(R.id.pb)
    ProgressBar pb;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    /**
     * Rows are bound by the anonymous subclass built in initViewsAndEvents; it is created after
     * the views are bound and before any load can deliver data.
     */
    private CommonAdapter<Music> mySongAdapter;
    /**
     * The adapter is built on this list object, and showSongs and onDelete change it in place
     * before calling refresh. playMusic hands it to PlayManager, so its order fixes the positions
     * used by onItemClick.
     */
    private List<Music> musicList = new ArrayList<>();
    private MusicPopupWindow musicPopupWindow;
    /**
     * 1 means history, and every other value means collection; it is read once in getBundleExtras
     * and never changed afterwards.
     */
    private int type;
    /**
     * False for the first load from initData and true for loads started by a swipe or an event;
     * only showLoading reads it.
     */
    private boolean isRefresh = false;

    @Override
    protected void getBundleExtras(Bundle extras) {
        // Bundle.getInt returns 0 when the key is absent, and 0 falls into the collection branch
        // of every type check below.
        type = extras.getInt("type");
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_history_music;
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
    protected boolean toggleOverridePendingTransition() {
        return false;
    }

    /**
     * 初始化控件
     */
    @Override
    protected void initViewsAndEvents() {
        musicPopupWindow = new MusicPopupWindow(this);
        // This activity implements MusicPopupWindow.onListener, so the popup's callbacks return to
        // the overrides here.
        musicPopupWindow.setListener(this);
        musicPopupWindow.setType(2);
        // Two ARGB colors for the swipe spinner.
        sw.setColorSchemeColors(0xFFC8B492, 0xFF444444);
        sw.setOnRefreshListener(this);
        if (type == 1) {
            tvTitle.setText(getString(R.string.Recently_played));
        } else {
            tvTitle.setText(getString(R.string.my_collection));
        }
        // convert fills one row per Music. The title and album turn text_color when the item's mid
        // equals PlayManager.getPlayingId(), so the rows have to be redrawn whenever the playing
        // track changes, as event 6 and playMusic do.
        mySongAdapter = new CommonAdapter<Music>(HistoryorCollectionMusicActivity.this, musicList, R.layout.item_song) {
            @Override
            public void convert(ViewHolder holder, final int position, final Music item) {
                ImageView cover = (ImageView) holder.getView(R.id.iv_cover);
                TextView title = (TextView) holder.getView(R.id.tv_song_name);
                TextView album = (TextView) holder.getView(R.id.tv_ablumname);
                ImageView iv_action = (ImageView) holder.getView(R.id.iv_action);
                CoverLoader.INSTANCE.loadImageView(mContext, item.getCoverUri(), cover);
                title.setText(ConvertUtils.getTitle(item.getTitle()));
                album.setText(ConvertUtils.getArtistAndAlbum(item.getArtist(), item.getAlbum()));
                // getPlayingId() is the receiver of equals, so an item whose mid is null simply
                // compares unequal and gets the normal colors.
                if (PlayManager.getPlayingId().equals(item.getMid())) {
                    title.setTextColor(ContextCompat.getColor(mContext, R.color.text_color));
                    album.setTextColor(ContextCompat.getColor(mContext, R.color.text_color));
                } else {
                    title.setTextColor(ContextCompat.getColor(mContext, R.color.text_normal));
                    album.setTextColor(ContextCompat.getColor(mContext, R.color.text_hint_color));
                }
                // The listener is replaced on every bind because rows are recycled. It captures
                // this row's item, so the popup acts on the song shown and not on a row's earlier
                // one.
                iv_action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        musicPopupWindow.showPopwindow(item, iv_action);
                    }
                });
            }


        };
        lvSongs.setAdapter(mySongAdapter);
        lvSongs.setOnItemClickListener(HistoryorCollectionMusicActivity.this);
    }

    @Override
    protected void initData() {
        // Clearing the flag makes showLoading show the central progress bar for the initial load.
        isRefresh = false;
        mPersenter.loadSongs(HistoryorCollectionMusicActivity.this, type);
    }

    @Override
    protected void onEventComing(EventCenter eventCenter) {
        // Codes 7 and 26 reload the list as a refresh, without the progress bar. Code 6 only
        // redraws the rows, so convert re-checks which one is playing.
        switch (eventCenter.getEventCode()) {
            case 7:
            case 26:
                isRefresh = true;
                mPersenter.loadSongs(HistoryorCollectionMusicActivity.this, type);
                break;
            case 6:
                mySongAdapter.notifyDataSetChanged();

                break;
            default:
                break;
        }

    }

    @Override
    protected HistoryMusicContract.Presenter createPresenter() {
        return new HistoryMusicPersenter();
    }

    @Override
    public void showSongs(List<Music> allMusicList) {
        // Hides the empty layout and both spinners before showing the data.
        llNomusic.setVisibility(View.INVISIBLE);
        sw.setVisibility(View.VISIBLE);
        sw.setRefreshing(false);
        pb.setVisibility(View.GONE);
        // The incoming list is copied into musicList, not kept, so every holder of musicList sees
        // the new songs. An empty input leaves a visible but empty list here; setEmptyView is the
        // separate path for that case.
        this.musicList.clear();
        this.musicList.addAll(allMusicList);
        mySongAdapter.refresh(musicList);

    }

    @Override
    public void setEmptyView() {
        // The inverse of showSongs: only the empty layout stays visible, and both loading
        // indicators are stopped.
        llNomusic.setVisibility(View.VISIBLE);
        pb.setVisibility(View.GONE);
        sw.setVisibility(View.INVISIBLE);
        sw.setRefreshing(false);
    }

    @Override
    public void showLoading() {
        // A swipe or event load already has the SwipeRefreshLayout spinner, so the progress bar
        // appears only when isRefresh is false.
        if (!isRefresh) {
            pb.setVisibility(View.VISIBLE);
        }
        llNomusic.setVisibility(View.INVISIBLE);
    }

    @Override
    public void hideLoading() {
        pb.setVisibility(View.GONE);
        sw.setRefreshing(false);

    }


    @Override
    public void onRefresh() {
        // The flag is set before loadSongs so that a showLoading during this load skips the
        // progress bar. The spinner stays on until showSongs, setEmptyView or hideLoading turns it
        // off.
        isRefresh = true;
        mPersenter.loadSongs(HistoryorCollectionMusicActivity.this, type);
        sw.setRefreshing(true);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // No header views are added to lvSongs, so position indexes musicList directly.
        playMusic(position);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The popup is dismissed here so it is not left open over a finished activity.
        musicPopupWindow.dissmiss();
    }

    /**
     * Plays musicList from the given index. It is used both by row taps and by play-all with index
     * 0.
     */
    public void playMusic(int position) {
        // The device manager's mode is forced to 0 before any playback; the play button in
        // onViewClicked runs the same check.
        if (CustomApplication.getInstance().getBluetoothDeviceManager().getCurrentMode() != 0) {
            CustomApplication.getInstance().getBluetoothDeviceManager().setMode(0);
        }
        // The whole list is passed with the start index, so playback can continue through the
        // remaining songs.
        PlayManager.play(position, musicList, "local");
        preferenceUtil.setMusicPage(0);
        readyGo(MusicPlayActivity.class);
        // The rows are redrawn so convert reads the playing id again and moves the highlight.
        mySongAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDelete(List<Music> list) {
        // Removes the songs from the stored history or collection that matches type, then removes
        // them from musicList. removeAll matches by Music.equals, so the list updates without a
        // reload.
        if (type == 1) {
            PlayHistoryLoader.INSTANCE.removeSongToHistory(list);
        } else {
            PlayHistoryLoader.INSTANCE.removeSongToLove(list);
        }
        musicList.removeAll(list);
        mySongAdapter.refresh(musicList);
        ToastUtils.showToast(HistoryorCollectionMusicActivity.this, R.string.successfully_deleted);

    }


    /**
     * All four ids share this method, and the switch tells them apart by view id.
     */
    @OnClick({R.id.iv_back, R.id.iv_play, R.id.tv_playall, R.id.iv_selecter})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_play:
                if (CustomApplication.getInstance().getBluetoothDeviceManager().getCurrentMode() != 0) {
                    CustomApplication.getInstance().getBluetoothDeviceManager().setMode(0);

                }
                readyGo(MusicPlayActivity.class);
                break;
            case R.id.tv_playall:
                // The empty check shows a toast instead of letting playMusic(0) run on an empty
                // list.
                if (musicList == null || musicList.size() == 0) {
                    ToastUtils.showToast(this, R.string.no_music);
                    return;
                }
                playMusic(0);
                // After play-all starts at index 0, play mode 0 is stored and event 8 carrying a
                // PlayModeEvent is posted for other subscribers.
                PreferenceUtil.getInstance(CustomApplication.getInstance()).setPlayMode(0);
                EventBus.getDefault().post(new EventCenter<>(8, new PlayModeEvent()));
                break;
            case R.id.iv_selecter:
                if (musicList == null || musicList.size() == 0) {
                    ToastUtils.showToast(this, R.string.no_music);
                    return;
                }
                Bundle bundle = new Bundle();
                // musicList is created as an ArrayList, so this cast succeeds at run time. The
                // receiving screen gets the full current list.
                bundle.putParcelableArrayList("musicList", (ArrayList<? extends Parcelable>) musicList);
                // The operating screen is given type 1 for history and 3 for the collection, not
                // this activity's own value.
                if (type == 1) {
                    bundle.putInt("type", 1);
                } else {
                    bundle.putInt("type", 3);
                }
                readyGo(MusicsOperatingActivity.class, bundle);
                break;
        }
    }

}
