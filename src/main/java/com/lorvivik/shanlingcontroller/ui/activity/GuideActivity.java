/*
 * First-run guide: three GuideFragment pages in a ViewPager, with one indicator dot per page. On
 * the last page the try text replaces the skip text. Both texts clear the first-run flag and open
 * NoDeviceActivity when LitePal holds no saved MybluetoothDevice rows, otherwise MainActivity.
 * initData asks the presenter for a token, and only a successful result is stored in preferences.
 * initViewsAndEvents depends on order: initGuide fills the map before the adapter and initDotViews
 * read it, and dotParams must exist before the dots are added.
 */
package com.lorvivik.shanlingcontroller.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.adapter.GuidePageAdapter;
import com.lorvivik.shanlingcontroller.base.BaseAppCompatActivity;
import com.lorvivik.shanlingcontroller.base.BaseMVPActivity;
import com.lorvivik.shanlingcontroller.bean.EventCenter;
import com.lorvivik.shanlingcontroller.bean.MybluetoothDevice;
import com.lorvivik.shanlingcontroller.persenter.GuidePersenter;
import com.lorvivik.shanlingcontroller.persenter.contract.Guidecontract;
import com.lorvivik.shanlingcontroller.ui.fragment.GuideFragment;

import java.util.WeakHashMap;

import org.litepal.LitePal;

/**
 * 引导页
 */
public class GuideActivity extends BaseMVPActivity<Guidecontract.Presenter> implements Guidecontract.View {

    @BindView(R.id.guide_view_pager)
    ViewPager guideViewPager;
    @BindView(R.id.ll_indicate)
    LinearLayout llIndicate;
    @BindView(R.id.tv_ship)
    TextView tvShip;
    @BindView(R.id.tv_try)
    TextView tvTry;
    /**
     * Maps page index 0 to 2 to its fragment and is shared with the pager adapter.
     */
    private WeakHashMap<Integer, GuideFragment> mSavedFragment;
    private LinearLayout.LayoutParams dotParams;

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_guide;
    }

    @Override
    protected boolean isBindEventBusHere() {
        return false;
    }

    @Override
    protected void initViewsAndEvents() {
        initGuide();
        // The adapter receives the same map, so initGuide must have filled it first.
        GuidePageAdapter guidePageAdapter = new GuidePageAdapter(getSupportFragmentManager(), mSavedFragment);
        guideViewPager.setAdapter(guidePageAdapter);
        dotParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // These margins are raw pixels, 10 on each side of every dot.
        dotParams.leftMargin = 10;
        dotParams.rightMargin = 10;
        //初始化导航栏图片显示
        initDotViews();
        initViewListener();
    }

    private void initGuide() {
        mSavedFragment = new WeakHashMap<Integer, GuideFragment>();
        for (int i = 0; i < 3; i++) {
            mSavedFragment.put(i, GuideFragment.buildGuideFragment(i));
        }
    }


    private void initDotViews() {
        // Returns early if the container already has children, so dots are never added twice.
        if (llIndicate.getChildCount() > 0) {
            return;
        }
        ImageView indicateIv;
        // One dot per map entry, three here, and only the first starts selected to match page 0.
        for (int i = 0; i < mSavedFragment.size(); i++) {
            indicateIv = new ImageView(mContext);
            if (i == 0) {
                indicateIv.setImageResource(R.drawable.ic_guide_point_select);
            } else {
                indicateIv.setImageResource(R.drawable.ic_guide_point_normal);
            }
            indicateIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            llIndicate.addView(indicateIv, dotParams);
        }
    }

    /**
     * Selects the dot at index and resets all others. An index outside the range leaves every dot
     * unselected.
     */
    public void selectNavImage(int index) {
        for (int i = 0; i < llIndicate.getChildCount(); i++) {
            ImageView imageView = (ImageView) llIndicate.getChildAt(i);
            if (i == index) {
                imageView.setImageResource(R.drawable.ic_guide_point_select);
            } else {
                imageView.setImageResource(R.drawable.ic_guide_point_normal);
            }

        }
    }

    private void initViewListener() {
        guideViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectNavImage(position);
                // The last page is found from the dot count: with three dots, position 2 shows try
                // and hides skip, and positions 0 and 1 do the reverse.
                if (position == llIndicate.getChildCount() - 1) {
                    tvTry.setVisibility(View.VISIBLE);
                    tvShip.setVisibility(View.GONE);
                }else{
                    tvTry.setVisibility(View.GONE);
                    tvShip.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void initData() {
        // The result comes back through getTokenSuccess or getTokenFaild, and a failure is
        // ignored.
        mPersenter.getToken();
    }

    @Override
    protected TransitionMode getOverridePendingTransitionMode() {
        return null;
    }

    @Override
    protected boolean toggleOverridePendingTransition() {
        return false;
    }

    @Override
    protected void onEventComing(EventCenter eventCenter) {

    }

    @Override
    public void getTokenSuccess(String token) {
        preferenceUtil.setAppToken(token);
    }

    @Override
    public void getTokenFaild(String msg) {

    }

    @Override
    protected Guidecontract.Presenter createPresenter() {
        return new GuidePersenter();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mSavedFragment.size() > 0) {
            mSavedFragment.clear();
            mSavedFragment = null;
        }
    }

    @OnClick({R.id.tv_ship, R.id.tv_try})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_ship:
            case R.id.tv_try:
                // Both texts take the same path. The first-run flag is set false before leaving,
                // and the next screen depends on whether any device row is saved.
                preferenceUtil.setIsFrist(false);
                if (LitePal.findAll(MybluetoothDevice.class).size()==0){
                    readyGoThenKill(NoDeviceActivity.class);
                }else {
                    readyGoThenKill(MainActivity.class);
                }
                break;

        }
    }
}
