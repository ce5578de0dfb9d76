/*
 * Builds a non-cancelable agreement dialog. Its message carries a colored, tappable span that
 * opens the privacy policy page. Each of the two buttons first dismisses the dialog and then calls
 * the matching method on onClickInterface if one is set, so the owner decides what agreeing or
 * refusing leads to.
 */
package com.lorvivik.shanlingcontroller.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.utils.MyURLSpan;

public class GreementDialog extends Dialog {
    public GreementDialog(@NonNull Context context) {
        super(context);
        View view = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.dialog_agreement, null);
        TextView tv_msg = view.findViewById(R.id.tv_content2);
        TextView tv_cancle = view.findViewById(R.id.tv_cancle);
        TextView tv_agreen = view.findViewById(R.id.tv_agreen);
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissal is requested before the callback runs, so a handler that opens another
                // dialog or leaves the screen starts after this dialog has been told to close.
                dismiss();
                if (null != onClickInterface) {
                    onClickInterface.onCancle();
                }
            }
        });
        tv_agreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (null != onClickInterface) {
                    onClickInterface.onAgreen();
                }
            }
        });
        String msg = "您可阅读《服务协议和隐私政策》了解详细信息.如您同意,请点击“同意”并开始接受我们的服务.";
        SpannableString spannableString = new SpannableString(msg);
        //设置前景颜色
        ForegroundColorSpan span = new ForegroundColorSpan(0xff1679ff);
        //点击打开超链接
        MyURLSpan myURLSpan = new MyURLSpan(context, "http://privacy.example:9000/slwebserver/privacy_policy_zh_cn.html");
        // Indices 4 to 15 cover the bracketed title in the message, from the opening 《 at index 4
        // to the closing 》 at index 14, because the end index is exclusive. The same range
        // receives both the link span and the color span.
        spannableString.setSpan(myURLSpan, 4, 15, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(span, 4, 15, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tv_msg.setText(spannableString);
        //必须添加这一行 否则无法显示超链接
        tv_msg.setMovementMethod(LinkMovementMethod.getInstance());
        setContentView(view);
        // A transparent window background lets the layout's own background define the visible
        // shape of the dialog.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setGravity(Gravity.CENTER);
        // With cancel disabled, back presses and outside taps do not close the dialog, so only the
        // two buttons do.
        setCancelable(false);
    }

    private onClickInterface onClickInterface;

    public GreementDialog.onClickInterface getOnClickInterface() {
        return onClickInterface;
    }

    public void setOnClickInterface(GreementDialog.onClickInterface onClickInterface) {
        this.onClickInterface = onClickInterface;
    }

    /**
     * onCancle fires for the cancel button and onAgreen for the agree button, each after dismiss
     * is called.
     */
    public interface onClickInterface {
        void onCancle();

        void onAgreen();
    }
}
