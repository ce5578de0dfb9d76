/*
 * Counts down on a TextView used as a resend button: each tick disables it and shows the whole
 * seconds left, and finishing restores the reacquire text, clickability and a grey colour; the
 * caller begins it with start().
 */
package com.lorvivik.shanlingcontroller.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.lorvivik.shanlingcontroller.R;

/**
 * 验证码 倒计时工具类
 *
 */

public class CountDownTimerUtils extends CountDownTimer {
    private TextView mTextView;
    private Context context;

    public CountDownTimerUtils(Context context,TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.mTextView = textView;
        this.context = context ;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mTextView.setClickable(false); //设置不可点击
        // Integer division truncates, so 59999 ms remaining shows as "59s".
        mTextView.setText(millisUntilFinished / 1000 + "s");  //设置倒计时时间
        mTextView.setTextColor(Color.rgb(202,180,135));

    }

    @Override
    public void onFinish() {
        mTextView.setText(context.getString(R.string.reacquire));
        mTextView.setClickable(true);//重新获得点击
        mTextView.setTextColor(Color.rgb(170,170,170));
    }
}
