/*
 * Lists CUE files found by the presenter in a pull-to-refresh list. While loading it shows a
 * progress bar, when nothing is found it shows an empty-state panel, and a tapped file opens a
 * detail screen. A load can start from the lazy load, the scan button, a swipe or an event with
 * code 7, and each of these sets isRefresh first so showLoading knows whether the swipe indicator
 * is already visible. The presenter answers through showLoading, then showFiles or setEmptyView,
 * and hideLoading. fileBeans is shared by the adapter and the click handler, so row positions
 * index it directly.
 */
package com.lorvivik.shanlingcontroller.ui.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.adapter.CommonAdapter;
import com.lorvivik.shanlingcontroller.adapter.ViewHolder;
import com.lorvivik.shanlingcontroller.base.BaseMVPFragment;
import com.lorvivik.shanlingcontroller.bean.CUEFileBean;
import com.lorvivik.shanlingcontroller.bean.EventCenter;
import com.lorvivik.shanlingcontroller.persenter.CUEFragmentPersenter;
import com.lorvivik.shanlingcontroller.persenter.contract.CUEFragmentContract;
import com.lorvivik.shanlingcontroller.ui.activity.CUEDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class CUEFragment extends BaseMVPFragment<CUEFragmentContract.Presenter> implements CUEFragmentContract.View
        , SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    @BindView(R.id.lv_cue)
    ListView lvCue;
    @BindView(R.id.sw)
    SwipeRefreshLayout sw;
    @BindView(R.id.bt_scan)
    Button btScan;
    @BindView(R.id.ll_nomusic)
    LinearLayout llNomusic;
    @BindView(R.id.pb)
    ProgressBar pb;

    private List<CUEFileBean> fileBeans = new ArrayList<>();
    /**
     * True when a load was started by a swipe or an event, where the swipe indicator already gives
     * feedback, so showLoading skips the centre progress bar; false for the first load and the
     * scan button.
     */
    private boolean isRefresh = false;
    private CommonAdapter<CUEFileBean> myAdapter;

    @Override
    protected void onLazyLoad() {
        isRefresh = false;
        mPresenter.loadCUEFiles();
    }

    @Override
    protected void initViewsAndEvents() {
        // Two ARGB colours that SwipeRefreshLayout alternates in its spinning refresh indicator.
        sw.setColorSchemeColors(0xffC8B492, 0xff444444);
        sw.setOnRefreshListener(this);
        // The adapter is built on fileBeans itself, so the rows reflect whatever that list holds
        // after each refresh.
        myAdapter = new CommonAdapter<CUEFileBean>(getActivity(), fileBeans, R.layout.item_folder) {
            @Override
            public void convert(ViewHolder holder, int position, CUEFileBean item) {
                TextView name = (TextView) holder.getView(R.id.tv_foldername);
                TextView path = (TextView) holder.getView(R.id.tv_path);
                ImageView img = (ImageView) holder.getView(R.id.iv_folder);
                // Every row gets the same CUE icon, since the row layout is shared with folder
                // lists.
                img.setImageResource(R.drawable.cue_img);
                // A null or empty name or path falls back to the unknown string, so no row shows
                // blank text.
                if (!TextUtils.isEmpty(item.getName())) {
                    name.setText(item.getName());
                } else {
                    name.setText(R.string.unknown);
                }
                if (!TextUtils.isEmpty(item.getPath())) {
                    path.setText(item.getPath());
                } else {
                    path.setText(R.string.unknown);
                }
            }
        };
        lvCue.setAdapter(myAdapter);
        lvCue.setOnItemClickListener(this);
    }

    @Override
    protected void onEventComing(EventCenter eventCenter) {
        int code = eventCenter.getEventCode();
        // 7: CUE file list changed
        if (code == 7) {
            isRefresh = true;
            mPresenter.loadCUEFiles();
        }
    }

    @Override
    public void showFiles(List<CUEFileBean> list) {
        llNomusic.setVisibility(View.INVISIBLE);
        sw.setVisibility(View.VISIBLE);
        sw.setRefreshing(false);
        pb.setVisibility(View.GONE);
        // Cleared and refilled in place rather than replaced, because the adapter and onItemClick
        // both hold this same list instance.
        fileBeans.clear();
        fileBeans.addAll(list);
        myAdapter.refresh(fileBeans);
    }

    @Override
    public void setEmptyView() {
        llNomusic.setVisibility(View.VISIBLE);
        pb.setVisibility(View.GONE);
        sw.setVisibility(View.INVISIBLE);
        sw.setRefreshing(false);
    }


    @Override
    public void showLoading() {
        // Only non-refresh loads show the centre bar; a swipe already shows its own indicator.
        if (!isRefresh) {
            pb.setVisibility(View.VISIBLE);
        }
        llNomusic.setVisibility(View.INVISIBLE);
    }

    @Override
    public void hideLoading() {
        pb.setVisibility(View.GONE);
        sw.setRefreshing(false);
    }

    @Override
    protected CUEFragmentContract.Presenter createPresenter() {
        return new CUEFragmentPersenter();
    }


    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_cue;
    }

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    @OnClick(R.id.bt_scan)
    public void onViewClicked() {
        isRefresh = false;
        mPresenter.loadCUEFiles();
    }

    @Override
    public void onRefresh() {
        isRefresh = true;
        mPresenter.loadCUEFiles();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes fileBeans directly, since the adapter was built on that list.
        String path = fileBeans.get(position).getPath();
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        readyGo(CUEDetailActivity.class, bundle);
    }
}
