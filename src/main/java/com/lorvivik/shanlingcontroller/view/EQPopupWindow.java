/*
 * Shows a full-width popup at the bottom of the screen that lists equalizer presets and keeps
 * exactly one of them marked as chosen. The constructor builds the window, the list adapter and
 * the cancel button once. show then binds a preset list, installs the tap handler and displays the
 * window over the given anchor. A tap rewrites the check flags, redraws the list and passes the
 * index to the registered ItemOnClickInterface. refrash and dissmiss let the owner update or close
 * the popup later.
 */
package com.lorvivik.shanlingcontroller.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.adapter.CommonAdapter;
import com.lorvivik.shanlingcontroller.adapter.ViewHolder;
import com.lorvivik.shanlingcontroller.bean.EQBean;
import com.lorvivik.shanlingcontroller.utils.DpUtils;

import java.util.ArrayList;
import java.util.List;

public class EQPopupWindow {
    private View popupView;
    private CommonAdapter<EQBean> eqCommonAdapter;
    private PopupWindow popupWindow;
    private ItemOnClickInterface itemOnClickInterface;

    public EQPopupWindow(Context context) {
        initPopwwindow(context);
    }

    private void initPopwwindow(Context context) {
        popupView = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.layout_eqpop, null);
        // The height is fixed at 400 dp, converted to pixels for the device density. The last
        // argument makes the window focusable, so it takes key and touch focus from the screen
        // below.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, DpUtils.dpToPx(context, 400), true);
        popupWindow.setTouchable(true);
        // Outside touches, together with the background drawable set below, let a tap outside the
        // popup close it.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.bg_normal)));
        popupWindow.getContentView().setFocusableInTouchMode(true);
        popupWindow.getContentView().setFocusable(true);
        List<EQBean> eqBeans = new ArrayList<>();
        // The adapter starts on an empty list, so rows only appear once show or refrash hands it
        // data.
        eqCommonAdapter = new CommonAdapter<EQBean>(context, eqBeans, R.layout.item_eq) {

            @Override
            public void convert(ViewHolder holder, int position, EQBean item) {
                TextView tv = (TextView) holder.getView(R.id.tv_eq);
                ImageView iv = (ImageView) holder.getView(R.id.iv_eq);
                tv.setText(item.getEqName());
                // The row icon mirrors the isCheck flag: the selected preset gets the selected
                // filter image and every other row gets the default one.
                if (item.isCheck()) {
                    iv.setImageResource(R.drawable.filter_btn_selected);
                } else {
                    iv.setImageResource(R.drawable.music_batch_operation_icon_default);
                }
            }
        };
        popupView.findViewById(R.id.tv_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
    }


    public void show(List<EQBean> eqBeans, View view) {
        if (popupView != null && view != null) {
            // The list view is looked up and the same adapter is reattached on every call to show.
            ListView lv = (ListView) popupView.findViewById(R.id.lv_eq);
            eqCommonAdapter.refresh(eqBeans);
            lv.setAdapter(eqCommonAdapter);
            // The handler is set again on each show and closes over the list passed to that call.
            // A later refrash with a different list object does not change which list a tap
            // mutates.
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Every flag is cleared before one is set, so exactly one preset is checked.
                    // With three presets and a tap on row 1, the flags become false, true, false.
                    for (int j = 0; j < eqBeans.size(); j++) {
                        eqBeans.get(j).setCheck(false);
                    }
                    eqBeans.get(i).setCheck(true);
                    eqCommonAdapter.refresh(eqBeans);
                    if (null != itemOnClickInterface) {
                        itemOnClickInterface.onItemClick(view, i);
                    }
                }
            });
            //显示PopupWindow
            popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
    }

    public void refrash(List<EQBean> eqBeans) {
        eqCommonAdapter.refresh(eqBeans);
    }

    /**
     * Passing true also drops the window reference after closing it. Passing false only hides the
     * popup, so it can be shown again.
     */
    public void dissmiss(boolean isDestroy) {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        if (isDestroy) {
            popupWindow = null;
        }
    }

    public ItemOnClickInterface getItemOnClickInterface() {
        return itemOnClickInterface;
    }

    public void setItemOnClickInterface(ItemOnClickInterface itemOnClickInterface) {
        this.itemOnClickInterface = itemOnClickInterface;
    }

    /**
     * Called after the check flags are updated, with the tapped row view and its zero-based
     * position.
     */
    public interface ItemOnClickInterface {
        void onItemClick(View view, int position);
    }
}
