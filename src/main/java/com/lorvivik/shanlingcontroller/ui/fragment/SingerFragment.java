/*
 * Lists the artists loaded by the presenter in a ListView, lets the user filter them by name from
 * the search box, and opens a detail screen for the tapped artist. Loads come from the first lazy
 * load, the scan button, swipe-to-refresh and event code 7, all through loadArtists("all"). The
 * isRefresh flag is set before each load and decides whether showLoading shows the central
 * progress bar or leaves the swipe spinner as the only indicator. showArtists fills both
 * allArtists and artistsList, and searches rebuild artistsList from allArtists, which is the list
 * handed to the adapter.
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
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.adapter.CommonAdapter;
import com.lorvivik.shanlingcontroller.adapter.ViewHolder;
import com.lorvivik.shanlingcontroller.base.BaseMVPFragment;
import com.lorvivik.shanlingcontroller.bean.Artist;
import com.lorvivik.shanlingcontroller.bean.EventCenter;
import com.lorvivik.shanlingcontroller.persenter.SingerPersenter;
import com.lorvivik.shanlingcontroller.persenter.contract.SingerFragmentContract;
import com.lorvivik.shanlingcontroller.ui.activity.PlaylistDetailActivity;
import com.lorvivik.shanlingcontroller.utils.ToastUtils;
import com.lorvivik.shanlingcontroller.view.ClearableEditText;

import java.util.ArrayList;
import java.util.List;

public class SingerFragment extends BaseMVPFragment<SingerFragmentContract.Presenter> implements SingerFragmentContract.View, AdapterView.OnItemClickListener, TextView.OnEditorActionListener, SwipeRefreshLayout.OnRefreshListener {
    @BindView(R.id.et_song)
    ClearableEditText etSong;
    @BindView(R.id.lv_singers)
    ListView lvSingers;
    @BindView(R.id.sw)
    SwipeRefreshLayout sw;
    @BindView(R.id.bt_scan)
    Button btScan;
    @BindView(R.id.ll_nomusic)
    LinearLayout llNomusic;
    @BindView(R.id.pb)
    ProgressBar pb;
    /**
     * The list given to the adapter. It is cleared and refilled in place rather than reassigned,
     * and item clicks read from it by position.
     */
    private List<Artist> artistsList = new ArrayList<>();
    // Every artist from the last load. Searches filter this list into artistsList.
    private List<Artist> allArtists = new ArrayList<>();
    private CommonAdapter<Artist> myAdapter;
    /**
     * True for loads started by a pull or an event, and false for the first load and the scan
     * button. Only showLoading reads it.
     */
    private boolean isRefresh = false;

    @Override
    protected SingerFragmentContract.Presenter createPresenter() {
        return new SingerPersenter();
    }

    @Override
    protected void onLazyLoad() {
        isRefresh = false;
        mPresenter.loadArtists("all");

    }

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_singer;
    }

    @Override
    protected void initViewsAndEvents() {
        sw.setColorSchemeColors(0xffc8b492, 0xff444444);
        sw.setOnRefreshListener(this);
        myAdapter = new CommonAdapter<Artist>(getContext(), artistsList, R.layout.item_singer) {
            @Override
            public void convert(ViewHolder holder, int position, Artist artist) {
                ImageView ivSinger = (ImageView) holder.getView(R.id.iv_singer);
                TextView tvSinger = (TextView) holder.getView(R.id.tv_singer);
                TextView tvCount = (TextView) holder.getView(R.id.tv_count);
                // A missing URL shows the unknown-singer drawable directly. A URL that fails to
                // load falls back to the same drawable through error().
                if (artist.getPicUrl() == null) {
                    Glide.with(getActivity()).load(R.drawable.singer_img_unknown).into(ivSinger);
                } else {
                    ((RequestBuilder) Glide.with(getActivity()).load(artist.getPicUrl()).error(R.drawable.singer_img_unknown)).into(ivSinger);
                }
                tvSinger.setText(artist.getName());
                // The count is joined to the resource text with no separator added, for example 12
                // followed by the R.string.songs text.
                tvCount.setText(artist.getMusicSize() + getString(R.string.songs));
            }
        };
        lvSingers.setAdapter(myAdapter);
        lvSingers.setOnItemClickListener(this);
        etSong.setOnEditorActionListener(this);

    }

    @Override
    protected void onEventComing(EventCenter eventCenter) {
        if (eventCenter.getEventCode() == 7) {//更新歌手列表
            // Marked as a refresh so the central progress bar stays hidden while the list reloads.
            isRefresh = true;
            mPresenter.loadArtists("all");
        }
    }

    @Override
    public void showArtists(List<Artist> artists) {
        // A load result switches back from the empty view to the list and stops both indicators
        // before the new data goes in.
        llNomusic.setVisibility(View.INVISIBLE);
        sw.setVisibility(View.VISIBLE);
        sw.setRefreshing(false);
        pb.setVisibility(View.GONE);
        // Both lists get a full copy of the result, so a search made before this load is dropped
        // and the full list is shown again.
        allArtists.clear();
        allArtists.addAll(artists);
        artistsList.clear();
        artistsList.addAll(artists);
        myAdapter.refresh(artistsList);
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
      // During a pull or event refresh the swipe spinner is the indicator, so the central bar
      // appears only for the first load and the scan button.
      if(!isRefresh){
          pb.setVisibility(View.VISIBLE);
      }
        llNomusic.setVisibility(View.INVISIBLE);
    }

    @Override
    public void hideLoading() {
        pb.setVisibility(View.GONE);
        sw.setRefreshing(false);
    }

    @OnClick(R.id.bt_scan)
    public void onViewClicked() {
        isRefresh = false;
        mPresenter.loadArtists("all");
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        Bundle bundle = new Bundle();
        // position indexes artistsList, which after a search holds only the matches, so the tapped
        // row and the passed artist agree.
        bundle.putParcelable("Artist", artistsList.get(position));
        bundle.putInt("type", 1);
        readyGo(PlaylistDetailActivity.class, bundle);
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // Handles both the keyboard's search action and a hardware Enter key. event can be null
        // for IME actions, hence the null check.
        if ((actionId == EditorInfo.IME_ACTION_SEARCH) || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            String key = etSong.getText().toString().trim();
            // An empty key only shows a hint and leaves the current list, filtered or not, as it
            // is.
            if (TextUtils.isEmpty(key)) {
                ToastUtils.showToast(getActivity(), R.string.Search_localsongs);
            } else {
                List<Artist> list = new ArrayList<>();
                for (int i = 0; i < allArtists.size(); i++) {
                    // contains is case-sensitive: with key "an", "Dan" matches but "Anna" does
                    // not.
                    if (allArtists.get(i).getName().contains(key)) {
                        list.add(allArtists.get(i));
                    }
                }
                // The matches replace artistsList in place. Each search filters the full loaded
                // list, which is kept in allArtists.
                artistsList.clear();
                artistsList.addAll(list);
                myAdapter.refresh(artistsList);
            }
            // Returning true consumes the action. Any other action returns false and keeps its
            // default handling.
            return true;
        }
        return false;
    }

    @Override
    public void onRefresh() {
        // isRefresh is set before the load so showLoading keeps the central bar hidden.
        // setRefreshing(true) keeps the swipe spinner on until showArtists, setEmptyView or
        // hideLoading turns it off.
        isRefresh = true;
        mPresenter.loadArtists("all");
        sw.setRefreshing(true);
    }
}
