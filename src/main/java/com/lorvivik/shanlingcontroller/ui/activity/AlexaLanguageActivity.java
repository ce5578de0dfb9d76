/*
 * Lets the user pick the Alexa locale from a fixed list of six languages and send it to the AVS
 * service. The row index stored in preferences marks the initial selection. Tapping a row moves
 * the single selected flag and the postion field. Confirm swaps the button for a progress bar and
 * sends that row's code. The AVS callbacks restore the button, and only success writes the sent
 * row's index back to preferences; since the saved value is a row index rather than a code,
 * reordering the list changes which language a saved value means.
 */
package com.lorvivik.shanlingcontroller.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zentalia.lpvr.avslib.LPAVSManager;
import com.zentalia.lpvr.lpvrcallback.AvsSendEventCallback;
import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.adapter.CommonAdapter;
import com.lorvivik.shanlingcontroller.adapter.ViewHolder;
import com.lorvivik.shanlingcontroller.base.BaseAppCompatActivity;
import com.lorvivik.shanlingcontroller.bean.EventCenter;
import com.lorvivik.shanlingcontroller.bean.LanguageBean;
import com.lorvivik.shanlingcontroller.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class AlexaLanguageActivity extends BaseAppCompatActivity implements AdapterView.OnItemClickListener, AvsSendEventCallback {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.lv_language)
    ListView lvLanguage;
    @BindView(R.id.bt_confirm)
    Button btConfirm;
    @BindView(R.id.pb_confirm)
    ProgressBar pbConfirm;
    private CommonAdapter<LanguageBean> languageBeanCommonAdapter;
    private List<LanguageBean> datas;
    /**
     * Row index currently selected in the list; it starts at the saved index and changes on every
     * row tap, independently of what has been sent.
     */
    private int postion = 0;
    /**
     * Index whose code was sent by the pending confirm; this is what is saved on success.
     */
    private int sentPostion = 0;

    @Override
    protected boolean toggleOverridePendingTransition() {
        return false;
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_alexa_language;
    }

    @Override
    protected void onEventComing(EventCenter eventCenter) {

    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected void initViewsAndEvents() {

    }

    @Override
    protected void initData() {
        datas = new ArrayList<>();
        // The last constructor argument is the code sent to AVS, and rows are not in code order:
        // row 0 (Australia) sends 9 while row 3 (US) sends 0.
        datas.add(new LanguageBean(R.drawable.alexa_language_img_australia, "English(Australia)", false, 9));//澳大利亚
        datas.add(new LanguageBean(R.drawable.alexa_language_img_canada, "English(Canada)", false, 1));//加拿大
        datas.add(new LanguageBean(R.drawable.alexa_language_img_uk, "English(UK)", false, 2));//英国
        datas.add(new LanguageBean(R.drawable.alexa_language_img_us, "English(US)", false, 0));//美国
        datas.add(new LanguageBean(R.drawable.alexa_language_img_francais, "Français", false, 6));//法国
        datas.add(new LanguageBean(R.drawable.alexa_language_img_deutsch, "Deutsch", false, 4));//德国
        // The saved value is used directly as a row index, so it must lie in 0..5; for example, a
        // saved 2 selects English(UK).
        int language = preferenceUtil.getLanguage();
        datas.get(language).setSelected(true);
        postion = language;
        // Each row shows its flag drawable and name, and the check image only when that row's
        // selected flag is set.
        languageBeanCommonAdapter = new CommonAdapter<LanguageBean>(this, datas, R.layout.item_language) {
            @Override
            public void convert(ViewHolder holder, int pos, LanguageBean obj) {
                ImageView iv_selecter = holder.getView(R.id.iv_selecter);
                ImageView iv_language = holder.getView(R.id.iv_language);
                TextView tv_language = holder.getView(R.id.tv_language);
                iv_language.setImageResource(obj.getId());
                tv_language.setText(obj.getLanguage());
                if (obj.isSelected()) {
                    iv_selecter.setVisibility(View.VISIBLE);
                } else {
                    iv_selecter.setVisibility(View.GONE);
                }
            }
        };
        lvLanguage.setAdapter(languageBeanCommonAdapter);
        lvLanguage.setOnItemClickListener(this);
    }


    @Override
    protected boolean isBindEventBusHere() {
        return false;
    }

    @OnClick({R.id.iv_back, R.id.bt_confirm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // Hiding the button while the progress bar shows prevents a second confirm before a
            // callback restores the button.
            case R.id.bt_confirm:
                //更新语言
                btConfirm.setVisibility(View.GONE);
                pbConfirm.setVisibility(View.VISIBLE);
                sentPostion = postion;
                // This activity is passed as the callback, so the result comes back through its
                // success, failure and complete methods.
                LPAVSManager.getInstance(this).updateLPAVSLocal(datas.get(sentPostion).getCode(), this);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        postion = position;
        // Clears every flag before setting the tapped one, so at most one row shows the check
        // mark; nothing is sent until confirm.
        for (int i = 0; i < datas.size(); i++) {
            datas.get(i).setSelected(false);
        }
        datas.get(position).setSelected(true);
        languageBeanCommonAdapter.notifyDataSetChanged();
    }

    @Override
    public void success(int code) {
        // View changes are posted to the UI thread because the callback may run on another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                btConfirm.setVisibility(View.VISIBLE);
                pbConfirm.setVisibility(View.GONE);
                // Saves the row whose code was sent, captured at confirm, not whichever row is
                // selected when the callback runs.
                preferenceUtil.setLanguage(sentPostion);
                ToastUtils.showLongToast(AlexaLanguageActivity.this, R.string.language_selector_success);
            }
        });

    }

    @Override
    public void failure() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                btConfirm.setVisibility(View.VISIBLE);
                pbConfirm.setVisibility(View.GONE);
                ToastUtils.showLongToast(AlexaLanguageActivity.this, R.string.language_selector_faild);
            }
        });
    }

    @Override
    public void complete() {
        // Without an account the event is dropped and only complete() arrives: that is a failure
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The progress bar is still visible only if no earlier success or failure runnable
                // has restored the button, so failure is reported once for a send that got no
                // other answer.
                if (pbConfirm.getVisibility() == View.VISIBLE) failure();
            }
        });
    }

    @Override
    protected BaseAppCompatActivity.TransitionMode getOverridePendingTransitionMode() {
        return null;
    }
}
