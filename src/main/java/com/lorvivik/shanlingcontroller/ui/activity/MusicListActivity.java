/*
 * Screen that lists the songs the presenter loads for a path passed in the extras. Songs are shown
 * through a CommonAdapter backed by musicList, with the row whose id matches PlayManager's playing
 * id drawn in a highlight colour. Tapping a row plays the whole list from that index and opens the
 * player, and the play-all button plays from index 0 after resetting the play mode. The selector
 * button opens a batch-operation screen. Swipe-to-refresh and EventBus events trigger reloads or
 * redraws, and isRefresh decides whether a reload shows the progress bar or the swipe spinner.
 */
package com.lorvivik.shanlingcontroller.ui.activity;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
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
import com.lorvivik.shanlingcontroller.base.BaseMVPActivity;
import com.lorvivik.shanlingcontroller.bean.BluetoothState;
import com.lorvivik.shanlingcontroller.bean.EventCenter;
import com.lorvivik.shanlingcontroller.bean.Music;
import com.lorvivik.shanlingcontroller.music.event.PlayModeEvent;
import com.lorvivik.shanlingcontroller.music.player.PlayManager;
import com.lorvivik.shanlingcontroller.persenter.MusicListPersenter;
import com.lorvivik.shanlingcontroller.persenter.contract.MusicListContract;
import com.lorvivik.shanlingcontroller.utils.ConvertUtils;
import com.lorvivik.shanlingcontroller.utils.CoverLoader;
import com.lorvivik.shanlingcontroller.utils.PreferenceUtil;
import com.lorvivik.shanlingcontroller.utils.ToastUtils;
import com.lorvivik.shanlingcontroller.view.MusicPopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Description: 音乐列表<br>
 */
