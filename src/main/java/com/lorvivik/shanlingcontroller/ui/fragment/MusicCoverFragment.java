/*
 * Shows the cover art and favourite state of the track PlayManager reports as playing, plus an EQ
 * icon whose image follows the device. On lazy load it fills both images from the current track.
 * When the stored Bluetooth type is 2 and a BluzManager exists, it also registers itself as the
 * custom command listener and sends a query whose reply reaches onReady. Base class events update
 * the cover on code 6 and the EQ icon on code 17. The heart and EQ icons need a playing track, and
 * the EQ screen also needs a connection.
 */
package com.lorvivik.shanlingcontroller.ui.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.actions.ibluz.manager.BluzManager;
import com.actions.ibluz.manager.BluzManagerData;
import com.bumptech.glide.Glide;
import com.chipsguide.lib.bluetooth.commands.BluetoothDeviceCommandManager;
import com.chipsguide.lib.bluetooth.managers.BluetoothDeviceManager;
import com.lorvivik.shanlingcontroller.CustomApplication;
import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.base.BaseLazyFragment;
import com.lorvivik.shanlingcontroller.bean.EventCenter;
import com.lorvivik.shanlingcontroller.bean.Music;
import com.lorvivik.shanlingcontroller.music.event.MetaChangedEvent;
import com.lorvivik.shanlingcontroller.music.player.PlayManager;
import com.lorvivik.shanlingcontroller.ui.activity.EQActivity;
import com.lorvivik.shanlingcontroller.utils.ToastUtils;
import com.lorvivik.shanlingcontroller.utils.UIUtils;

public class MusicCoverFragment extends BaseLazyFragment implements BluzManagerData.OnCustomCommandListener {

    @BindView(R.id.iv_cover)
    ImageView ivCover;
    @BindView(R.id.iv_love)
    ImageView ivLove;
    @BindView(R.id.iv_eq)
    ImageView ivEq;

    /**
     * Set only on the path that sends the query. onDestroy uses it to remove this fragment as the
     * listener.
     */
    private BluzManager bluzManager;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_musiccover;
    }

    @Override
    protected void onEventComing(EventCenter eventCenter) {
        int code = eventCenter.getEventCode();
        switch (code) {
            case 6:
                // Metadata changes are ignored unless isOnRusme is set.
                if (!isOnRusme) {
                    break;
                }
                MetaChangedEvent event = (MetaChangedEvent) eventCenter.getData();
                setCover(event.getMusic());
                setLove(event.getMusic());
                break;
            case 17:
                // The data must be a Boolean. true shows the open EQ icon and false the closed
                // one.
                boolean isShow = (boolean) eventCenter.getData();
                if (isShow) {
                    ivEq.setImageDrawable(getContext().getDrawable(R.drawable.player_icon_eq));
                } else {
                    ivEq.setImageDrawable(getContext().getDrawable(R.drawable.player_icon_eq_closed));
                }

        }

    }

    @Override
    protected void initViewsAndEvents() {
    }

    @Override
    protected void onLazyLoad() {
        getInformationFromDevice();
        setCover(PlayManager.getPlayingMusic());
        setLove(PlayManager.getPlayingMusic());
    }

    private void getInformationFromDevice() {
        if (preferenceUtil.getBleType() != 2) {
            return;
        }
        // Its result is not used; the static getBluzManager below is read afterwards and may be
        // null, in which case nothing is sent.
        CustomApplication.getInstance().getBluetoothDeviceManager();
        bluzManager = BluetoothDeviceManager.getBluzManager();
        if (bluzManager == null) {
            return;
        }
        // The listener is set before the command goes out so that the reply can reach onReady.
        bluzManager.setOnCustomCommandListener(this);
        // query the device's EQ state; the reply arrives in onReady
        byte[] cmd = new byte[]{
                (byte) 0x0D,
                (byte) 0x06,
                (byte) 0x02,
                (byte) 0x02,
                (byte) 0x19,
                (byte) 0x0E
        };
        BluetoothDeviceCommandManager.c(cmd);
    }


    private void setLove(Music playingMusic) {
        if (playingMusic == null) {
            return;
        }
        // A track that is not loved shows details_icon_collect; a loved track shows the selected
        // icon.
        if (!playingMusic.isLove()) {
            ivLove.setImageResource(R.drawable.details_icon_collect);
        } else {
            ivLove.setImageResource(R.drawable.player_icon_collect_selected);
        }
    }


    private void setCover(Music music) {
        if (music == null) {
            // With no track the default image is loaded. With a track, the default image appears
            // only if the cover fails to load.
            Glide.with(getActivity()).load(R.drawable.player_img_default).centerCrop().into(ivCover);
        } else {
            Glide.with(getActivity()).load(music.getCoverUri()).centerCrop().error(R.drawable.player_img_default).into(ivCover);
        }
    }

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    @OnClick({R.id.iv_love, R.id.iv_eq})
    public void onViewClicked(View view) {
        // Both icons require a playing track. Without one a toast is shown and nothing else
        // happens, even for the EQ icon.
        Music music = PlayManager.getPlayingMusic();
        if (music == null) {
            ToastUtils.showToast(getActivity(), R.string.nomusic_toplay);
            return;
        }
        switch (view.getId()) {
            case R.id.iv_love:
                UIUtils.INSTANCE.collectMusic(ivLove, music);
                break;
            case R.id.iv_eq:
                if (CustomApplication.getInstance().isConnected()) {
                    Intent eqintent = new Intent(getContext(), EQActivity.class);
                    eqintent.putExtra("type", 2);
                    startActivity(eqintent);
                } else {
                    ToastUtils.showToast(getActivity(), R.string.Please_connectwithBluetooth);
                }
                break;
        }
    }


    @Override
    public void onReady(int commandType, int command, int result, byte[] parameters) {
        // Replies that arrive once getContext returns null are dropped.
        if (getContext()==null){
            return;
        }
        // Only a 7-byte reply is read. A zero at index 5 shows the closed icon and any other value
        // shows the open one; replies of other lengths leave the icon unchanged.
        if (parameters.length == 7) {
            if (parameters[5] == 0) {
                ivEq.setImageDrawable(getContext().getDrawable(R.drawable.player_icon_eq_closed));
            } else {
                ivEq.setImageDrawable(getContext().getDrawable(R.drawable.player_icon_eq));
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes this fragment as the listener so that later replies are not delivered to it.
        if (bluzManager != null) {
            bluzManager.setOnCustomCommandListener(null);
            bluzManager = null;
        }
    }
}
