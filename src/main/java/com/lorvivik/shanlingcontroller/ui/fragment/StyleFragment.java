/*
 * Lists music styles with a song count and an icon for each, loaded by a presenter, and opens a
 * detail screen for the tapped style. onLazyLoad, swipe refresh and the scan button all call
 * loadStyles. The presenter answers through showLoading, showStyles, setEmptyView and hideLoading,
 * which switch between the progress bar, the list and the no-music panel. isRefresh is set before
 * each load and decides whether the central progress bar appears. The fragment does not subscribe
 * to bus events.
 */
package com.lorvivik.shanlingcontroller.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.lorvivik.shanlingcontroller.bean.EventCenter;
import com.lorvivik.shanlingcontroller.bean.MusicStyle;
import com.lorvivik.shanlingcontroller.persenter.StyleFragmentContract;
import com.lorvivik.shanlingcontroller.persenter.StylePresenter;
import com.lorvivik.shanlingcontroller.ui.activity.StyleDetailActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StyleFragment extends BaseMVPFragment<StyleFragmentContract.Presenter> implements SwipeRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener, StyleFragmentContract.View {


    @BindView(R.id.bt_scan)
    Button btScan;
    @BindView(R.id.ll_nomusic)
    LinearLayout llNomusic;
    @BindView(R.id.pb)
    ProgressBar pb;
    @BindView(R.id.lv_style)
    ListView lvStyle;
    @BindView(R.id.sw)
    SwipeRefreshLayout sw;


    private CommonAdapter<MusicStyle> myAdapter;
    private List<MusicStyle> myMusicStyles = new ArrayList<>();
    /**
     * True during a swipe refresh. showLoading then leaves the central progress bar hidden.
     */
    private boolean isRefresh = false;

    //定义音乐风格名称数组
    private String[] styleName = new String[]{"Pop", "Blues", "Rock", "Classical", "Jazz",
            "Country", "Light music", "Other", "Unknown"};

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_style;
    }

    @Override
    protected StyleFragmentContract.Presenter createPresenter() {
        return new StylePresenter();
    }

    @Override
    protected boolean isBindEventBusHere() {
        return false;
    }

    @Override
    protected void onEventComing(EventCenter center) {

    }

    @Override
    protected void initViewsAndEvents() {
        // The same two colors as in SongFragment, given as RGB components C8 B4 92 and 44 44 44.
        sw.setColorSchemeColors(Color.rgb(0xC8, 0xB4, 0x92), Color.rgb(0x44, 0x44, 0x44));
        sw.setOnRefreshListener(this);

        myAdapter = new CommonAdapter<MusicStyle>(getContext(), myMusicStyles, R.layout.item_style) {
            @Override
            public void convert(ViewHolder holder, int position, MusicStyle musicStyle) {
                TextView styleTextView = (TextView) holder.getView(R.id.tv_style_name);
                TextView countTextView = (TextView) holder.getView(R.id.tv_count);
                ImageView styleImageView = (ImageView) holder.getView(R.id.iv_cover);

                String currentStyle = musicStyle.getName();
                styleTextView.setText(musicStyle.getName());
                // The count is joined with the songs string. For example, a count of 12 gives 12
                // followed by that string's text.
                countTextView.setText(musicStyle.getCount() + getString(R.string.songs));

                //设置图标
                if (Arrays.asList(styleName).contains(currentStyle)) {
                    // Names found in styleName get their own icon from setSrc, and any other name
                    // falls back to the unknown icon. Every path sets an image, so reused rows
                    // never keep a previous style's icon.
                    setSrc(currentStyle, styleImageView);
                } else {
                    styleImageView.setImageResource(R.drawable.style_img_unknown);
                }

            }
        };
        lvStyle.setAdapter(myAdapter);
        lvStyle.setOnItemClickListener(this);
    }

    /**
     * Maps each of the nine names in styleName to an icon. There is no default branch, so any
     * other name would leave the image unchanged, and the caller checks the array first for that
     * reason. Country uses the rural icon, Other the another icon, and Unknown the same icon as
     * the caller's fallback.
     */
    private void setSrc(String style, ImageView image) {
        switch (style) {
            case "Pop":
                image.setImageResource(R.drawable.style_img_pop);
                break;
            case "Blues":
                image.setImageResource(R.drawable.style_img_blue);
                break;
            case "Rock":
                image.setImageResource(R.drawable.style_img_rock);
                break;
            case "Classical":
                image.setImageResource(R.drawable.style_img_classical);
                break;
            case "Jazz":
                image.setImageResource(R.drawable.style_img_jazz);
                break;
            case "Country":
                image.setImageResource(R.drawable.style_img_rural);
                break;
            case "Light music":
                image.setImageResource(R.drawable.style_img_light);
                break;
            case "Other":
                image.setImageResource(R.drawable.style_img_another);
                break;
            case "Unknown":
                image.setImageResource(R.drawable.style_img_unknown);
                break;
        }
    }

    @Override
    protected void onLazyLoad() {
        // A first load clears isRefresh so the central progress bar is shown.
        isRefresh = false;
        mPresenter.loadStyles();
    }

    @Override
    public void onRefresh() {
        // isRefresh is set before loadStyles so that a showLoading call made during the load keeps
        // the central bar hidden.
        isRefresh = true;
        mPresenter.loadStyles();
        sw.setRefreshing(true);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle=new Bundle();
        // position is used directly as an index into myMusicStyles. Only the style name is passed,
        // under the key style.
        bundle.putString("style",myMusicStyles.get(position).getName());
        readyGo(StyleDetailActivity.class,bundle);
    }

    @Override
    public void showStyles(List<MusicStyle> styleList) {
        llNomusic.setVisibility(View.INVISIBLE);
        // Here the whole swipe layout is shown or hidden, not separate sections inside it.
        sw.setVisibility(View.VISIBLE);
        sw.setRefreshing(false);
        pb.setVisibility(View.GONE);
        myMusicStyles.clear();
        myMusicStyles.addAll(styleList);
        // The backing list is cleared and refilled in place, so it stays the same instance the
        // adapter was built on.
        myAdapter.refresh(myMusicStyles);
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
        if (!isRefresh) {
            pb.setVisibility(View.VISIBLE);
        }
        llNomusic.setVisibility(View.INVISIBLE);
    }

    @Override
    public void hideLoading() {
        pb.setVisibility(View.GONE);
        // Also stops the swipe spinner, so a refresh ends even if neither showStyles nor
        // setEmptyView is called.
        sw.setRefreshing(false);
    }


    @OnClick(R.id.bt_scan)
    public void onViewClicked() {
        // A scan click clears isRefresh so the reload shows the central progress bar.
        isRefresh = false;
        mPresenter.loadStyles();

    }
}
