package com.lorvivik.shanlingcontroller.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.utils.ToastUtils;

/** A spinner while a setting is written; it closes with "done" or quietly. */
public class ProgressDialog extends Dialog {
    private final TextView text;

    public ProgressDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_progress);
        text = findViewById(R.id.tv_progress_hint);
        setCancelable(false);
    }

    public void onShow() {
        text.setText(R.string.Setting_up);
        show();
    }

    /** Closes; unless quiet, a toast says the setting is made. */
    public void disimiss(boolean quiet) {
        dismiss();
        if (!quiet) {
            ToastUtils.showToast(getContext(), R.string.Set_up_successfully);
        }
    }
}
