/*
 * Shows the local song list, asks the presenter to load it, and starts playback from it. The
 * presenter answers through showLoading, showSongs, setEmptyView and hideLoading, and each of
 * these switches the visibility of the progress bar, the list area and the no-music panel. The
 * isRefresh flag is set just before each loadSongs call and decides whether showLoading shows the
 * central progress bar. musicList is the one list the adapter is built on. Loading, searching and
 * deleting all clear, refill or trim it in place, and playMusic hands it to PlayManager.
 */
package com.lorvivik.shanlingcontroller.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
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

import com.lorvivik.shanlingcontroller.CustomApplication;
import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.adapter.CommonAdapter;
import com.lorvivik.shanlingcontroller.adapter.ViewHolder;
import com.lorvivik.shanlingcontroller.base.BaseMVPFragment;
import com.lorvivik.shanlingcontroller.bean.EventCenter;
import com.lorvivik.shanlingcontroller.bean.Music;
import com.lorvivik.shanlingcontroller.music.event.PlayModeEvent;
import com.lorvivik.shanlingcontroller.music.player.PlayManager;
import com.lorvivik.shanlingcontroller.music.player.SongLoader;
import com.lorvivik.shanlingcontroller.persenter.SongsPresenter;
import com.lorvivik.shanlingcontroller.persenter.contract.SongFragmentContract;
import com.lorvivik.shanlingcontroller.ui.activity.MusicPlayActivity;
import com.lorvivik.shanlingcontroller.ui.activity.MusicsOperatingActivity;
import com.lorvivik.shanlingcontroller.utils.ConvertUtils;
import com.lorvivik.shanlingcontroller.utils.CoverLoader;
import com.lorvivik.shanlingcontroller.utils.PreferenceUtil;
import com.lorvivik.shanlingcontroller.utils.ToastUtils;
import com.lorvivik.shanlingcontroller.view.ClearableEditText;
import com.lorvivik.shanlingcontroller.view.MusicPopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

