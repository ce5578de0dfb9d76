/*
 * Shows a list of music folders and loads it from three places: the first lazy load, the scan
 * button and a pull-down refresh. Each of these sets isRefresh and then calls loadFolders on the
 * presenter. showLoading reads isRefresh, so a pull-down shows only the swipe spinner while the
 * other two show the progress bar. Results come back through the contract's view callbacks:
 * showFolders or showEmptyView swaps the list against the empty layout, and hideLoading stops both
 * indicators. Tapping a row opens MusicListActivity with that folder's path.
 */
package com.lorvivik.shanlingcontroller.ui.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorvivik.shanlingcontroller.CustomApplication;
import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.adapter.CommonAdapter;
import com.lorvivik.shanlingcontroller.adapter.ViewHolder;
import com.lorvivik.shanlingcontroller.base.BaseMVPFragment;
import com.lorvivik.shanlingcontroller.bean.EventCenter;
import com.lorvivik.shanlingcontroller.bean.FolderInfo;
import com.lorvivik.shanlingcontroller.persenter.FoldersPersenter;
import com.lorvivik.shanlingcontroller.persenter.contract.FoldersContract;
import com.lorvivik.shanlingcontroller.ui.activity.MusicListActivity;

import java.util.ArrayList;
import java.util.List;

public class MusicFolderFragment extends BaseMVPFragment<FoldersContract.Presenter> implements FoldersContract.View,
        SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {


    @BindView(R.id.lv_folder)
    ListView lvFolder;
    @BindView(R.id.sw)
    SwipeRefreshLayout sw;
    @BindView(R.id.bt_scan)
    Button btScan;
    @BindView(R.id.ll_nomusic)
    LinearLayout llNomusic;
    @BindView(R.id.pb)
    ProgressBar pb;
    /**
     * Backing list handed to the adapter at creation. showFolders refills it in place instead of
     * replacing the reference, and onItemClick indexes into it, so the list the adapter holds and
     * the one clicks read stay the same object.
     */
    private List<FolderInfo> folderInfos = new ArrayList<>();
    private CommonAdapter<FolderInfo> myAdapter;
    // 确定下拉刷新
    private boolean isRefresh = false;

    @Override
    protected void onEventComing(EventCenter eventCenter) {

    }

    @Override
    protected boolean isBindEventBusHere() {
        return false;
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_musicfolder;
    }

    @Override
    protected void onLazyLoad() {
        // Clears the flag so showLoading shows the centered progress bar for this first load.
        isRefresh = false;
        mPresenter.loadFolders(CustomApplication.getInstance());
    }

    @Override
    protected void initViewsAndEvents() {
        // 设置下拉刷新的按钮的颜色
        sw.setColorSchemeColors(0xFFC8B492, 0xff444444);
        // The layout notifies onRefresh below when the user pulls down.
        sw.setOnRefreshListener(this);

        // The adapter is built over folderInfos. convert fills each row and falls back to the
        // unknown string when the name or path is null or empty, since TextUtils.isEmpty treats
        // both alike.
        myAdapter = new CommonAdapter<FolderInfo>(getActivity(), folderInfos, R.layout.item_folder) {
            @Override
            public void convert(ViewHolder holder, int position, FolderInfo folderInfo) {
                TextView tv_foldername = (TextView) holder.getView(R.id.tv_foldername);
                TextView tv_path = (TextView) holder.getView(R.id.tv_path);
                if (!TextUtils.isEmpty(folderInfo.getFolderName()))
                    tv_foldername.setText(folderInfo.getFolderName());
                else
                    tv_foldername.setText(R.string.unknown);
                if (!TextUtils.isEmpty(folderInfo.getFolderPath()))
                    tv_path.setText(folderInfo.getFolderPath());
                else
                    tv_path.setText(R.string.unknown);
            }
        };
        lvFolder.setAdapter(myAdapter);
        lvFolder.setOnItemClickListener(this);
    }


    @OnClick(R.id.bt_scan)
    public void onViewClicked() {
        // A scan counts as a full load, not a pull-down, so showLoading will show the progress
        // bar.
        isRefresh = false;
        mPresenter.loadFolders(CustomApplication.getInstance());
    }

    @Override
    public void showLoading() {
        // During a pull-down the SwipeRefreshLayout already shows its own spinner, so the progress
        // bar stays hidden and only one indicator is visible.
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
    public void showEmptyView() {
        // Hides the whole swipe layout, list included, so that only the empty layout shows.
        // Pull-down is then unreachable until showFolders makes the layout visible again after a
        // scan.
        llNomusic.setVisibility(View.VISIBLE);
        pb.setVisibility(View.GONE);
        sw.setVisibility(View.INVISIBLE);
        sw.setRefreshing(false);

    }

    @Override
    public void showFolders(List<FolderInfo> folderInfos) {
        llNomusic.setVisibility(View.INVISIBLE);
        sw.setVisibility(View.VISIBLE);
        sw.setRefreshing(false);
        pb.setVisibility(View.GONE);
        // 同时修改集合就需要修改双方的数组
        this.folderInfos.clear();
        // The incoming items are copied into the field list rather than keeping the caller's list,
        // so later structural changes to that list do not alter the rows or the positions
        // onItemClick reads.
        this.folderInfos.addAll(folderInfos);
        myAdapter.refresh(this.folderInfos);

    }

    @Override
    protected FoldersContract.Presenter createPresenter() {
        return new FoldersPersenter();
    }


    @Override
    public void onRefresh() {
        // Marks this load as a pull-down so showLoading leaves the progress bar hidden.
        // hideLoading, showFolders and showEmptyView all stop the swipe spinner afterwards.
        isRefresh = true;
        mPresenter.loadFolders(CustomApplication.getInstance());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        // position indexes folderInfos directly, which holds because the adapter shows this same
        // list and no header rows are added here. The folder path travels under the key "path".
        bundle.putString("path", folderInfos.get(position).getFolderPath());
        readyGo(MusicListActivity.class, bundle);
    }
}
