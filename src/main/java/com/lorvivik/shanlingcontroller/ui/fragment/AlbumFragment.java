/*
 * Lists albums supplied by the presenter in a pull-to-refresh list and supports a local name
 * search. A load starts from the first lazy load, the scan button, a swipe, or a bus event with
 * code 7. The presenter then calls showLoading, showAlbums, setEmptyView and hideLoading.
 * showAlbums keeps the full result in allAlbums and the displayed rows in list. A search narrows
 * list, and tapping a row opens PlaylistDetailActivity with that album.
 */
package com.lorvivik.shanlingcontroller.ui.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.adapter.CommonAdapter;
import com.lorvivik.shanlingcontroller.adapter.ViewHolder;
import com.lorvivik.shanlingcontroller.base.BaseMVPFragment;
import com.lorvivik.shanlingcontroller.bean.Album;
import com.lorvivik.shanlingcontroller.bean.EventCenter;
import com.lorvivik.shanlingcontroller.persenter.AlbumFragmentPersenter;
import com.lorvivik.shanlingcontroller.persenter.contract.AlbumFragmentContract;
import com.lorvivik.shanlingcontroller.ui.activity.PlaylistDetailActivity;
import com.lorvivik.shanlingcontroller.utils.ToastUtils;
import com.lorvivik.shanlingcontroller.view.ClearableEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * 专辑
 */

public class AlbumFragment extends BaseMVPFragment<AlbumFragmentContract.Presenter> implements AlbumFragmentContract.View, SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, TextView.OnEditorActionListener {
    @BindView(R.id.et_song)
    ClearableEditText etSong;
    @BindView(R.id.rl_song)
    RelativeLayout rlSong;
    @BindView(R.id.lv_albums)
    ListView lvAlbums;
    @BindView(R.id.sw)
    SwipeRefreshLayout sw;
    @BindView(R.id.bt_scan)
    Button btScan;
    @BindView(R.id.ll_nomusic)
    LinearLayout llNomusic;
    @BindView(R.id.pb)
    ProgressBar pb;
    /**
     * This is the adapter's backing list. onItemClick indexes into it, so it must always match the
     * rows on screen.
     */
    private List<Album> list = new ArrayList<>();
    // Every album from the last load. Searches filter this list into list.
    private List<Album> allAlbums = new ArrayList<>();
    private CommonAdapter<Album> myAdapter;
    /**
     * True for loads started by a swipe or by the event, false for the first load and for scan.
     * showLoading reads it to decide whether to show the centre progress bar.
     */
    private boolean isRefresh = false;

    @Override
    protected boolean isBindEventBusHere() {
        // Returning true registers the fragment on the event bus, which is how onEventComing
        // receives the code-7 reload.
        return true;
    }

    @Override
    protected int getContentViewLayoutID() {

        return R.layout.fragment_album;

    }

    @Override
    protected void onLazyLoad() {
        isRefresh = false;
        mPresenter.loadAlbums("all");
    }

    @Override
    protected void initViewsAndEvents() {
        sw.setColorSchemeColors(-3623790, -12303292);
        sw.setOnRefreshListener(this);


        myAdapter = new CommonAdapter<Album>(getActivity(), list, R.layout.item_album) {
            @Override
            public void convert(ViewHolder holder, int position, Album album) {
                ImageView ivAlbum = (ImageView) holder.getView(R.id.iv_album);
                TextView tvAlbum = (TextView) holder.getView(R.id.tv_album);
                TextView tvCount = (TextView) holder.getView(R.id.tv_count);


                // A null cover shows the placeholder at once. A cover that fails to load ends on
                // the same placeholder through error().
                if (album.getCover() == null) {
                    Glide.with(getActivity()).load(R.drawable.album_img_unknown).into(ivAlbum);
                } else {
                    Glide.with(getActivity()).load(album.getCover()).error(R.drawable.album_img_unknown).into(ivAlbum);
                }

                // Empty names and the literal "<unknown>" both display the localized unknown
                // label.
                if (TextUtils.isEmpty(album.getName()) || album.getName().equals("<unknown>")) {
                    tvAlbum.setText(R.string.unknown);
                } else {
                    tvAlbum.setText(album.getName());
                }

                // The count is joined to the songs string with no separator added here.
                tvCount.setText(album.getCount() + getString(R.string.songs));
            }
        };
        lvAlbums.setAdapter(myAdapter);
        lvAlbums.setOnItemClickListener(this);
        etSong.setOnEditorActionListener(this);
    }

    @Override
    protected void onEventComing(EventCenter eventCenter) {
        // Only code 7 triggers a reload, which is treated as a refresh so the centre progress bar
        // stays hidden.
        if (eventCenter.getEventCode() == 7) {
            isRefresh = true;
            mPresenter.loadAlbums("all");
        }
    }

    @Override
    public void setEmptyView() {
        llNomusic.setVisibility(View.VISIBLE);
        pb.setVisibility(View.GONE);
        // INVISIBLE hides the list but keeps its layout space, and the refresh spinner is stopped
        // too.
        sw.setVisibility(View.INVISIBLE);
        sw.setRefreshing(false);
    }

    @Override
    public void showLoading() {
        // During a swipe the SwipeRefreshLayout draws its own spinner, so the centre bar is
        // skipped to avoid two indicators.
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
    public void showAlbums(List<Album> albums) {
        llNomusic.setVisibility(View.INVISIBLE);
        sw.setVisibility(View.VISIBLE);
        sw.setRefreshing(false);
        pb.setVisibility(View.GONE);
        // Every load replaces both lists. If a search was showing 3 of 20 albums, a reload shows
        // all 20 again.
        allAlbums.clear();
        allAlbums.addAll(albums);
        list.clear();
        list.addAll(albums);
        myAdapter.refresh(list);
    }

    @Override
    protected AlbumFragmentContract.Presenter createPresenter() {
        return new AlbumFragmentPersenter();
    }


    @OnClick(R.id.bt_scan)
    public void onViewClicked() {
        isRefresh = false;
        mPresenter.loadAlbums("all");
    }

    @Override
    public void onRefresh() {
        isRefresh = true;
        mPresenter.loadAlbums("all");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        // position refers to the current rows, which may be a filtered subset. type 2 is passed
        // unchanged to the detail screen.
        bundle.putSerializable("Album", list.get(position));
        bundle.putInt("type", 2);
        readyGo(PlaylistDetailActivity.class, bundle);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The IME search action and a hardware Enter key both trigger a search. event is null for
        // IME actions, hence the null check before reading the key code.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            String trim = etSong.getText().toString().trim();
            // An empty or all-space query shows a toast and leaves the current rows unchanged.
            if (!TextUtils.isEmpty(trim)) {
                List<Album> arrayList = new ArrayList<>();
                // The filter overwrites list in place. Each search filters the full loaded set,
                // which is kept in allAlbums.
                for (int i = 0; i < allAlbums.size(); i++) {
                    String key = allAlbums.get(i).getName();
                    // Albums with a null name are skipped. The match is case-sensitive: "Blue"
                    // matches "Blue Train" but "blue" does not.
                    if (key != null && key.contains(trim)) {
                        arrayList.add(allAlbums.get(i));
                    }
                }

                // A search with no matches leaves the list empty without calling setEmptyView, so
                // the no-music view stays hidden.
                list.clear();
                list.addAll(arrayList);
                myAdapter.refresh(list);
            } else {
                ToastUtils.showToast(getActivity(), R.string.Search_localsongs);
            }
            // Returning true consumes the action, so the keyboard's default handling does not also
            // run.
            return true;
        }
        return false;
    }
}
