/*
 * Hosts two tabs of device content, songs and folders, in a ViewPager linked to a TabLayout.
 * initViewsAndEvents creates both fragments in a static map keyed by page position and fills the
 * title list in the same order, and the pager adapter reads both by position. Bus events close the
 * screen when the card event arrives or the Bluetooth state drops to 0, and onDestroy empties and
 * drops the map.
 */
package com.lorvivik.shanlingcontroller.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.base.BaseAppCompatActivity;
import com.lorvivik.shanlingcontroller.base.BaseLazyFragment;
import com.lorvivik.shanlingcontroller.bean.BluetoothState;
import com.lorvivik.shanlingcontroller.bean.EventCenter;
import com.lorvivik.shanlingcontroller.ui.fragment.DeviceFolderFragment;
import com.lorvivik.shanlingcontroller.ui.fragment.DeviceMusicFragment;
import com.lorvivik.shanlingcontroller.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public class DeviceMusicActivity extends BaseAppCompatActivity {


  @BindView(R.id.iv_back) ImageView ivBack;
  @BindView(R.id.tl) TabLayout tl;
  @BindView(R.id.vp) ViewPager vp;
  /**
   * 设备的文件夹和歌曲的fragment;
   */
  private static WeakHashMap<Integer, BaseLazyFragment> mSavedFragment;
  /**
   * title则存放着两个个item界面的标题
   */
  private List<String> titles = new ArrayList<>();


  @Override protected void onCreate(@Nullable Bundle bundle) {
    super.onCreate(bundle);
  }

  @Override protected int getContentViewLayoutID() {
    return R.layout.activity_device_music;
  }

  @Override protected void getBundleExtras(Bundle extras) {

  }

  @Override protected void initViewsAndEvents() {
    // A fresh map is created on each call, replacing any map left in the static field.
    mSavedFragment=new WeakHashMap<>();
    titles.add(getString(R.string.localmusic_table1));//设置第一个界面的标题
    titles.add(getString(R.string.localmusic_table5));//设置第二个界面的标题
    /**
     * 生成两个界面的界面
     */
    mSavedFragment.put(0, new DeviceMusicFragment());
    // Keys 0 and 1 must match the title order above, because getItem and getPageTitle use the same
    // position.
    mSavedFragment.put(1, new DeviceFolderFragment());
    /**
     * 设置两个界面的切换
     */
    vp.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
      @Override public Fragment getItem(int position) {
        // Returns the stored instance for the position rather than constructing a new fragment.
        return mSavedFragment.get(position);
      }

      @Override public int getCount() {
        // Page count follows the map, so there are two pages while both entries are present.
        return mSavedFragment.size();
      }

      @Override public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
      }


      @Override @Nullable public CharSequence getPageTitle(int position) {
        // Position 0 shows localmusic_table1 and position 1 shows localmusic_table5, in the order
        // added in initViewsAndEvents.
        return titles.get(position);
      }
    });
    /**
     * 绑定ViewPager和TabLayout
     */
    tl.setupWithViewPager(vp);
  }

  @Override protected void initData() {

  }

  @Override protected boolean isBindEventBusHere() {
    return true;
  }

  @Override protected void onEventComing(EventCenter event) {
    // Here code 25 only finishes this activity instead of switching to MainActivity; code 2
    // finishes it when the BluetoothState is 0, and null data or other codes are ignored.
    switch (event.getEventCode()) {
      case 25:
        ToastUtils.showToast(this, R.string.Device_does_not_TF);
        finish();
        break;
      case 2:
        BluetoothState state = (BluetoothState) event.getData();
        if (state == null)
          return;
        switch (state.getState()) {
          case 0:
            finish();
            break;
        }
        break;
      default:
        break;
    }
  }

  @Override protected TransitionMode getOverridePendingTransitionMode() {
    return null;
  }

  @Override protected boolean toggleOverridePendingTransition() {
    return false;
  }

  /**
   * 返回按钮监听事件
   */
  @OnClick(R.id.iv_back) public void onBackClick() {
    finish();
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // The null check lets onDestroy run even if initViewsAndEvents never created the map.
    if (mSavedFragment != null) {
      mSavedFragment.clear();
      mSavedFragment = null;
    }
  }
}
