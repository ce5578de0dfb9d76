/*
 * Inflates a device list into a focusable popup shown as a drop-down under an anchor; a row click
 * closes the popup, then passes the row's view and position to the listener, and touches outside
 * also close it.
 */
package com.lorvivik.shanlingcontroller.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.adapter.MyblutoothItemAdapter;
import com.lorvivik.shanlingcontroller.bean.MybluetoothDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved headsets, dropped down under the main screen's title; the current one is
 * highlighted. Picking one tells the listener and closes the list.
 */
public class TopMiddlePopup {
    private final PopupWindow popupWindow;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public TopMiddlePopup(Context context, List<MybluetoothDevice> devices) {
        View content = LayoutInflater.from(context).inflate(R.layout.popup_devices, null);
        ListView list = content.findViewById(R.id.lv_devices);
        // The adapter gets a copy, so later changes to the caller's list do not show in the popup.
        list.setAdapter(new MyblutoothItemAdapter(new ArrayList<>(devices), context));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissing first means the listener runs with the popup already closed.
                dismiss();
                if (onItemClickListener != null) {
                    // The position is the row's index in the copied list, in the caller's order at
                    // construction.
                    onItemClickListener.onItemClick(view, position);
                }
            }
        });
        // Match-parent width spans the window; the final true makes the popup focusable so it
        // takes the back key and outside touches.
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable, here transparent, lets outside touches and back dismiss the popup
        // on older Android versions.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
    }

    /**
     * May be set after construction; the click handler reads the field at click time.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void show(View anchor) {
        popupWindow.showAsDropDown(anchor);
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
