/*
 * Shows a bottom popup of actions for one song: play it next, toggle it as a favorite, add it to
 * the play list, or delete it. The popup also displays the song's cover, title, artist and album.
 * The constructor only builds the window. Each call to showPopwindow fills the views, installs
 * fresh click handlers bound to the given song and dims the activity until dismissal. Every action
 * closes the popup after it runs. The type field decides whether delete removes local music itself
 * or only reports the song to onListener.
 */
package com.lorvivik.shanlingcontroller.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorvivik.shanlingcontroller.CustomApplication;
import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.bean.EventCenter;
import com.lorvivik.shanlingcontroller.bean.Music;
import com.lorvivik.shanlingcontroller.music.event.PlaylistEvent;
import com.lorvivik.shanlingcontroller.music.player.PlayManager;
import com.lorvivik.shanlingcontroller.music.player.PlaylistLoader;
import com.lorvivik.shanlingcontroller.music.player.SongLoader;
import com.lorvivik.shanlingcontroller.utils.ConvertUtils;
import com.lorvivik.shanlingcontroller.utils.CoverLoader;
import com.lorvivik.shanlingcontroller.utils.DpUtils;
import com.lorvivik.shanlingcontroller.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePal;

public class MusicPopupWindow {
    private View popupView;
    private Activity activity;
    private PopupWindow popupWindow;
    /**
     * Only the value 1 makes delete remove local music. Any other value just hands the song to the
     * listener.
     */
    private int type = 1;//1本地

    public MusicPopupWindow(Activity activity) {
        this.activity = activity;
        initPopwwindow(activity);
    }

    private void initPopwwindow(Context context) {
        // Inflates with the passed activity context directly, into a full-width window 400 dp
        // high.
        popupView = LayoutInflater.from(context).inflate(R.layout.layout_musicpop, null);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, DpUtils.dpToPx(context, 400), true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.bg_normal)));
        popupWindow.getContentView().setFocusableInTouchMode(true);
        popupWindow.getContentView().setFocusable(true);
    }


    public void showPopwindow(Music music, View view) {
        // Nothing is shown if the popup view, the song or the anchor view is missing.
        if (popupView != null && music != null && view != null) {
            ImageView iv_cover = (ImageView) popupView.findViewById(R.id.iv_cover);
            TextView tv_song_name = (TextView) popupView.findViewById(R.id.tv_song_name);
            TextView tv_albumname = (TextView) popupView.findViewById(R.id.tv_albumname);
            TextView tv_next = (TextView) popupView.findViewById(R.id.tv_next);
            TextView tv_Collection = (TextView) popupView.findViewById(R.id.tv_Collection);
            TextView tv_ablum = (TextView) popupView.findViewById(R.id.tv_ablum);
            TextView tv_singer = (TextView) popupView.findViewById(R.id.tv_singer);
            TextView tv_delete = (TextView) popupView.findViewById(R.id.tv_delete);
            TextView tv_add = (TextView) popupView.findViewById(R.id.tv_add);

            /**
             * 加载专辑
             */
            CoverLoader.INSTANCE.loadImageView(activity, music.getCoverUri(), iv_cover);
            // ConvertUtils formats the title, artist and album before display. The artist appears
            // both under the title and in the singer line.
            tv_song_name.setText(ConvertUtils.getTitle(music.getTitle()));
            tv_albumname.setText(ConvertUtils.getArtist(music.getArtist()));
            tv_ablum.setText(activity.getString(R.string.album) + ": " + ConvertUtils.getAlbum(music.getAlbum()));
            tv_singer.setText(activity.getString(R.string.singer) + ": " + ConvertUtils.getArtist(music.getArtist()));
            // The left icon of the collect entry reflects the song's current favorite flag.
            if (music.isLove()) {
                Drawable drawable = activity.getResources().getDrawable(R.drawable.player_icon_collect_selected, null);
                tv_Collection.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            } else {
                Drawable drawable = activity.getResources().getDrawable(R.drawable.details_icon_collect, null);
                tv_Collection.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

            }

            tv_next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Music playingMusic = PlayManager.getPlayingMusic();
                    // If the song has the same mid as the playing track, the user is told it is
                    // already playing. Otherwise it is queued to play next.
                    if (playingMusic != null && music.getMid().equals(playingMusic.getMid())) {
                        ToastUtils.showToast(CustomApplication.getInstance(), R.string.Playing_thissong);
                    } else {
                        ToastUtils.showToast(CustomApplication.getInstance(), R.string.Added_successfully);
                        PlayManager.nextPlay(music);
                    }
                    popupWindow.dismiss();
                }
            });
            tv_Collection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The toast is chosen from the favorite flag before updateFavoriteSong runs,
                    // so it describes the change being made.
                    if (music.isLove()) {
                        ToastUtils.showToast(CustomApplication.getInstance(), R.string.Cancel_collection);
                    } else {
                        ToastUtils.showToast(CustomApplication.getInstance(), R.string.collected_song);
                    }
                    // After the favorite state is updated, an event with code 7 and a
                    // PlaylistEvent for "love" is posted so subscribers reload the favorites list.
                    SongLoader.INSTANCE.updateFavoriteSong(music);
                    //更新收藏歌单
                    EventBus.getDefault().post(new EventCenter<>(7, new PlaylistEvent("love", null)));
                    popupWindow.dismiss();
                }
            });
            tv_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PlayManager.addMusicToPlayList(music);
                    ToastUtils.showToast(CustomApplication.getInstance(), R.string.Added_successfully);
                    popupWindow.dismiss();
                }
            });
            tv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When the song is the one playing, playback first moves to the next track
                    // before anything is deleted.
                    if (null != PlayManager.getPlayingMusic()) {
                        if (PlayManager.getPlayingMusic().equals(music)) {
                            PlayManager.next();
                        }
                    }
                    List<Music> musics = new ArrayList<>();
                    if (type == 1) {
                        // For a CUE song, every offline record with the same uri is looked up,
                        // deleted in one call and reported to the listener, instead of this one
                        // song alone.
                        if (music.isCUESong() == 1) {
                            List<Music> musics1 = LitePal.where("isonline =0 and uri = ?", music.getUri()).find(Music.class);
                            musics.addAll(musics1);
                            PlaylistLoader.INSTANCE.deleteLocalMusic(activity, musics1, null);
                        } else {
                            musics.add(music);
                            PlaylistLoader.INSTANCE.deleteLocalMusic(activity, music);
                        }
                    } else {
                        // For any other type nothing is deleted here, and the listener receives
                        // the song to decide what happens.
                        musics.add(music);
                    }
                    if (listener != null) {
                        listener.onDelete(musics);
                    }
                    popupWindow.dismiss();
                }
            });

            //显示PopupWindow
            popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
            // Dims the activity to 0.4 alpha while the popup is open. The dismiss listener
            // restores full opacity on any kind of close.
            bgAlpha(0.4f, activity);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    bgAlpha(1f, activity);
                }
            });

        }
    }

    /**
     * Closes the popup if it is open, then always drops the window reference, whatever state it
     * was in.
     */
    public void dissmiss() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow = null;
    }

    //修改背景透明度
    private void bgAlpha(float a, Activity activity) {
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        layoutParams.alpha = a;
        activity.getWindow().setAttributes(layoutParams);
    }

    public int getType() {
        return type;
    }

    //设置类型，影响删除
    public void setType(int type) {
        this.type = type;
    }

    public void setListener(onListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the songs handled by delete: one entry normally, or every matching offline record
     * for a CUE song.
     */
    private onListener listener;

    public interface onListener {
        void onDelete(List<Music> musics);
    }
}
