/*
 * Shows one inflated layout in a wrap-content, focusable popup below an anchor view; a click on
 * the content or a touch outside dismisses it.
 */
package com.lorvivik.shanlingcontroller.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.lorvivik.shanlingcontroller.R;

/** Explains the BA1's USB volume bar, under its info icon; a tap anywhere closes it. */
public class USBVolumPop {
    private final PopupWindow popupWindow;

    public USBVolumPop(Context context) {
        View content = LayoutInflater.from(context).inflate(R.layout.popup_usb_volume, null);
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A transparent background lets an outside touch close the popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        // A click anywhere on the content closes it too, so the layout needs no close button.
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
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
