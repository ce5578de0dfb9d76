/*
 * Shows a centered dialog with one button that back presses and outside taps cannot dismiss. The
 * title, hint and button text are string resource ids, and the caller's click listener handles the
 * only way out.
 */
package com.lorvivik.shanlingcontroller.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorvivik.shanlingcontroller.R;

public class NoChooseDialog extends Dialog {
    public NoChooseDialog(@NonNull Context context,
                          int themeResId,
                          int title,
                          int hint,
                          int txt,
                          View.OnClickListener onClickListener) {
        super(context, themeResId);
        View view = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.lost_pattern_dialog, null);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        TextView tvHint = view.findViewById(R.id.tv_hint);
        Button btn = view.findViewById(R.id.bt);
        btn.setText(txt);
        tvTitle.setText(title);
        tvHint.setText(hint);
        setContentView(view);
        // The button does not dismiss the dialog by itself, so the supplied listener must call
        // dismiss if the dialog should close.
        btn.setOnClickListener(onClickListener);
        getWindow().setGravity(Gravity.CENTER);
        setCancelable(false);
    }
}
