/*
 * Shows the device's song list in a bottom popup over an Activity, with a label that cycles the
 * device's loop mode. The constructor builds the window and the adapter once. Each show() call
 * gives the adapter a new list, sets the loop-mode icon and label from DeviceMusicManager, and
 * dims the Activity until the popup closes. Tapping a song switches the device to mode 1 if
 * needed, asks DeviceMusicManager to play that song's index, opens DeviceMusicPlayActivity and
 * closes the popup.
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
import android.widget.TextView;

import com.chipsguide.lib.bluetooth.entities.BluetoothDeviceMusicSongEntity;
import com.lorvivik.shanlingcontroller.CustomApplication;
import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.adapter.CommonAdapter;
import com.lorvivik.shanlingcontroller.adapter.ViewHolder;
import com.lorvivik.shanlingcontroller.manager.DeviceMusicManager;
import com.lorvivik.shanlingcontroller.ui.activity.DeviceMusicPlayActivity;
import com.lorvivik.shanlingcontroller.utils.DpUtils;

import java.util.ArrayList;
import java.util.List;

public class DeviceMusicListPopup {
    private PopupWindow popupWindow;
    private View popupView;
    private CommonAdapter<BluetoothDeviceMusicSongEntity> musicCommonAdapter;
    /**
     * Starts empty so the adapter can be built, then show() replaces it with the caller's list.
     * The row click handler reads this field, so a tap indexes the list most recently shown.
     */
    private List<BluetoothDeviceMusicSongEntity> mEntityList;
    private Activity activity;

    public DeviceMusicListPopup(Activity activity){
        this.activity = activity;
        mEntityList = new ArrayList<>();
        initPopWindow(activity);
    }

    private void initPopWindow(Context context) {
        popupView = LayoutInflater.from(context).inflate(R.layout.music_device_list_popup, null);
        // Full width and 350 dp tall; the last argument makes the window focusable, so it takes
        // touch and key input while open.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, DpUtils.dpToPx(context,350.0F), true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.bg_normal)));
        popupWindow.getContentView().setFocusableInTouchMode(true);
        popupWindow.getContentView().setFocusable(true);
        musicCommonAdapter = new CommonAdapter<BluetoothDeviceMusicSongEntity>(context, mEntityList, R.layout.item_musiclistpop) {
            @Override
            public void convert(ViewHolder holder, final int position, BluetoothDeviceMusicSongEntity data) {
                TextView tv_name = (TextView) holder.getView(R.id.tv_name);
                ImageView iv_merge = (ImageView) holder.getView(R.id.iv_delete);
                // The delete icon from the shared row layout is hidden but keeps its space,
                // because INVISIBLE is used rather than GONE.
                iv_merge.setVisibility(View.INVISIBLE);
                tv_name.setText(data.getName());
                // Rows are matched to the current song by name alone, so every row with the
                // playing song's name gets the gold color and all other rows are white.
                if (DeviceMusicManager.getInstance().getCurrentSong().getName().equals(data.getName())){
                    tv_name.setTextColor(0xffcab487);
                }else {
                    tv_name.setTextColor(0xffffffff);
                }
                tv_name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // switch the device to music mode before playing
                        if (CustomApplication.getInstance().getBluetoothDeviceManager().getCurrentMode()!=1){
                            // This is skipped when the device already reports mode 1, so a mode
                            // command is sent only when the mode changes.
                            CustomApplication.getInstance().getBluetoothDeviceManager().setMode(1);
                        }
                        BluetoothDeviceMusicSongEntity entity = mEntityList.get(position);
                        // Playback uses the entity's own device index, not the row position.
                        DeviceMusicManager.getInstance().selectPlay(entity.getIndex());
                        DeviceMusicPlayActivity.launch(activity, entity);
                        popupWindow.dismiss();
                    }
                });
            }
        };

    }

    public void show(List<BluetoothDeviceMusicSongEntity> list, View parent){
        if (popupView==null||parent==null){
            return;
        }
        ListView lv_songs = (ListView) popupView.findViewById(R.id.lv_songs);
        ImageView iv_mode = (ImageView) popupView.findViewById(R.id.iv_mode);
        TextView tv_mode = (TextView) popupView.findViewById(R.id.tv_mode);
        // loop modes: 0 = repeat list, 1 = repeat one, 3 = random
        int loopMode = DeviceMusicManager.getInstance().getCurrentLoopMode();
        // Any loop mode other than 0, 1 or 3 leaves the icon and label as they were, from the
        // layout or from an earlier show().
        switch (loopMode){
            case 0:
                iv_mode.setImageResource(R.drawable.player_icon_list_circulation);
                tv_mode.setText(R.string.play_mode_loop);
                break;
            case 1:
                iv_mode.setImageResource(R.drawable.player_icon_single);
                tv_mode.setText(R.string.play_mode_repeat);
                break;
            case 3:
                iv_mode.setImageResource(R.drawable.player_icon_shuffle);
                tv_mode.setText(R.string.play_mode_random);
                break;

        }

        // Each tap moves through the cycle 0 → 3 → 1 → 0, and any other current value resets to 0.
        // For example, from repeat-one (1) a tap shows the list-loop icon and sets mode 0. The
        // icon and label change before setLoopMode is called. This listener is replaced on every
        // show().
        tv_mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DeviceMusicManager manager = DeviceMusicManager.getInstance();
                if(manager.getCurrentLoopMode() == 0){
                    iv_mode.setImageResource(R.drawable.player_icon_shuffle);
                    tv_mode.setText(R.string.play_mode_random);
                    manager.setLoopMode(3);
                }else if (manager.getCurrentLoopMode() == 3){
                    iv_mode.setImageResource(R.drawable.player_icon_single);
                    tv_mode.setText(R.string.play_mode_repeat);
                    manager.setLoopMode(1);
                }else if (manager.getCurrentLoopMode() == 1){
                    iv_mode.setImageResource(R.drawable.player_icon_list_circulation);
                    tv_mode.setText(R.string.play_mode_loop);
                    manager.setLoopMode(0);
                }else {
                    iv_mode.setImageResource(R.drawable.player_icon_list_circulation);
                    tv_mode.setText(R.string.play_mode_loop);
                    manager.setLoopMode(0);
                }

            }
        });

        // The field is reassigned here so that the row click handler reads the list now on screen.
        mEntityList = list;
        musicCommonAdapter.refresh(mEntityList);
        lv_songs.setAdapter(musicCommonAdapter);
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        bgAlpha(0.4f, activity);
        // Set again on every show(), replacing the previous listener. It restores full opacity
        // however the popup closes, whether by a song tap or by a touch outside it.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                bgAlpha(1f,activity);
            }
        });
    }

    /**
     * Changes the alpha of the whole Activity window: 0.4 while the popup is open dims the content
     * behind it, and 1 restores it.
     */
    private void bgAlpha(float alpha,Activity activity){
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha=alpha;
        activity.getWindow().setAttributes(lp);
    }



}
