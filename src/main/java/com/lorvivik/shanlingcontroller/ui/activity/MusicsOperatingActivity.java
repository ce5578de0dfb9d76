/*
 * Lets the user tick songs from a passed-in list, then either queue them or remove them from
 * history, local storage or favourites, depending on the type extra. getBundleExtras wraps each
 * Music in an unselected MyMusic row, and row taps and the select-all toggle flip those flags and
 * refresh the adapter. Both action buttons first rebuild checkMusics from the ticked rows and stop
 * with a toast when none are ticked. Local deletion waits for the confirmation dialog, whose
 * onSure callback does the work; the other two deletions run at once and post event 26 before
 * closing.
 */
package com.lorvivik.shanlingcontroller.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.adapter.CommonAdapter;
import com.lorvivik.shanlingcontroller.adapter.ViewHolder;
import com.lorvivik.shanlingcontroller.base.BaseAppCompatActivity;
import com.lorvivik.shanlingcontroller.bean.EventCenter;
import com.lorvivik.shanlingcontroller.bean.Music;
import com.lorvivik.shanlingcontroller.bean.MyMusic;
import com.lorvivik.shanlingcontroller.music.event.PlaylistEvent;
import com.lorvivik.shanlingcontroller.music.player.PlayHistoryLoader;
import com.lorvivik.shanlingcontroller.music.player.PlayManager;
import com.lorvivik.shanlingcontroller.music.player.PlaylistLoader;
import com.lorvivik.shanlingcontroller.utils.ConvertUtils;
import com.lorvivik.shanlingcontroller.utils.CoverLoader;
import com.lorvivik.shanlingcontroller.utils.ToastUtils;
import com.lorvivik.shanlingcontroller.view.MyDilalogUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MusicsOperatingActivity extends BaseAppCompatActivity implements AdapterView.OnItemClickListener, MyDilalogUtils.OnDialogClickListener {

    @BindView(R.id.tv_back)
    TextView tvBack;
    @BindView(R.id.tv_all)
    TextView tvAll;
    @BindView(R.id.lv_song)
    ListView lvSong;
    @BindView(R.id.tv_delete)
    TextView tv_delete;
    @BindView(R.id.ll_add)
    LinearLayout llAdd;
    /**
     * Select-all toggle state, changed only by the tv_all button; single-row taps do not move it.
     */
    private boolean isCheck = false;
    private CommonAdapter<MyMusic> myAdapter;
    /**
     * One row per passed song, in the order received; the adapter draws from this same list.
     */
    private List<MyMusic> musicList = new ArrayList<>();
    private MyDilalogUtils dilalogUtils;
    /**
     * Songs ticked at the last button press, rebuilt by getCheckMusics and read again later by
     * onSure.
     */
    private List<Music> checkMusics = new ArrayList<>();
    @BindView(R.id.ll_delete)
    LinearLayout llDelete;
    /**
     * 1、删除播放历史，2、删除本地音乐，3、删除收藏
     */
    private int type;

    @Override
    protected boolean toggleOverridePendingTransition() {
        return false;
    }

    @Override
    protected TransitionMode getOverridePendingTransitionMode() {
        return null;
    }

    /**
     * Reads the action type and the Parcelable song list; every row starts unselected.
     */
    @Override
    protected void getBundleExtras(Bundle extras) {
        type = extras.getInt("type");
        List<Music> list = extras.getParcelableArrayList("musicList");
        for (int i = 0; i < list.size(); i++) {
            MyMusic myMusic = new MyMusic(false, list.get(i));
            musicList.add(myMusic);
        }
    }

    @Override
    protected void initViewsAndEvents() {
        // Each row shows a selector icon for its flag, the cover loaded from the song's cover URI,
        // the converted title and a combined artist and album line.
        myAdapter = new CommonAdapter<MyMusic>(this, musicList, R.layout.item_music) {
            @Override
            public void convert(ViewHolder holder, int position, MyMusic music) {
                ImageView ivSelector = holder.getView(R.id.iv_selector);
                ImageView ivablum = holder.getView(R.id.iv_ablum);
                TextView tvSongName = holder.getView(R.id.tv_song_name);
                TextView tvSinger = holder.getView(R.id.tv_singer);
                if (music.isSelected()) {
                    ivSelector.setImageResource(R.drawable.nav_icon_more_n);
                } else {
                    ivSelector.setImageResource(R.drawable.music_batch_operation_icon_default);
                }
                CoverLoader.INSTANCE.loadImageView(mContext, music.getMusic().getCoverUri(), ivablum);
                tvSongName.setText(ConvertUtils.getTitle(music.getMusic().getTitle()));
                tvSinger.setText(ConvertUtils.getArtistAndAlbum(music.getMusic().getArtist(), music.getMusic().getAlbum()));
            }
        };
        lvSong.setAdapter(myAdapter);
        lvSong.setOnItemClickListener(this);
        // A single confirmation dialog, reused for every local deletion.
        dilalogUtils = new MyDilalogUtils(this, R.style.myDialog, getString(R.string.Delete), getString(R.string.Confirm_delete));
        dilalogUtils.setOnDialogClickListener(this);
        // Types 1 and 3 label the delete button with the clear-records string and type 2 with the
        // delete string; any other value leaves the layout's text.
        switch (type) {
            case 1:
            case 3:
                tv_delete.setText(R.string.Clear_records);
                break;
            case 2:
                tv_delete.setText(R.string.Delete);
                break;
        }
    }

    @Override
    protected boolean isBindEventBusHere() {
        return false;
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_musics_operating;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onEventComing(EventCenter eventCenter) {

    }

    @OnClick({R.id.tv_back, R.id.tv_all, R.id.ll_add, R.id.ll_delete})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_all:
                // The label names the next action. While nothing is bulk-selected it reads select
                // all; tapping it ticks every row and switches the label to unselect all.
                if (isCheck) {
                    tvAll.setText(getString(R.string.select_all));
                    setCheck(false);
                } else {
                    tvAll.setText(getString(R.string.unselect_all));
                    setCheck(true);
                }
                isCheck = !isCheck;
                break;
            case R.id.ll_add:
                // checkMusics is cleared and refilled from the current ticks on every press, so
                // repeated presses never add duplicates.
                getCheckMusics();
                if (checkMusics.size() == 0) {
                    ToastUtils.showToast(this, R.string.select_thesong);
                    return;
                }
                // Songs go into the live queue one by one, then the same list is saved under the
                // queue playlist. Only a successful save closes the screen; a failed one shows a
                // toast and stays.
                for (int i = 0; i < checkMusics.size(); i++) {
                    PlayManager.addMusicToPlayList(checkMusics.get(i));
                }
                if (PlaylistLoader.INSTANCE.addMusicList("queue", checkMusics)) {
                    ToastUtils.showToast(this, R.string.Added_successfully);
                    this.finish();
                } else {
                    ToastUtils.showToast(this, R.string.Add_failed);
                }
                break;
            case R.id.ll_delete:
                getCheckMusics();
                if (checkMusics.size() == 0) {
                    ToastUtils.showToast(this, R.string.select_thesong);
                    return;
                }
                // Types 1 and 3 delete straight away, post code 26 with true and close. Type 2
                // only opens the dialog, made non-cancelable so the back key cannot dismiss it.
                // Any other type does nothing after the selection check.
                switch (type) {
                    case 1:
                        PlayHistoryLoader.INSTANCE.removeSongToHistory(checkMusics);
                        ToastUtils.showToast(this, R.string.successfully_deleted);
                        EventBus.getDefault().post(new EventCenter(26, true));
                        finish();
                        break;
                    case 2:
                        dilalogUtils.show();
                        dilalogUtils.setCancelable(false);
                        break;
                    case 3:
                        PlayHistoryLoader.INSTANCE.removeSongToLove(checkMusics);
                        ToastUtils.showToast(this, R.string.successfully_deleted);
                        EventBus.getDefault().post(new EventCenter(26, true));
                        finish();
                        break;
                }

                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Flips the tapped row's flag by indexing musicList with the list position, then redraws
        // the list.
        boolean selected = musicList.get(position).isSelected();
        musicList.get(position).setSelected(!selected);
        myAdapter.refresh(musicList);
    }

    /**
     * Sets every row to b, then refreshes once after the loop rather than once per row.
     */
    private void setCheck(boolean b) {
        for (int i = 0; i < musicList.size(); i++) {
            musicList.get(i).setSelected(b);
        }
        myAdapter.refresh(musicList);
    }


    /**
     * Runs the local deletion for the songs ticked when the delete button was pressed. The
     * callback removes each of them from the play queue and posts code 7 with a local
     * PlaylistEvent. finish is called as soon as deleteLocalMusic returns.
     */
    @Override
    public void onSure() {
        PlaylistLoader.INSTANCE.deleteLocalMusic(this, checkMusics, () -> {
            // the play queue and the song lists drop what is gone
            for (Music music : checkMusics) PlayManager.removeMusicFromQueue(music);
            EventBus.getDefault().post(new EventCenter<>(7, new PlaylistEvent("local", null)));
        });
        this.finish();
    }

    /**
     * Copies the Music of every selected row, in list order.
     */
    private void getCheckMusics() {
        checkMusics.clear();
        for (int i = 0; i < musicList.size(); i++) {
            if (musicList.get(i).isSelected()) {
                checkMusics.add(musicList.get(i).getMusic());
            }
        }
    }

    /**
     * Cancelling leaves the selection and the screen as they are.
     */
    @Override
    public void onCancel() {

    }
}
