/*
 * Shows the songs of one artist or one album, chosen by an integer type extra (1 means artist,
 * anything else album), with a cover, a blurred header background and a swipe-to-refresh list.
 * getBundleExtras reads the source object, initViewsAndEvents builds the list adapter and the
 * cover, and initData asks the presenter for songs. The songs come back through showSongs into the
 * single musicList that the adapter, the play actions and the delete callback all share. Bus
 * events can close the screen on a Bluetooth disconnect, repaint the playing highlight or reload
 * the songs. Playing a song first sets the Bluetooth device manager's mode to 0 if it is in any
 * other mode, then opens the player screen.
 */
package com.lorvivik.shanlingcontroller.ui.activity;

import android.bluetooth.BluetoothAdapter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.lorvivik.shanlingcontroller.CustomApplication;
import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.adapter.CommonAdapter;
import com.lorvivik.shanlingcontroller.adapter.ViewHolder;
import com.lorvivik.shanlingcontroller.base.BaseAppCompatActivity;
import com.lorvivik.shanlingcontroller.base.BaseMVPActivity;
import com.lorvivik.shanlingcontroller.bean.Album;
import com.lorvivik.shanlingcontroller.bean.Artist;
import com.lorvivik.shanlingcontroller.bean.BluetoothState;
import com.lorvivik.shanlingcontroller.bean.EventCenter;
import com.lorvivik.shanlingcontroller.bean.Music;
import com.lorvivik.shanlingcontroller.music.event.PlayModeEvent;
import com.lorvivik.shanlingcontroller.music.player.PlayManager;
import com.lorvivik.shanlingcontroller.persenter.PlayListDetailPersenter;
import com.lorvivik.shanlingcontroller.persenter.contract.PlayListDetailContract;
import com.lorvivik.shanlingcontroller.utils.ConvertUtils;
import com.lorvivik.shanlingcontroller.utils.CoverLoader;
import com.lorvivik.shanlingcontroller.utils.FastBlurUtil;
import com.lorvivik.shanlingcontroller.utils.PreferenceUtil;
import com.lorvivik.shanlingcontroller.utils.ToastUtils;
import com.lorvivik.shanlingcontroller.view.MusicPopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PlaylistDetailActivity extends BaseMVPActivity<PlayListDetailContract.Presenter> implements PlayListDetailContract.View, SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, MusicPopupWindow.onListener {


    @BindView(R.id.iv_bg)
    ImageView ivBg;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.iv_play)
    ImageView ivPlay;
    @BindView(R.id.iv_cover)
    ImageView ivCover;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_playall)
    TextView tvPlayall;
    @BindView(R.id.iv_selecter)
    ImageView ivSelecter;
    @BindView(R.id.rl_cover)
    RelativeLayout rlCover;
    @BindView(R.id.lv_songs)
    ListView lvSongs;
    @BindView(R.id.sw)
    SwipeRefreshLayout sw;
    @BindView(R.id.pb)
    ProgressBar pb;
    private CommonAdapter<Music> mySongAdapter;
    /**
     * The one song list for this screen. The adapter holds it and PlayManager receives it, so
     * updates clear and refill it in place rather than replacing the reference.
     */
    private List<Music> musicList = new ArrayList<>();
    /**
     * 1 for an artist, any other value for an album. It is fixed in getBundleExtras and used by
     * setCover, initData and as the page stored by playMusic.
     */
    private int type;
    private Artist artist;
    private Album album;
    private MusicPopupWindow musicPopupWindow;
    /**
     * The blurred header background, kept so onDestroy can recycle it.
     */
    private Bitmap blurBitmap;
    private Bundle extras;
    /**
     * Set once a pull-to-refresh or a reload event starts. From then on showLoading leaves the
     * center progress bar hidden.
     */
    private boolean isRefresh = false;

    @Override
    protected void getBundleExtras(Bundle extras) {
        this.extras = extras;
        // With type 1 only artist is set and album stays null, and the reverse holds otherwise, so
        // every later branch must test type the same way.
        type = extras.getInt("type");
        if (type == 1) {
            artist = extras.getParcelable("Artist");
        } else {
            album = (Album) extras.getSerializable("Album");
        }
    }

    @Override
    protected void initViewsAndEvents() {
        musicPopupWindow = new MusicPopupWindow(this);
        musicPopupWindow.setListener(this);
        sw.setColorSchemeColors(0xffc8b492, 0xff444444);
        sw.setOnRefreshListener(this);
        // Binds each row: the cover, the title, the artist/album line, a colour that marks the
        // currently playing track, and an action icon that opens the popup for that song.
        mySongAdapter = new CommonAdapter<Music>(this, musicList, R.layout.item_song) {
            @Override
            public void convert(ViewHolder holder, final int position, final Music bean) {
                ImageView iv_cover = holder.getView(R.id.iv_cover);
                TextView tv_name = holder.getView(R.id.tv_song_name);
                TextView tv_anblum = holder.getView(R.id.tv_ablumname);
                final ImageView iv_action = holder.getView(R.id.iv_action);
                CoverLoader.INSTANCE.loadImageView(mContext, bean.getCoverUri(), iv_cover);
                tv_name.setText(ConvertUtils.getTitle(bean.getTitle()));
                tv_anblum.setText(ConvertUtils.getArtistAndAlbum(bean.getArtist(), bean.getAlbum()));

                // Compares the playing id with this song's id. The adapter is notified after
                // playback starts and on a repaint event, so these colours follow the current
                // track.
                if (PlayManager.getPlayingId().equals(bean.getMid())) {
                    tv_name.setTextColor(ContextCompat.getColor(mContext, R.color.text_color));
                    tv_anblum.setTextColor(ContextCompat.getColor(mContext, R.color.text_color));
                } else {
                    tv_name.setTextColor(ContextCompat.getColor(mContext, R.color.text_normal));
                    tv_anblum.setTextColor(ContextCompat.getColor(mContext, R.color.text_hint_color));
                }


                iv_action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The popup reports deleted songs back through onDelete.
                        musicPopupWindow.showPopwindow(bean, iv_action);
                    }
                });
            }
        };
        lvSongs.setAdapter(mySongAdapter);
        lvSongs.setOnItemClickListener(this);
        //设置封面效果
        setCover();

    }

    /**
     * 设置封面效果
     */
    private void setCover() {
        if (type == 1) {
            // Artist mode loads the cover from the picture URL, using the unknown-singer image
            // while loading, when the URL is missing and when loading fails. The background always
            // blurs a fixed bundled image.
            tvName.setText(artist.getName());
            Glide.with(this)
                    .load(artist.getPicUrl())
                    .placeholder(R.drawable.singer_img_unknown)
                    .fallback(R.drawable.singer_img_unknown)
                    .error(R.drawable.singer_img_unknown)
                    .into(ivCover);
            blurBitmap = FastBlurUtil.toBlur(BitmapFactory.decodeResource(getResources(), R.drawable.songs_img_unknown), 8);
            ivBg.setImageBitmap(blurBitmap);

        } else {
            tvName.setText(album.getName());
            Glide.with(this)
                    .load(album.getCover())
                    .placeholder(R.drawable.album_img_unknown)
                    .fallback(R.drawable.album_img_unknown)
                    .error(R.drawable.album_img_unknown)
                    .into(ivCover);

            if (TextUtils.isEmpty(album.getCover())) {
                blurBitmap = FastBlurUtil.toBlur(BitmapFactory.decodeResource(getResources(), R.drawable.album_img_unknown), 5);
                ivBg.setImageBitmap(blurBitmap);
            } else {

                // Posted through mHandler so onDestroy can drop the job if it has not run yet. The
                // result is set on the image view from the UI thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        blurBitmap = FastBlurUtil.GetUrlBitmap("file://" + album.getCover(), 5);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ivBg.setImageBitmap(blurBitmap);
                            }
                        });


                    }
                });
            }
        }
    }


    @Override
    protected void initData() {
        // The presenter answers through showSongs, which hides the loader again.
        showLoading();
        if (type == 1) {
            mPersenter.loadSongsForArtist(artist);
        } else {
            mPersenter.loafSongsForAlbum(album);
        }
    }

    @Override
    protected PlayListDetailContract.Presenter createPresenter() {
        return new PlayListDetailPersenter();
    }

    @Override
    protected void onEventComing(EventCenter eventCenter) {
        // Code 2 carries a BluetoothState, code 6 only repaints the rows, and code 7 reloads the
        // songs as a refresh, without the center progress bar.
        switch (eventCenter.getEventCode()){
            case 2:
                BluetoothState bluetoothState=(BluetoothState)eventCenter.getData();
                if (bluetoothState==null){
                    return;
                }
                // A disconnect shows a toast and closes the screen. Other states, and a null
                // state, are ignored.
                if (bluetoothState.getState()== BluetoothAdapter.STATE_DISCONNECTED){
                    ToastUtils.showLongToast(customApplication, R.string.bluetooth_disconnected);
                    finish();
                }

                break;
            case 6:
                mySongAdapter.notifyDataSetChanged();
                break;
            case 7:
                isRefresh=true;
                initData();
                break;
        }
    }


    @Override
    public void showSongs(List<Music> musicList) {
        hideLoading();
        // Copies into the shared list instead of keeping the argument, so the adapter, playMusic
        // and onDelete keep working on one instance.
        this.musicList.clear();
        this.musicList.addAll(musicList);
        mySongAdapter.refresh(this.musicList);
    }

    @Override
    public void showLoading() {
        // A refresh already shows the swipe spinner, so the center bar is shown only when no
        // refresh has happened yet.
        if (!isRefresh){
            pb.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideLoading() {
        // Clears both indicators, whichever one started the load.
        pb.setVisibility(View.GONE);
        sw.setRefreshing(false);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_playlist_detail;
    }

    @Override
    protected boolean isBindEventBusHere() {
        return true;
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
                //播放页面
                if (CustomApplication.getInstance().getBluetoothDeviceManager().getCurrentMode()!=0){
                    CustomApplication.getInstance().getBluetoothDeviceManager().setMode(0);
                }
                readyGo(MusicPlayActivity.class);
                break;
            case R.id.tv_playall:
                // An empty list only shows a toast. Otherwise playback starts at index 0, the
                // stored play mode is set to 0, and an event with code 8 announces the changed
                // play mode.
                if (musicList == null || musicList.size() == 0) {
                    ToastUtils.showToast(this, R.string.no_music);
                    return;
                } else {
                    playMusic(0);
                    PreferenceUtil.getInstance(CustomApplication.getInstance()).setPlayMode(0);
                    EventBus.getDefault().post(new EventCenter<PlayModeEvent>(8, new PlayModeEvent()));
                }
                break;
            case R.id.iv_selecter:
                Bundle bundle=new Bundle();
                // The cast holds because musicList is created as an ArrayList and is only cleared
                // and refilled, never replaced. Type 2 is passed on to the operating screen.
                bundle.putParcelableArrayList("musicList",(ArrayList<Music>)musicList);
                bundle.putInt("type",2);
                readyGo(MusicsOperatingActivity.class,bundle);
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Marks the load as a refresh before initData, so showLoading skips the center bar.
        isRefresh=true;
        initData();
        sw.setRefreshing(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending mHandler posts are removed before the blur bitmap is recycled, so a blur job
        // still queued there is dropped.
        musicPopupWindow.dissmiss();
        mHandler.removeCallbacksAndMessages(null);
        if (blurBitmap != null && !blurBitmap.isRecycled()) {
            blurBitmap.recycle();
            blurBitmap = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        playMusic(position);
    }

    /**
     * Hands the whole shared list and the tapped index to PlayManager with the source tag local.
     * It then opens the player, records type as the music page, and repaints so the new track is
     * highlighted. For example, a tap on row 3 starts playback at index 3 of the full list.
     */
    public void playMusic(int position) {
        if (CustomApplication.getInstance().getBluetoothDeviceManager().getCurrentMode()!=0){
            CustomApplication.getInstance().getBluetoothDeviceManager().setMode(0);
        }
        PlayManager.play(position, musicList, "local");
        readyGo(MusicPlayActivity.class);
        preferenceUtil.setMusicPage(type);
        mySongAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDelete(List<Music> mylist) {
        // Removes every song the popup deleted from the shared list and rebinds the adapter to it.
        musicList.removeAll(mylist);
        mySongAdapter.refresh(musicList);
    }
}