@SuppressWarnings("unchecked")
public class SongFragment extends BaseMVPFragment<SongFragmentContract.Presenter> implements SongFragmentContract.View,
        SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, TextView.OnEditorActionListener,
        MusicPopupWindow.onListener {


    @BindView(R.id.et_song)
    ClearableEditText etSong;
    @BindView(R.id.rl_song)
    RelativeLayout rlSong;
    @BindView(R.id.iv_playall)
    ImageView ivPlayall;
    @BindView(R.id.playall)
    RelativeLayout playall;
    @BindView(R.id.rl_playall)
    RelativeLayout rlPlayall;
    @BindView(R.id.lv_songs)
    ListView lvSongs;
    @BindView(R.id.sw)
    SwipeRefreshLayout sw;
    @BindView(R.id.bt_scan)
    Button btScan;
    @BindView(R.id.ll_nomusic)
    LinearLayout llNomusic;
    @BindView(R.id.pb)
    ProgressBar pb;
    @BindView(R.id.iv_selecter)
    ImageView ivSelecter;


    /**
     * Built in initViewsAndEvents over musicList. Rows change color on notifyDataSetChanged
     * because convert compares each song's mid with PlayManager's playing id.
     */
    private CommonAdapter<Music> mySongAdapter;
    /**
     * The field is never reassigned, only cleared and refilled, so the cast to ArrayList in
     * onViewClicked always succeeds.
     */
    private List<Music> musicList = new ArrayList<>();
    /**
     * True while a swipe or event-driven reload is running. showLoading reads it to decide whether
     * to skip the central progress bar.
     */
    private boolean isRefresh = false;
    private MusicPopupWindow musicPopupWindow;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_song;
    }

    @Override
    protected SongFragmentContract.Presenter createPresenter() {
        return new SongsPresenter();
    }

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    @Override
    protected void onEventComing(EventCenter center) {
        // Code 7 reloads the same way as a pull-to-refresh, passing true to loadSongs. Code 6 only
        // redraws the rows so the playing-song highlight is recomputed. Other codes are ignored.
        switch (center.getEventCode()) {
            case 7:
                isRefresh = true;
                mPresenter.loadSongs(true);
                break;
            case 6:
                mySongAdapter.notifyDataSetChanged();
            default:
                break;

        }
    }

    @Override
    protected void initViewsAndEvents() {

        musicPopupWindow = new MusicPopupWindow(getActivity());
        musicPopupWindow.setListener(this);
        // The swipe spinner cycles between these two colors.
        sw.setColorSchemeColors(Color.parseColor("#C8B492"), Color.parseColor("#444444"));
        sw.setOnRefreshListener(this);
        mySongAdapter = new CommonAdapter<Music>(getActivity(), musicList, R.layout.item_song) {
            @Override
            public void convert(final ViewHolder holder, int position, final Music musics) {
                ImageView cover = (ImageView) holder.getView(R.id.iv_cover);
                TextView songName = (TextView) holder.getView(R.id.tv_song_name);
                TextView albumName = (TextView) holder.getView(R.id.tv_ablumname);
                final ImageView iv_action = (ImageView) holder.getView(R.id.iv_action);
                CoverLoader.INSTANCE.loadImageView(mContext, musics.getCoverUri(), cover);
                songName.setText(ConvertUtils.getTitle(musics.getTitle()));
                albumName.setText(ConvertUtils.getArtistAndAlbum(musics.getArtist(), musics.getAlbum()));
                // Both branches set both colors because ListView reuses row views, which would
                // otherwise keep a previous song's highlight.
                if (PlayManager.getPlayingId().equals(musics.getMid())) {
                    songName.setTextColor(ContextCompat.getColor(mContext, R.color.text_color));
                    albumName.setTextColor(ContextCompat.getColor(mContext, R.color.text_color));
                } else {
                    songName.setTextColor(ContextCompat.getColor(mContext, R.color.text_normal));
                    albumName.setTextColor(ContextCompat.getColor(mContext, R.color.text_hint_color));
                }
                // A new listener is set on every bind so the popup opens for the song now shown in
                // this reused row, anchored to its action icon.
                iv_action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        musicPopupWindow.showPopwindow(musics, iv_action);
                    }
                });
            }
        };
        lvSongs.setAdapter(mySongAdapter);
        lvSongs.setOnItemClickListener(this);
        etSong.setOnEditorActionListener(this);
    }


    @Override
    protected void onLazyLoad() {
        // A first load clears isRefresh and passes false, so showLoading shows the central
        // progress bar.
        isRefresh = false;
        mPresenter.loadSongs(false);
    }

    @Override
    public void showSongs(List<Music> songsList) {
        llNomusic.setVisibility(View.INVISIBLE);
        rlSong.setVisibility(View.VISIBLE);
        rlPlayall.setVisibility(View.VISIBLE);
        sw.setRefreshing(false);
        pb.setVisibility(View.GONE);
        // Clears and refills the list instead of replacing it, so musicList stays the instance
        // that the adapter and the other methods use.
        musicList.clear();
        musicList.addAll(songsList);
        mySongAdapter.refresh(musicList);
    }

    @Override
    public void setEmptyView() {
        llNomusic.setVisibility(View.VISIBLE);
        rlSong.setVisibility(View.INVISIBLE);
        rlPlayall.setVisibility(View.INVISIBLE);
        pb.setVisibility(View.GONE);
        sw.setRefreshing(false);

    }

    @Override
    public void showLoading() {
        // During a swipe or event reload the central bar stays hidden. The no-music panel is
        // hidden in either case.
        if (!isRefresh) {
            pb.setVisibility(View.VISIBLE);
        }
        llNomusic.setVisibility(View.INVISIBLE);
    }

    @Override
    public void hideLoading() {
        pb.setVisibility(View.GONE);
    }




    @OnClick({R.id.bt_scan, R.id.iv_selecter,R.id.playall})
    public void onViewClicked(View view) {
        switch (view.getId()) {

            case R.id.bt_scan:
                isRefresh = false;
                mPresenter.loadSongs(false);
                break;
            case R.id.iv_selecter:
                // With no songs loaded, the operating screen is not opened and a toast is shown
                // instead.
                if (musicList == null || musicList.size() == 0) {
                    ToastUtils.showToast(CustomApplication.getInstance(), R.string.no_music);
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("musicList", (java.util.ArrayList<? extends android.os.Parcelable>) musicList);
                // The whole current list goes under the key musicList, with type set to 2.
                bundle.putInt("type", 2);
                readyGo(MusicsOperatingActivity.class, bundle);
                break;

            case R.id.playall:
                if (musicList == null || musicList.size() == 0) {
                    ToastUtils.showToast(getActivity(), R.string.no_music);
                    return;
                }
                // Starts the list at index 0 and stores play mode 0. It then posts event code 8 so
                // bus subscribers can pick up the new play mode.
                playMusic(0);
                PreferenceUtil.getInstance(CustomApplication.getInstance()).setPlayMode(0);
                EventBus.getDefault().post(new EventCenter<PlayModeEvent>(8, new PlayModeEvent()));

                break;
            default:
                break;
        }
    }


    @Override
    public void onRefresh() {
        // isRefresh is set before loadSongs so that a showLoading call made during loadSongs sees
        // the refresh state.
        isRefresh = true;
        mPresenter.loadSongs(true);
        sw.setRefreshing(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        playMusic(position);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The popup is dismissed and its reference dropped when the fragment is destroyed.
        musicPopupWindow.dissmiss();
        musicPopupWindow = null;
    }

    public void playMusic(int position) {
        // Switches the Bluetooth device manager to mode 0, but only when it is in another mode,
        // before playback starts.
        if (CustomApplication.getInstance().getBluetoothDeviceManager().getCurrentMode() != 0) {
            CustomApplication.getInstance().getBluetoothDeviceManager().setMode(0);
        }
        // Plays the current list from position, tagged local. Row positions match musicList
        // because the adapter was built on that list.
        PlayManager.play(position,musicList, "local");
        preferenceUtil.setMusicPage(0);
        readyGo(MusicPlayActivity.class);
        // Redraws the rows so the highlight moves to the newly playing song.
        mySongAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Reacts to the keyboard search action or an Enter key. Any other action returns false so
        // the editor handles it itself.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            String keyword = etSong.getText().toString().trim();
            // A blank keyword, such as three spaces that trim to empty, shows a hint and consumes
            // the action without touching the list.
            if (TextUtils.isEmpty(keyword)) {
                ToastUtils.showToast(CustomApplication.getInstance(), R.string.Search_localsongs);
                return true;
            }
            // This local musicList shadows the field. An empty result still replaces the shown
            // list, so the list is left empty after the toast.
            List<Music> musicList = SongLoader.INSTANCE.getSongsForName(keyword);
            if (musicList.size() == 0) {
                ToastUtils.showToast(CustomApplication.getInstance(), R.string.Nosongs_found);
            }
            this.musicList.clear();
            this.musicList.addAll(musicList);
            mySongAdapter.refresh(this.musicList);
            mySongAdapter.notifyDataSetChanged();
            return true;
        }
        return false;
    }


    @Override
    public void onDelete(List<Music> removes) {
        // removeAll drops every element equal to any removed song, using Music's equals, before
        // the adapter is refreshed.
        musicList.removeAll(removes);
       mySongAdapter.refresh(musicList);

    }


}
