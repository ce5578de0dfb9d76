/*
 * Presents a menu of four rows: local music, device music, recent and collect. The device row
 * appears only when preferenceUtil.getBleType() returns 2. A click is refused with a toast unless
 * the application reports a connection. Otherwise the tapped row is remembered in id and four
 * permissions are requested through PermissionsUtils. Its callbacks then either open the screen
 * for the remembered id in onGetPermissonSuccess or show a toast in onGetPermissonFailed.
 */
package com.lorvivik.shanlingcontroller.ui.fragment;

import android.Manifest;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorvivik.shanlingcontroller.CustomApplication;
import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.base.BaseLazyFragment;
import com.lorvivik.shanlingcontroller.bean.EventCenter;
import com.lorvivik.shanlingcontroller.manager.DeviceMusicManager;
import com.lorvivik.shanlingcontroller.ui.activity.DeviceMusicActivity;
import com.lorvivik.shanlingcontroller.ui.activity.HistoryorCollectionMusicActivity;
import com.lorvivik.shanlingcontroller.ui.activity.LocalmusicaActivity;
import com.lorvivik.shanlingcontroller.utils.PermissionsUtils;
import com.lorvivik.shanlingcontroller.utils.ToastUtils;

public class MusicFragment extends BaseLazyFragment implements PermissionsUtils.onGetpermissons {


    @BindView(R.id.rl_loacal)
    RelativeLayout rlLoacal;
    @BindView(R.id.rl_device)
    RelativeLayout rlDevice;
    @BindView(R.id.rl_recently)
    RelativeLayout rlRecently;
    @BindView(R.id.rl_collect)
    RelativeLayout rlCollect;
    @BindView(R.id.view)
    View view;


    /**
     * Created in initViewsAndEvents with this fragment registered as its result listener.
     */
    private PermissionsUtils permissionsUtils;

    @Override
    protected void onEventComing(EventCenter eventCenter) {

    }

    @Override
    protected boolean isBindEventBusHere() {
        return false;
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_music;
    }

    @Override
    protected void onLazyLoad() {

    }

    @Override
    protected void initViewsAndEvents() {
        permissionsUtils = new PermissionsUtils();
        permissionsUtils.setPermissons(this);
        // Only type 2 shows the device row and the view field. Any other value hides both with
        // GONE, so they take no space.
        int blue_type = preferenceUtil.getBleType();
        if (blue_type == 2) {
            rlDevice.setVisibility(View.VISIBLE);
            view.setVisibility(View.VISIBLE);
        } else {
            rlDevice.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
        }
    }


    @OnClick({R.id.rl_loacal, R.id.rl_device, R.id.rl_recently, R.id.rl_collect})
    public void onViewClicked(View view) {
        // The connection is checked before the permission request, so with no connection no row
        // opens and no permission dialog is started.
        if (!CustomApplication.getInstance().isConnected()) {
            ToastUtils.showToast(getContext(), R.string.remind_hint);
            return;
        }
        switch (view.getId()) {
            //本地音乐
            case R.id.rl_loacal:
                // id records the tapped row because the permission result arrives later through a
                // callback that carries no view.
                id = 0;
                getPermisson();
                break;
            case R.id.rl_device:
                id = 1;
                getPermisson();
                break;
            case R.id.rl_recently:
                id = 2;
                getPermisson();
                break;
            case R.id.rl_collect:
                id = 3;
                getPermisson();
                break;
            default:
                break;
        }
    }

    /**
     * Row code shared between onViewClicked and onGetPermissonSuccess: 0 local, 1 device, 2
     * recent, 3 collect. It starts at 0 and keeps the last tapped value.
     */
    private int id = 0;

    private void getPermisson() {
        // Passes the same four permissions for every row, whichever one was tapped.
        permissionsUtils.getPermisson(this, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO);

    }


    @Override
    public void onGetPermissonSuccess() {
        switch (id) {
            case 0:
                // 进入音乐列表页面
                readyGo(LocalmusicaActivity.class);
                break;
            case 1:
                // The device row opens only if DeviceMusicManager reports a card inserted;
                // otherwise a toast is shown and nothing opens.
                if (DeviceMusicManager.getInstance().isDeviceCardPlug()) {
                    readyGo(DeviceMusicActivity.class);
                } else
                    ToastUtils.showToast(getContext(), R.string.Device_does_not_TF);
                break;

            case 2:
                // The row code is not passed through as is. Recent sends type 1 and collect sends
                // type 2, so for example id 2 sends type 1.
                readyGoHistoryorCollectionMusic(1);
                break;
            case 3:
                readyGoHistoryorCollectionMusic(2);
                break;
        }

    }

    private void readyGoHistoryorCollectionMusic(int index) {
        Bundle bundle = new Bundle();
        // The chosen list is carried as an int under the key "type".
        bundle.putInt("type", index);
        readyGo(HistoryorCollectionMusicActivity.class, bundle);
    }

    @Override
    public void onGetPermissonFailed() {
        ToastUtils.showToast(getContext(), R.string.open_permission);
    }


}