public class MusicListActivity extends BaseMVPActivity<MusicListContract.Presenter>
        implements MusicListContract.View, SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, MusicPopupWindow.onListener {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.rl_head)
    RelativeLayout rlHead;
    @BindView(R.id.iv_playall)
    ImageView ivPlayall;
    @BindView(R.id.playall)
    RelativeLayout playall;
    @BindView(R.id.iv_selecter)
    ImageView ivSelecter;
    @BindView(R.id.rl_playall)
    RelativeLayout rlPlayall;
    @BindView(R.id.lv_songs)
    ListView lvSongs;
    @BindView(R.id.sw)
    SwipeRefreshLayout sw;
    @BindView(R.id.pb)
    ProgressBar pb;
    /**
     * A single popup shared by every row, and this activity receives its delete callback.
     */
    private MusicPopupWindow musicPopupWindow;
    private CommonAdapter<Music> mySongAdapter;
    /**
     * The one list instance shared by the adapter and handed to PlayManager and to the operation
     * screen. Its contents are replaced in place and the list itself is never reassigned.
     */
    private List<Music> musicList = new ArrayList<>();
    private String path;
    /**
     * False for the first load, so the progress bar shows. True for swipe or event-driven reloads,
     * which show only the spinner.
     */
    private boolean isRefresh = false;

    @Override
    protected void getBundleExtras(Bundle extras) {
        // Reads the "path" extra, which loadSongs receives as is. If the key is missing, path is
        // null.
        path = extras.getString("path");
    }

    @Override
    protected BaseAppCompatActivity.TransitionMode getOverridePendingTransitionMode() {
        return null;
    }

    @Override
    protected boolean toggleOverridePendingTransition() {
        return false;
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_music_list;
    }

    @Override
    protected boolean isBindEventBusHere() {
        // Returning true asks the base class to register for EventBus, which is how onEventComing
        // gets called.
        return true;
    }


    @Override
    protected void initViewsAndEvents() {
        musicPopupWindow = new MusicPopupWindow(this);
        musicPopupWindow.setListener(this);
        // Sets the colours that the refresh spinner cycles through.
        sw.setColorSchemeColors(0xFFC8B492, 0xFF444444);
        sw.setOnRefreshListener(this);
        // The adapter wraps musicList itself, so changes to the list appear after
        // notifyDataSetChanged or refresh.
        mySongAdapter = new CommonAdapter<Music>(this, musicList, R.layout.item_song) {
            @Override
            public void convert(ViewHolder holder, final int position, Music item) {
                ImageView ivCover = (ImageView) holder.getView(R.id.iv_cover);
                TextView tvSongName = (TextView) holder.getView(R.id.tv_song_name);
                TextView tvAblumname = (TextView) holder.getView(R.id.tv_ablumname);
                ImageView iv_action = (ImageView) holder.getView(R.id.iv_action);
                CoverLoader.INSTANCE.loadImageView(mContext, item.getCoverUri(), ivCover);
                tvSongName.setText(ConvertUtils.getTitle(item.getTitle()));
                tvAblumname.setText(ConvertUtils.getArtistAndAlbum(item.getArtist(), item.getAlbum()));
                // A row matching the playing id gets text_color on both lines. Other rows fall
                // back to text_normal and text_hint_color, which resets rows that the adapter
                // reuses.
                if (PlayManager.getPlayingId().equals(item.getMid())) {
                    tvSongName.setTextColor(ContextCompat.getColor(mContext, R.color.text_color));
                    tvAblumname.setTextColor(ContextCompat.getColor(mContext, R.color.text_color));

                } else {
                    tvSongName.setTextColor(ContextCompat.getColor(mContext, R.color.text_normal));
                    tvAblumname.setTextColor(ContextCompat.getColor(mContext, R.color.text_hint_color));

                }

                // The listener is set again on every bind, because reused rows must open the popup
                // for their current item.
                iv_action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        musicPopupWindow.showPopwindow(item, iv_action);
                    }
                });

            }
        };
        lvSongs.setAdapter(mySongAdapter);
        lvSongs.setOnItemClickListener(MusicListActivity.this);
    }

    @Override
    protected void initData() {
        // Resets the flag so the first load uses the progress bar rather than the spinner.
        isRefresh = false;
        mPersenter.loadSongs(this, path);
    }

    @Override
    protected void onEventComing(EventCenter eventCenter) {
        switch (eventCenter.getEventCode()) {
            // For code 2, a null payload is ignored. A state of 0 shows a disconnect toast and
            // closes the screen.
            case 2:
                BluetoothState data = (BluetoothState) eventCenter.getData();
                if (data == null) return;
                if (data.getState() == 0) {
                    ToastUtils.showLongToast(customApplication, R.string.bluetooth_disconnected);
                    finish();
                }
                break;
            case 6:
                // For code 6, only a redraw is done, so the playing highlight updates without
                // reloading.
                mySongAdapter.notifyDataSetChanged();
                break;
            case 7:
                // For code 7, the songs reload quietly, with no progress bar.
                isRefresh = true;
                mPersenter.loadSongs(this, path);
                break;
        }
    }


    @Override
    protected MusicListContract.Presenter createPresenter() {
        return new MusicListPersenter();
    }

    @Override
    public void showSongs(List<Music> songs) {
        // Both loading indicators are stopped before the contents are swapped in.
        sw.setRefreshing(false);
        pb.setVisibility(View.GONE);
        musicList.clear();
        musicList.addAll(songs);
        mySongAdapter.refresh(musicList);
    }

    @Override
    public void showLoading() {
        // Shown only for the first load. A pull-to-refresh already shows its own spinner.
        if (!isRefresh)
            pb.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        pb.setVisibility(View.GONE);
        sw.setRefreshing(false);
    }

    @OnClick({R.id.iv_back, R.id.playall, R.id.iv_selecter})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.playall:
                // An empty list shows a toast and nothing plays.
                if (musicList == null || musicList.size() == 0) {
                    ToastUtils.showToast(this, R.string.no_music);
                    return;
                }
                playMusic(0);
                // Stores play mode 0, then posts event code 8 so that listeners pick up the mode
                // change.
                PreferenceUtil.getInstance(CustomApplication.getInstance()).setPlayMode(0);
                EventBus.getDefault().post(new EventCenter<>(8, new PlayModeEvent()));
                break;
            case R.id.iv_selecter:
                if (musicList == null || musicList.size() == 0) {
                    ToastUtils.showToast(this, R.string.no_music);
                    return;
                }
                Bundle bundle = new Bundle();
                // The cast holds because musicList is created as an ArrayList. Type 2 is passed
                // along to the operation screen.
                bundle.putParcelableArrayList("musicList", (ArrayList<? extends Parcelable>) musicList);
                bundle.putInt("type", 2);
                readyGo(MusicsOperatingActivity.class, bundle);
                break;
        }
    }


    /**
     * Switches the Bluetooth manager to mode 0 if it is in any other mode. Then it passes the full
     * list and the start index to PlayManager, opens the player, records music page 4 and redraws
     * the rows. For example, tapping the third row starts at index 2, with the rest of the list
     * queued.
     */
    public void playMusic(int position) {
        if (CustomApplication.getInstance().getBluetoothDeviceManager().getCurrentMode() != 0) {
            CustomApplication.getInstance().getBluetoothDeviceManager().setMode(0);
        }
        PlayManager.play(position, musicList, "local");
        readyGo(MusicPlayActivity.class);
        preferenceUtil.setMusicPage(4);
        mySongAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        // The flag is set before loading so that showLoading skips the progress bar.
        isRefresh = true;
        mPersenter.loadSongs(this, path);
        sw.setRefreshing(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        playMusic(position);
    }

    @Override
    public void onDelete(List<Music> musics) {
        // removeAll drops every element equal to any of the deleted songs, and the adapter is then
        // refreshed with the same list.
        musicList.removeAll(musics);
        mySongAdapter.refresh(musicList);
    }
}
