/*
 * Shows the songs of one music style: the style name from the launching extras picks the cover
 * image and title, and initData asks the presenter to load that style's songs, which arrive in
 * showSongs and fill musicList. The same musicList backs the list adapter, is handed to
 * PlayManager when a row or play-all is tapped, and is passed on to MusicsOperatingActivity.
 * EventBus events redraw the rows, reload the list, or close the screen when a Bluetooth state of
 * 0 arrives. Pull-to-refresh reloads through the same initData path, with isRefresh keeping the
 * center progress bar hidden.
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
import com.lorvivik.shanlingcontroller.persenter.StyleDatailPersenter;
import com.lorvivik.shanlingcontroller.persenter.contract.StyleDetailContract;
import com.lorvivik.shanlingcontroller.utils.ConvertUtils;
import com.lorvivik.shanlingcontroller.utils.CoverLoader;
import com.lorvivik.shanlingcontroller.utils.PreferenceUtil;
import com.lorvivik.shanlingcontroller.utils.ToastUtils;
import com.lorvivik.shanlingcontroller.view.MusicPopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 音乐风格详情页
 */

public class StyleDetailActivity extends BaseMVPActivity<StyleDetailContract.Presenter> implements AdapterView.OnItemClickListener, MusicPopupWindow.onListener, StyleDetailContract.View, SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.iv_back) ImageView ivBack;
    @BindView(R.id.iv_cover) ImageView ivCover;
    @BindView(R.id.iv_play) ImageView ivPlay;
    @BindView(R.id.tv_name) TextView tvName;
    @BindView(R.id.tv_playall) TextView tvPlayall;
    @BindView(R.id.iv_selecter) ImageView ivSelecter;
    @BindView(R.id.lv_songs) ListView lvSongs;
    @BindView(R.id.sw) SwipeRefreshLayout sw;
    @BindView(R.id.pb) ProgressBar pb;
    @BindView(R.id.rl_cover) RelativeLayout rlCover;
    @BindView(R.id.iv_bg) ImageView ivBg;
    /**
     * Style name from the "style" extra; it selects the cover in setSrc, is shown as the title,
     * and is the key passed to loadSongsForStyle.
     */
    private String style;
    private CommonAdapter<Music> mySongAdapter;
    /**
     * One list instance shared with the adapter; showSongs and onDelete change it in place rather
     * than replacing it, so the adapter built over it stays in step.
     */
    private List<Music> musicList= new ArrayList<>();
    private MusicPopupWindow musicPopupWindow;
    /**
     * When true, showLoading leaves the center progress bar hidden so only the swipe spinner
     * shows; onRefresh and event code 7 set it.
     */
    private boolean isRefresh=false;

    @Override
    protected void getBundleExtras(Bundle extras) {
        style=extras.getString("style");
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_style_detail;
    }

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    @Override
    protected void initViewsAndEvents() {
        musicPopupWindow = new MusicPopupWindow(this);
        // The popup reports deleted songs back through onDelete, which removes them from
        // musicList.
        musicPopupWindow.setListener(this);
        setSrc(style, ivCover);
        tvName.setText(style);
        sw.setColorSchemeColors(0xffC8B492,0xff444444);
        sw.setOnRefreshListener(this);
        mySongAdapter=new CommonAdapter<Music>(this,musicList,R.layout.item_song) {
            @Override
            public void convert(ViewHolder helper, final int position, Music item) {
                ImageView image = helper.getView(R.id.iv_cover);
                TextView name = helper.getView(R.id.tv_song_name);
                TextView tvalbum = helper.getView(R.id.tv_ablumname);
                final ImageView iv_action = helper.getView(R.id.iv_action);
                CoverLoader.INSTANCE.loadImageView(mContext, item.getCoverUri(), image);
                name.setText(ConvertUtils.getTitle(item.getTitle()));
                tvalbum.setText(ConvertUtils.getArtistAndAlbum(item.getArtist(), item.getAlbum()));
                // Both branches set colors because ListView reuses row views; without the else, a
                // recycled row would keep the highlight of the song last shown in it.
                if (PlayManager.getPlayingId().equals(item.getMid())){
                    name.setTextColor(ContextCompat.getColor(mContext,R.color.text_color));
                    tvalbum.setTextColor(ContextCompat.getColor(mContext,R.color.text_color));
                }else {
                    name.setTextColor(ContextCompat.getColor(mContext,R.color.text_normal));
                    tvalbum.setTextColor(ContextCompat.getColor(mContext,R.color.text_hint_color));
                }
                // A new listener on each bind ties the action icon to this row's song and anchors
                // the popup on that icon.
                iv_action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        musicPopupWindow.showPopwindow(item,iv_action);
                    }
                });


            }
        };
        lvSongs.setAdapter(mySongAdapter);
        lvSongs.setOnItemClickListener(this);
    }

    /**
     * Maps the style name to its cover drawable, for example "Country" gives style_img_rural; a
     * name that matches no case leaves the image unchanged.
     */
    private void setSrc(String name, ImageView im) {
        switch (name) {
            case "Pop":
                im.setImageResource(R.drawable.style_img_pop);
                break;
            case "Blues":
                im.setImageResource(R.drawable.style_img_blue);
                break;
            case "Rock":
                im.setImageResource(R.drawable.style_img_rock);
                break;
            case "Classical":
                im.setImageResource(R.drawable.style_img_classical);
                break;
            case "Jazz":
                im.setImageResource(R.drawable.style_img_jazz);
                break;
            case "Country":
                im.setImageResource(R.drawable.style_img_rural);
                break;
            case "Light music":
                im.setImageResource(R.drawable.style_img_light);
                break;
            case "Other":
                im.setImageResource(R.drawable.style_img_another);
                break;
            case "Unknown":
                im.setImageResource(R.drawable.style_img_unknown);
                break;
        }
    }

    @Override
    protected void initData() {
        // Shows the loader first; showSongs hides it again, along with the swipe spinner, once the
        // songs come back.
        showLoading();
        mPersenter.loadSongsForStyle(style);
    }

    @Override
    protected void onEventComing(EventCenter eventCenter) {
        // Code 6 redraws the rows so their colors follow PlayManager's current playing id, code 7
        // reloads the songs as a refresh without the center progress bar, and code 2 carries a
        // BluetoothState.
        switch (eventCenter.getEventCode()){
            case 6:
                mySongAdapter.notifyDataSetChanged();
                break;
            case 7:
                isRefresh=true;
                initData();
                break;
            case 2:
                BluetoothState bluetoothState= (BluetoothState) eventCenter.getData();
                if(bluetoothState==null)return;
                // State 0 shows the disconnected toast and closes this screen; other states do
                // nothing here.
                if(bluetoothState.getState()==0){
                    ToastUtils.showLongToast(customApplication, R.string.bluetooth_disconnected);
                    finish();
                }
                break;
        }
    }

    @Override
    protected BaseAppCompatActivity.TransitionMode getOverridePendingTransitionMode() {
        return null;
    }

    @Override
    protected boolean toggleOverridePendingTransition() {
        return false;
    }

    @OnClick({R.id.iv_back, R.id.iv_play, R.id.tv_playall, R.id.iv_selecter})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_play:
                // Switches the device manager to mode 0 before opening the player if it is not
                // already in that mode; playMusic does the same.
                if(CustomApplication.getInstance().getBluetoothDeviceManager().getCurrentMode()!= 0){
                    CustomApplication.getInstance().getBluetoothDeviceManager().setMode(0);
                }
                readyGo(MusicPlayActivity.class);
                break;
            case R.id.tv_playall:

                // Starts from the first song, stores play mode 0, and posts event 8 with a
                // PlayModeEvent so other subscribers pick up the new mode.
                playMusic(0);
                PreferenceUtil.getInstance(CustomApplication.getInstance()).setPlayMode(0);
                EventBus.getDefault().post(new EventCenter<>(8, new PlayModeEvent()));
                break;
            case R.id.iv_selecter:
                Bundle bundle = new Bundle();
                // The cast holds because musicList is created as an ArrayList; type 2 is sent
                // along with the list to MusicsOperatingActivity.
                bundle.putParcelableArrayList("musicList", (ArrayList<? extends Parcelable>) musicList);
                bundle.putInt("type", 2);
                readyGo(MusicsOperatingActivity.class, bundle);
                break;
        }
    }
    /**
     * Plays musicList from the given index with the "local" source, opens the player, records
     * music page 3, and redraws the rows so the highlight follows the new playing id.
     */
    public void playMusic(int position){
        if(CustomApplication.getInstance().getBluetoothDeviceManager().getCurrentMode()!= 0){
            CustomApplication.getInstance().getBluetoothDeviceManager().setMode(0);
        }
        PlayManager.play(position,musicList,"local");
        readyGo(MusicPlayActivity.class);
        preferenceUtil.setMusicPage(3);
        mySongAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The ListView position indexes musicList directly, so tapping the third row plays index
        // 2.
        playMusic(position);
    }

    @Override
    public void onDelete(List<Music> musics) {
        // Removes every entry equal to one of the deleted songs, then hands the same list back to
        // the adapter.
        musicList.removeAll(musics);
        mySongAdapter.refresh(musicList);
    }

    @Override
    public void showSongs(List<Music> musics) {
        hideLoading();
        // Clears and refills the list instead of assigning a new one, so the adapter's list and
        // this field stay one object.
        musicList.clear();
        musicList.addAll(musics);
        mySongAdapter.refresh(musicList);
    }

    @Override
    public void showLoading() {
        if(!isRefresh)pb.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        // Hides both indicators, so one call ends either a first load or a pull-to-refresh.
        pb.setVisibility(View.GONE);
        sw.setRefreshing(false);
    }

    @Override
    protected StyleDetailContract.Presenter createPresenter() {
        return new StyleDatailPersenter();
    }

    @Override
    public void onRefresh() {
        // Marks the load as a refresh before initData runs, so showLoading skips the center
        // progress bar.
        isRefresh=true;
        initData();
        sw.setRefreshing(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the popup along with the activity so it is not left showing over a destroyed
        // window.
        musicPopupWindow.dissmiss();
    }
}
