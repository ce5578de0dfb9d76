/*
 * Shows the filter choices from a list of FilterBean items, each row with an icon, a name and a
 * check mark. Tapping a row that is not checked makes it the only checked item and redraws the
 * whole list. It then posts a sticky EventBus event with code 15 that carries the row's 1-based
 * index as a byte, so a subscriber that registers later still receives the latest choice.
 */
package com.lorvivik.shanlingcontroller.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.bean.EventCenter;
import com.lorvivik.shanlingcontroller.bean.FilterBean;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 声映BA1滤波器适配器
 */
    public class BA1FilterAdapter extends SimpleRecycleViewAdapter<FilterBean, BA1FilterAdapter.BA1FilterHolder> {


    public BA1FilterAdapter(Context context, List<FilterBean> listData) {
        super(context, listData);
    }

    @Override
    protected BA1FilterHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated with the parent so they get its layout params, but they are not
        // attached; RecyclerView attaches them itself.
        return new BA1FilterHolder(inflater.inflate(R.layout.item_filter, parent, false));

    }

    @Override
    protected void onBindItemViewHolder(BA1FilterHolder holder, int position) {
        holder.initView(position, listData);
    }


    public class BA1FilterHolder extends RecyclerView.ViewHolder {

        private ImageView iv_filter, iv_check;
        private LinearLayout linearLayout;
        private TextView tv_filter;

        public BA1FilterHolder(@NonNull View itemView) {
            super(itemView);
            iv_filter = itemView.findViewById(R.id.iv_filter);
            linearLayout = itemView.findViewById(R.id.ll_filter);
            tv_filter = itemView.findViewById(R.id.tv_filter);
            iv_check = itemView.findViewById(R.id.iv_check);
        }

        /**
         * Binds the row at postion from list. The check icon follows the bean's isCheck flag, so
         * the drawn selection matches the data after notifyDataSetChanged.
         */
        public void initView(int postion, List<FilterBean> list) {
            final FilterBean bean = list.get(postion);
            iv_filter.setImageResource(bean.getDrwableId());
            tv_filter.setText(bean.getName());
            if (bean.isCheck()) {
                iv_check.setImageResource(R.drawable.filter_btn_selected);
            } else {
                iv_check.setImageResource(R.drawable.music_batch_operation_icon_default);
            }
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the row that is already checked does nothing, so no duplicate event
                    // is posted.
                    if (listData.get(postion).isCheck()) {
                        return;
                    }
                    // 设置滤波器
                    for (int i = 0; i < listData.size(); i++) {
                        listData.get(i).setCheck(false);
                    }
                    listData.get(postion).setCheck(true);
                    notifyDataSetChanged();
                    // The value sent is postion + 1: the first row (0) sends 1 and the third row
                    // (2) sends 3.
                    EventBus.getDefault().postSticky(new EventCenter<Byte>(15, (byte) (postion + 1)));
                }
            });

        }
    }
}
