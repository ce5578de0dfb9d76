/*
 * Shows the music folders reported by the connected device in a pull-to-refresh list, each row
 * giving the folder name and its song count. Tapping a row opens the folder's detail screen with
 * its song index range. A load can start from the lazy load, the scan button or a swipe, and each
 * sets isRefresh so showLoading knows whether to show the centre progress bar. The presenter then
 * calls showFolders or showEmptyView and hideLoading. folderInfos is the adapter's backing list
 * and is refilled in place, so a tapped position indexes it directly. Unlike the CUE list, this
 * fragment does not subscribe to the event bus.
 */
package com.lorvivik.shanlingcontroller.ui.fragment;

import android.content.Intent;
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

import com.actions.ibluz.manager.BluzManagerData.RemoteMusicFolder;
import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.adapter.CommonAdapter;
import com.lorvivik.shanlingcontroller.adapter.ViewHolder;
import com.lorvivik.shanlingcontroller.base.BaseMVPFragment;
import com.lorvivik.shanlingcontroller.bean.EventCenter;
import com.lorvivik.shanlingcontroller.persenter.DeviceFoldersPersenter;
import com.lorvivik.shanlingcontroller.persenter.contract.DeviceFoldersContract;
import com.lorvivik.shanlingcontroller.ui.activity.DeviceFolderDetailActivity;
import com.lorvivik.shanlingcontroller.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class DeviceFolderFragment extends BaseMVPFragment<DeviceFoldersContract.Presenter> implements
        DeviceFoldersContract.View, SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {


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


    private List<RemoteMusicFolder> folderInfos = new ArrayList<>();
    private CommonAdapter<RemoteMusicFolder> myAdapter;
    /**
     * Set true only by onRefresh, where the swipe indicator is already spinning, so showLoading
     * leaves the centre bar hidden.
     */
    private boolean isRefresh = false;

    @Override
    protected void onLazyLoad() {
        isRefresh = false;
        mPresenter.loadFolders();
    }

    @Override
    protected void initViewsAndEvents() {
        sw.setColorSchemeColors(0xffC8B492, 0xff444444);
        sw.setOnRefreshListener(this);
        myAdapter = new CommonAdapter<RemoteMusicFolder>(getActivity(), folderInfos, R.layout.item_folder) {
            @Override
            public void convert(ViewHolder holder, int position, RemoteMusicFolder item) {
                TextView name = (TextView) holder.getView(R.id.tv_foldername);
                TextView path = (TextView) holder.getView(R.id.tv_path);
                if (!TextUtils.isEmpty(item.name)) {
                    name.setText(item.name);
                } else {
                    name.setText(getString(R.string.unknown));
                }
                // The song count is the inclusive index span: begin 10 and end 14 give 14 - 10 + 1
                // = 5. The int arithmetic runs left to right before the string is appended,
                // yielding "5" followed by the songs text.
                path.setText(item.musicEndIndex - item.musicBeginIndex + 1 + getString(R.string.songs));
            }
        };
        lvFolder.setAdapter(myAdapter);
        lvFolder.setOnItemClickListener(this);
    }


    @OnClick(R.id.bt_scan)
    public void onViewClicked() {
        isRefresh = false;
        mPresenter.loadFolders();
    }

    @Override
    public void showLoading() {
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
        llNomusic.setVisibility(View.VISIBLE);
        pb.setVisibility(View.GONE);
        sw.setVisibility(View.INVISIBLE);
        sw.setRefreshing(false);
    }

    @Override
    public void showFolders(List<RemoteMusicFolder> items) {
        llNomusic.setVisibility(View.INVISIBLE);
        sw.setVisibility(View.VISIBLE);
        sw.setRefreshing(false);
        pb.setVisibility(View.GONE);
        // Refilled in place because the adapter and onItemClick share this list instance.
        folderInfos.clear();
        folderInfos.addAll(items);
        myAdapter.refresh(folderInfos);
    }

    @Override
    protected DeviceFoldersContract.Presenter createPresenter() {
        return new DeviceFoldersPersenter();
    }

    /**
     * No events are handled here; isBindEventBusHere returns false, so this fragment does not
     * register for them.
     */
    @Override
    protected void onEventComing(EventCenter eventCenter) {

    }

    @Override
    protected boolean isBindEventBusHere() {
        return false;
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_device_folder;
    }


    @Override
    public void onRefresh() {
        isRefresh = true;
        mPresenter.loadFolders();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        RemoteMusicFolder folder = folderInfos.get(position);
        // A null entry ends with a toast instead of opening the detail screen.
        if (folder == null) {
            ToastUtils.showToast(getContext(), R.string.playlist_is_empty);
            return;
        }
        Bundle bd = new Bundle();
        // Passes as extras the folder's inclusive index range, the same values used for the row's
        // song count, together with its name.
        bd.putInt("musicBeginIndex", folder.musicBeginIndex);
        bd.putInt("musicEndIndex", folder.musicEndIndex);
        bd.putString("title", folder.name);
        Intent intent = new Intent(getContext(), DeviceFolderDetailActivity.class);
        intent.putExtras(bd);
        startActivity(intent);
    }
}
