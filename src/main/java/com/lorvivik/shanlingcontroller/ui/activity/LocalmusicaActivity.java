/*
 * Hosts six local-music tabs: a ViewPager backed by a FragmentStatePagerAdapter is linked to a
 * TabLayout. Each page's fragment comes from LocalMusicFrgmentFactory by position, and its title
 * comes from a list filled from six string resources. Through the event bus, the screen closes
 * itself with a long toast when event code 2 carries a BluetoothState with state 0. The play
 * button sets the device manager mode to 0 if needed and opens MusicPlayActivity, and
 * LocalMusicFrgmentFactory.clear() is called when the activity is destroyed.
 */
package com.lorvivik.shanlingcontroller.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorvivik.shanlingcontroller.CustomApplication;
import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.base.BaseAppCompatActivity;
import com.lorvivik.shanlingcontroller.bean.BluetoothState;
import com.lorvivik.shanlingcontroller.bean.EventCenter;
import com.lorvivik.shanlingcontroller.utils.LocalMusicFrgmentFactory;
import com.lorvivik.shanlingcontroller.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class LocalmusicaActivity extends BaseAppCompatActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tl)
    TabLayout tl;
    @BindView(R.id.vp)
    ViewPager vp;
    @BindView(R.id.iv_play)
    ImageView ivPlay;
    /**
     * The order of the titles has to match the factory's page positions. The list is filled before
     * the adapter can ask for a title.
     */
    private List<String> titles = new ArrayList<>();

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_localmusica;
    }

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    @Override
    protected boolean toggleOverridePendingTransition() {
        return false;
    }

    @Override
    protected TransitionMode getOverridePendingTransitionMode() {
        return null;
    }

    @Override
    protected void initViewsAndEvents() {
        titles.add(getString(R.string.localmusic_table1));
        titles.add(getString(R.string.localmusic_table2));
        titles.add(getString(R.string.localmusic_table3));
        titles.add(getString(R.string.localmusic_table4));
        titles.add(getString(R.string.localmusic_table5));
        titles.add(getString(R.string.localmusic_table6));
        // FragmentStatePagerAdapter saves and drops the fragments of pages far from the current
        // one, and asks getItem again when they come back.
        vp.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {

                // The factory is asked for a fragment for each page position, from 0 to 5.
                return LocalMusicFrgmentFactory.getFragment(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                super.destroyItem(container, position, object);
            }

            @Override
            @Nullable
            public CharSequence getPageTitle(int position) {
                // get(position) stays in range because getCount returns 6 and six titles are added
                // above.
                return titles.get(position);
            }

            @Override
            public int getCount() {
                // This fixed count must match the titles list size and the positions the factory
                // handles.
                return 6;
            }
        });
        // This is called after setAdapter, so the tabs are built from the adapter's page titles.
        tl.setupWithViewPager(vp);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The factory is cleared after super.onDestroy so the next visit starts from a clean
        // factory.
        LocalMusicFrgmentFactory.clear();
    }

    @Override
    protected void onEventComing(EventCenter eventCenter) {
        switch (eventCenter.getEventCode()) {
            case 2:
                // Events with code 2 are expected to carry a BluetoothState; missing data is
                // ignored.
                BluetoothState state = (BluetoothState) eventCenter.getData();
                if (state == null) {
                    return;
                }
                // Only state 0 closes the screen. The toast uses the application context, so it
                // can still show after finish().
                if (state.getState() == 0) {
                    ToastUtils.showLongToast(customApplication, R.string.bluetooth_disconnected);
                    finish();
                }
                break;
        }

    }

    @OnClick({R.id.iv_back, R.id.iv_play})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_play:
                // The same mode-0 check runs before opening the player from every play button
                // shown here.
                if (CustomApplication.getInstance().getBluetoothDeviceManager().getCurrentMode() != 0) {
                    CustomApplication.getInstance().getBluetoothDeviceManager().setMode(0);

                }
                readyGo(MusicPlayActivity.class);
                break;
        }
    }
}
