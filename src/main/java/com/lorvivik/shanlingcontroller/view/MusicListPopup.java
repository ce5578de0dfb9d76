/*
 * Shows the current play queue in a bottom popup. From it the user can jump to a track, remove one
 * track or all of them, and change the play mode. Rows are drawn by an adapter built once in the
 * constructor. Its per-row handlers call PlayManager and then reload the adapter from
 * PlayManager.getPlayList(). show binds the list, sets the mode icon and label, wires the
 * clear-all and mode controls, and dims the host activity until the popup is dismissed. Emptying
 * the queue by either path closes the popup and finishes MusicPlayActivity.
 */
package com.lorvivik.shanlingcontroller.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvivik.shanlingcontroller.CustomApplication;
import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.adapter.CommonAdapter;
import com.lorvivik.shanlingcontroller.adapter.ViewHolder;
import com.lorvivik.shanlingcontroller.base.BaseAppManager;
import com.lorvivik.shanlingcontroller.bean.Music;
import com.lorvivik.shanlingcontroller.music.player.PlayManager;
import com.lorvivik.shanlingcontroller.music.player.playqueue.PlayQueueManager;
import com.lorvivik.shanlingcontroller.ui.activity.MusicPlayActivity;
import com.lorvivik.shanlingcontroller.utils.DpUtils;
import com.lorvivik.shanlingcontroller.utils.ToastUtils;
import com.lorvivik.shanlingcontroller.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class MusicListPopup {
    private View popupView;
    private CommonAdapter<Music> musicCommonAdapter;
    private PopupWindow popupWindow;
    /**
     * Kept so this activity's window alpha can be lowered while the popup is open and restored
     * afterwards.
     */
    private Activity activity;
    private onListener listener;

    public MusicListPopup(Activity activity) {
        this.activity = activity;
        initPopwwindow(activity);
    }


    private void initPopwwindow(Context context) {
        popupView = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.music_listpop, null);
        // The popup is full width and 350 dp high, and it is focusable so it takes touch and key
        // focus from the screen beneath.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, DpUtils.dpToPx(context, 350), true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.bg_normal)));
        popupWindow.getContentView().setFocusableInTouchMode(true);
        popupWindow.getContentView().setFocusable(true);
        List<Music> musics = new ArrayList<>();

        musicCommonAdapter = new CommonAdapter<Music>(context, musics, R.layout.item_musiclistpop) {
            @Override
            public void convert(ViewHolder holder, int position, Music item) {
                TextView tv_name = (TextView) holder.getView(R.id.tv_name);
                ImageView deleteall = (ImageView) holder.getView(R.id.iv_delete);
                tv_name.setText(item.getTitle() + "-" + item.getArtist());
                // The row whose mid matches the playing track is drawn in the highlight color, and
                // every other row in white.
                if (PlayManager.getPlayingMusic().getMid().equals(item.getMid())) {
                    tv_name.setTextColor(0xffcab487);
                } else {
                    tv_name.setTextColor(0xffffffff);
                }
                tv_name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Plays the track at this row's queue position, then reloads the rows from
                        // the queue so the highlight moves to the new track.
                        PlayManager.play(position);
                        List<Music> list = PlayManager.getPlayList();
                        refresh(list);
                    }
                });
                deleteall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The row is removed from the queue first and the adapter is refilled from
                        // what remains, rather than editing the adapter's own list.
                        PlayManager.removeFromQueue(position);
                        List<Music> list = PlayManager.getPlayList();
                        refresh(list);
                        // An empty queue leaves nothing to play, so the user is told, the popup
                        // closes and the player screen is finished.
                        if (list.size() == 0) {
                            ToastUtils.showToast(CustomApplication.getInstance(), R.string.playlist_is_empty);
                            popupWindow.dismiss();
                            BaseAppManager.getInstance().finishActivityclass(MusicPlayActivity.class);
                        } else {
                            // If the playing track still has the removed row's mid, playback
                            // advances to the next track in the queue.
                            if (PlayManager.getPlayingMusic().getMid().equals(item.getMid())) {
                                PlayManager.next();
                            }
                        }
                    }
                });
            }
        };

    }


    public void show(List<Music> arrayList, View view) {
        if (popupView != null && view != null) {
            ListView lv_songs = (ListView) popupView.findViewById(R.id.lv_songs);
            ImageView iv_mode = (ImageView) popupView.findViewById(R.id.iv_mode);
            TextView tv_mode = (TextView) popupView.findViewById(R.id.tv_mode);
            RelativeLayout rl_mode = (RelativeLayout) popupView.findViewById(R.id.rl_mode);
            ImageView deleteall = (ImageView) popupView.findViewById(R.id.deleteall);
            //更新模式图标
            int playModeId = PlayQueueManager.INSTANCE.getPlayModeId();

            // Mode ids 0 to 3 map to in-order, repeat, random and loop. Any other id leaves the
            // icon and label as they already were.
            switch (playModeId) {
                case 0:
                    iv_mode.setImageResource(R.drawable.player_icon_order);
                    tv_mode.setText(R.string.play_mode_in_order);
                    break;
                case 1:
                    iv_mode.setImageResource(R.drawable.player_icon_single);
                    tv_mode.setText(R.string.play_mode_repeat);
                    break;
                case 2:
                    iv_mode.setImageResource(R.drawable.player_icon_shuffle);
                    tv_mode.setText(R.string.play_mode_random);
                    break;
                case 3:
                    iv_mode.setImageResource(R.drawable.player_icon_list_circulation);
                    tv_mode.setText(R.string.play_mode_loop);
                    break;
            }

            musicCommonAdapter.refresh(arrayList);
            lv_songs.setAdapter(musicCommonAdapter);
            deleteall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the queue and also empties the list the caller passed to show, so the
                    // caller's list ends up empty too.
                    PlayManager.clearQueue();
                    arrayList.clear();
                    musicCommonAdapter.refresh(arrayList);
                    ToastUtils.showToast(CustomApplication.getInstance(), R.string.playlist_is_empty);
                    popupWindow.dismiss();
                    BaseAppManager.getInstance().finishActivityclass(MusicPlayActivity.class);
                }
            });
            rl_mode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The mode change is handed to UIUtils along with this popup's icon and label
                    // views, then reported through onModeChange.
                    UIUtils.INSTANCE.updatePlayMode(iv_mode, true, tv_mode);
                    if (null != listener) {
                        listener.onModeChange();
                    }
                }
            });
            //显示PopupWindow
            popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
            // Dims the activity window to 0.4 alpha while the popup is visible. The dismiss
            // listener below restores 1f however the popup gets closed.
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
     * Alpha applies to the whole activity window, from 1f (fully opaque) down to 0.4f as used by
     * show.
     */
    private void bgAlpha(float f, Activity activity) {
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        layoutParams.alpha = f;
        activity.getWindow().setAttributes(layoutParams);
    }

    public void setListener(onListener listener) {
        this.listener = listener;
    }

    /**
     * Lets the owner react after the play mode control is tapped.
     */
    public interface onListener {
        void onModeChange();
    }
}
