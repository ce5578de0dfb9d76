/*
 * Shows the tracks the presenter loads for the path passed in the extras, with loading, empty and
 * swipe-to-refresh states, and starts playback from the list. The presenter replies through
 * showLoading, showSongs, setEmptyView and hideLoading. The isRefresh flag, set before each
 * request, decides whether the central progress bar appears. Tapping a row or the play-all bar
 * hands the whole list and an index to PlayManager under the "local" source and opens
 * MusicPlayActivity. Each row also opens a popup for its track, and bus events either redraw the
 * rows or close the screen when Bluetooth drops.
 */
package com.lorvivik.shanlingcontroller.ui.activity;

import android.os.Bundle;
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

import com.lorvivik.shanlingcontroller.CustomApplication;
import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.adapter.CommonAdapter;
import com.lorvivik.shanlingcontroller.adapter.ViewHolder;
import com.lorvivik.shanlingcontroller.base.BaseMVPActivity;
import com.lorvivik.shanlingcontroller.bean.BluetoothState;
import com.lorvivik.shanlingcontroller.bean.EventCenter;
import com.lorvivik.shanlingcontroller.bean.Music;
import com.lorvivik.shanlingcontroller.music.event.PlayModeEvent;
import com.lorvivik.shanlingcontroller.music.player.PlayManager;
import com.lorvivik.shanlingcontroller.persenter.CUEDetailPersenter;
import com.lorvivik.shanlingcontroller.persenter.contract.CUEDetailContract;
import com.lorvivik.shanlingcontroller.utils.ConvertUtils;
import com.lorvivik.shanlingcontroller.utils.CoverLoader;
import com.lorvivik.shanlingcontroller.utils.PreferenceUtil;
import com.lorvivik.shanlingcontroller.utils.ToastUtils;
import com.lorvivik.shanlingcontroller.view.MusicPopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CUEDetailActivity extends BaseMVPActivity<CUEDetailContract.Presenter> implements CUEDetailContract.View, SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, MusicPopupWindow.onListener {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.rl_head)
    RelativeLayout rlHead;
    /**
     * Path from the "path" extra; it is the only input sent to the presenter.
     */
    private String path;
    private String name = "";
    /**
     * True while a swipe refresh is pending, so showLoading leaves the central progress bar
     * hidden.
     */
    private boolean isRefresh = false;
    /**
     * The adapter and PlayManager are given this same list, so showSongs refills it in place
     * instead of replacing it.
     */
    private List<Music> musicList = new ArrayList<>();
    private CommonAdapter<Music> mySongAdapter;
    @BindView(R.id.ll_nomusic)
    LinearLayout llNomusic;
    @BindView(R.id.playall)
    RelativeLayout playall;
    @BindView(R.id.sw)
    SwipeRefreshLayout sw;
    @BindView(R.id.bt_scan)
    Button btScan;
    @BindView(R.id.pb)
    ProgressBar pb;
    @BindView(R.id.lv_songs)
    ListView lvSongs;
    private MusicPopupWindow musicPopupWindow;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_cuedetail;
    }

    @Override
    protected boolean toggleOverridePendingTransition() {
        return false;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        path = extras.getString("path");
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
    protected void initViewsAndEvents() {
        musicPopupWindow = new MusicPopupWindow(this);
        musicPopupWindow.setListener(this);
        sw.setColorSchemeColors(0xffc8b492, 0xff444444);
        sw.setOnRefreshListener(this);
        mySongAdapter = new CommonAdapter<Music>(this, musicList, R.layout.item_song) {
            @Override
            public void convert(ViewHolder holder, final int position, final Music item) {
                TextView tv_song_name = holder.getView(R.id.tv_song_name);
                TextView tv_ablumname = holder.getView(R.id.tv_ablumname);
                ImageView iv_action = holder.getView(R.id.iv_action);
                tv_song_name.setText(item.getTitle());
                tv_ablumname.setText(name);
                ImageView iv_cover = holder.getView(R.id.iv_cover);
                CoverLoader.INSTANCE.loadImageView(this.mContext, item.getCoverUri(), iv_cover);
                // These formatted values overwrite the raw title and album text set just above.
                tv_song_name.setText(ConvertUtils.getTitle(item.getTitle()));
                tv_ablumname.setText(ConvertUtils.getArtistAndAlbum(item.getArtist(), item.getAlbum()));
                // The row whose mid matches the playing id gets the highlight colours; rows are
                // recoloured only when the adapter redraws.
                if (PlayManager.getPlayingId().equals(item.getMid())) {
                    tv_song_name.setTextColor(ContextCompat.getColor(mContext, R.color.text_color));
                    tv_ablumname.setTextColor(ContextCompat.getColor(mContext, R.color.text_color));
                } else {
                    tv_song_name.setTextColor(ContextCompat.getColor(mContext, R.color.text_normal));
                    tv_ablumname.setTextColor(ContextCompat.getColor(mContext, R.color.text_hint_color));
                }
                // The popup is anchored to the action icon of the row that was tapped.
                iv_action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        musicPopupWindow.showPopwindow(item, iv_action);
                    }
                });
            }
        };
        lvSongs.setOnItemClickListener(this);
        lvSongs.setAdapter(mySongAdapter);
    }

    @Override
    protected void initData() {
        init(false);
    }

    /**
     * The flag is stored before the presenter is asked, because showLoading reads it when the
     * request starts.
     */
    private void init(boolean isRefresh) {
        this.isRefresh = isRefresh;
        mPersenter.getMusics(path);
    }

    @Override
    protected void onEventComing(EventCenter center) {
        switch (center.getEventCode()) {
            // Event 6 only redraws the rows, which re-checks each row against the playing id.
            case 6:
                mySongAdapter.notifyDataSetChanged();
                break;
            // Event 2 with state 0 closes the screen right after the toast.
            case 2:
                BluetoothState state= (BluetoothState) center.getData();
                if(state==null){
                    return;
                }
                if(state.getState()== 0){
                    ToastUtils.showLongToast(customApplication,R.string.bluetooth_disconnected);
                    finish();

                }
                break;
            default:
                break;
        }
    }

    @Override
    public void showSongs(List<Music> songs) {
        llNomusic.setVisibility(View.INVISIBLE);
        playall.setVisibility(View.VISIBLE);
        sw.setVisibility(View.VISIBLE);
        sw.setRefreshing(false);
        pb.setVisibility(View.GONE);
        // Clearing and refilling keeps musicList the same object the adapter holds.
        musicList.clear();
        musicList.addAll(songs);
        mySongAdapter.refresh(musicList);
    }

    @Override
    public void setEmptyView() {
        llNomusic.setVisibility(View.VISIBLE);
        playall.setVisibility(View.INVISIBLE);
        pb.setVisibility(View.GONE);
        sw.setVisibility(View.INVISIBLE);
        sw.setRefreshing(false);
    }

    @Override
    public void showLoading() {
        // On a swipe refresh the SwipeRefreshLayout spinner is already showing, so the central bar
        // is skipped.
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
    protected CUEDetailContract.Presenter createPresenter() {
        return new CUEDetailPersenter();
    }

    @OnClick({R.id.iv_back, R.id.bt_scan, R.id.playall})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.bt_scan:
                init(false);
                break;
            case R.id.playall:
                // With an empty list only a toast is shown. Otherwise play-all starts at index 0,
                // stores play mode 0 and posts event 8 carrying a PlayModeEvent.
                if (musicList == null || musicList.size() == 0) {
                    ToastUtils.showToast(this, R.string.no_music);
                    return;
                }
                playMusic(0);
                PreferenceUtil.getInstance(CustomApplication.getInstance()).setPlayMode(0);
                EventBus.getDefault().post(new EventCenter<PlayModeEvent>(8, new PlayModeEvent()));
                break;
        }
    }

    public void playMusic(int position) {
        // The device manager is switched to mode 0 before playback whenever it reports any other
        // mode.
        if (CustomApplication.getInstance().getBluetoothDeviceManager().getCurrentMode() != 0) {
            CustomApplication.getInstance().getBluetoothDeviceManager().setMode(0);
        }
        // The whole list and the index go to PlayManager, and the redraw after it recolours the
        // rows against the playing id.
        PlayManager.play(position, musicList, "local");
        readyGo(MusicPlayActivity.class);
        mySongAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        // Keeps the spinner showing and reloads with isRefresh true.
        sw.setRefreshing(true);
        init(true);
    }

    @Override
    public void onDelete(List<Music> musics) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the row popup so it is not left open after the activity is gone.
        musicPopupWindow.dissmiss();
    }

    /**
     * Same steps as playMusic with the tapped index, plus setMusicPage(5) on the preferences
     * helper.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (CustomApplication.getInstance().getBluetoothDeviceManager().getCurrentMode() != 0) {
            CustomApplication.getInstance().getBluetoothDeviceManager().setMode(0);
        }
        PlayManager.play(i, musicList, "local");
        readyGo(MusicPlayActivity.class);
        preferenceUtil.setMusicPage(5);
        mySongAdapter.notifyDataSetChanged();
    }
}
