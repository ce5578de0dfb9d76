/*
 * Shows the device's digital filter choices as a checkable list and reports a new choice over
 * EventBus. On setup it reads the connected device name from preferences, and one model gets a
 * not-supported notice instead of the list. Otherwise it builds four filter entries, checks the
 * one saved in preferences, and binds them through a CommonAdapter. A tap on an unchecked row
 * moves the single check mark to it and posts its 1-based number as a sticky event; the saved
 * preference is not updated here.
 */
package com.lorvivik.shanlingcontroller.ui.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.adapter.CommonAdapter;
import com.lorvivik.shanlingcontroller.adapter.ViewHolder;
import com.lorvivik.shanlingcontroller.base.BaseLazyFragment;
import com.lorvivik.shanlingcontroller.bean.EventCenter;
import com.lorvivik.shanlingcontroller.bean.FilterBean;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FilterFragment extends BaseLazyFragment implements AdapterView.OnItemClickListener {

    @BindView(R.id.lv_filter)
    ListView lvFilter;
    @BindView(R.id.ll_not_support)
    LinearLayout llNotSupport;
    /**
     * Row models in display order; list index plus one is the filter number used both in the
     * stored preference and in the posted event.
     */
    private List<FilterBean> myFilterBeans;
    private CommonAdapter<FilterBean> myAdapter;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_filter;
    }

    @Override
    protected void onEventComing(EventCenter eventCenter) {
    }

    @Override
    protected boolean isBindEventBusHere() {
        // Returns false, so this fragment does not ask for EventBus delivery; its onEventComing is
        // empty and it only posts.
        return false;
    }

    @Override
    protected void initViewsAndEvents() {

        String bleName = preferenceUtil.getBleName();


        //MTW300 不支持滤波器，显示不支持提示
        if (bleName.equals("Lorvivik MTW300")) {
            llNotSupport.setVisibility(View.VISIBLE);
            lvFilter.setVisibility(View.GONE);
        } else {

            llNotSupport.setVisibility(View.GONE);
            lvFilter.setVisibility(View.VISIBLE);

            // After the four rows are added, the saved filter preference picks the row to
            // pre-check, so it must hold "1" to "4"; for example "3" gives index 2, the
            // minimum-phase fast row.
            myFilterBeans = new ArrayList<>();
            myFilterBeans.add(new FilterBean(getString(R.string.Linear_phase_fast), R.drawable.filter_img_first, false));
            myFilterBeans.add(new FilterBean(getString(R.string.Linear_phases_slow), R.drawable.filter_img_second, false));
            myFilterBeans.add(new FilterBean(getString(R.string.Minimum_phase_fast), R.drawable.filter_img_third, false));
            myFilterBeans.add(new FilterBean(getString(R.string.Minimum_phase_slow), R.drawable.filter_img_fourth, false));

            //选中已经选中的选项框
            myFilterBeans.get(Integer.parseInt(preferenceUtil.getFilter()) - 1).setCheck(true);

            myAdapter = new CommonAdapter<FilterBean>(getContext(), myFilterBeans, R.layout.item_filter) {
                @Override
                public void convert(ViewHolder holder, int position, FilterBean filterBean) {
                    ImageView ivFilter = (ImageView) holder.getView(R.id.iv_filter);
                    TextView tvFilter = (TextView) holder.getView(R.id.tv_filter);
                    ImageView ivCheck = (ImageView) holder.getView(R.id.iv_check);

                    ivFilter.setImageResource(filterBean.getDrwableId());
                    tvFilter.setText(filterBean.getName());
                    // Rows are recycled by the list, so both branches set the check image to avoid
                    // a stale mark from a previous row.
                    if (filterBean.isCheck()) {
                        ivCheck.setImageResource(R.drawable.filter_btn_selected);
                    } else {
                        ivCheck.setImageResource(R.drawable.music_batch_operation_icon_default);
                    }
                }
            };
            lvFilter.setAdapter(myAdapter);
            lvFilter.setOnItemClickListener(this);
        }

    }

    @Override
    protected void onLazyLoad() {

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Tapping the row that is already checked returns early, so no duplicate event is sent.
        boolean check = myFilterBeans.get(position).isCheck();

        if (check)
            return;

        //新选中的设置为true ，其他为false
        for (int i = 0; i < myFilterBeans.size(); i++) {
            // Every row is cleared before the tapped one is set, keeping exactly one checked row.
            myFilterBeans.get(i).setCheck(false);
        }
        myFilterBeans.get(position).setCheck(true);
        myAdapter.notifyDataSetChanged();

        // Converts to the 1-based filter number, e.g. tapping the second row (position 1) sends
        // byte 2. The event is posted sticky under code 15, so a subscriber that registers later
        // still receives the latest choice.
        byte bytePosition = (byte) (position + 1);
        //发送信号
        EventBus.getDefault().postSticky(new EventCenter<Byte>(15, bytePosition));
    }
}
