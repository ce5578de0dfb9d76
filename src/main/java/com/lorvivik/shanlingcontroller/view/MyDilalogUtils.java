/*
 * Shows a centered confirm dialog with a title and message supplied by the caller, and reports a
 * confirm or cancel tap through OnDialogClickListener. The listener is read only when a button is
 * tapped, so setOnDialogClickListener has to be called before the user can tap.
 */
package com.lorvivik.shanlingcontroller.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorvivik.shanlingcontroller.R;

public class MyDilalogUtils extends Dialog {

    /**
     * themeResId is passed unchanged to Dialog and styles the window.
     */
    public MyDilalogUtils(@NonNull Context context, int themeResId, String title, String msg) {
        super(context, themeResId);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.mydialog, null);
        TextView tv_title = view.findViewById(R.id.tv_title);
        TextView tv_content = view.findViewById(R.id.tv_content);
        TextView tv_cancle = view.findViewById(R.id.tv_cancle);
        TextView tv_confirm = view.findViewById(R.id.tv_confirm);
        tv_title.setText(title);
        tv_content.setText(msg);
        setContentView(view);
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss, while the dialog is still on screen.
                listener.onSure();
                dismiss();
            }
        });
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel();
                dismiss();
            }
        });
        getWindow().setGravity(Gravity.CENTER);
    }

    public void setOnDialogClickListener(OnDialogClickListener listener) {
        this.listener = listener;
    }

    private OnDialogClickListener listener;

    public interface OnDialogClickListener {
        void onSure();

        void onCancel();
    }
}
