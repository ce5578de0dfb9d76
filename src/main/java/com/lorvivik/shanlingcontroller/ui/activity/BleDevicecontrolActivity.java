/*
 * Runs the control screen for a connected Bluetooth device, with four bottom tabs that swap
 * fragments inside the frame fl. The stored device name from preferenceUtil decides which fragment
 * class each tab shows. setChoiceItem opens one transaction, hides this device's fragments through
 * hideFragments, then adds the chosen fragment the first time or shows the cached one, so each
 * fragment is built at most once per activity. The EQ switch posts its state as sticky event 17,
 * and FiveParagraphEQFragment pushes the state back through onGetEqIsOpen. A Bluetooth state event
 * with state 0 closes the screen, and finish opens MainActivity first when the launch extra type
 * is 1.
 */
package com.lorvivik.shanlingcontroller.ui.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.base.BaseAppCompatActivity;
import com.lorvivik.shanlingcontroller.bean.BluetoothState;
import com.lorvivik.shanlingcontroller.bean.EventCenter;
import com.lorvivik.shanlingcontroller.ui.fragment.AudioUp5Fragment;
import com.lorvivik.shanlingcontroller.ui.fragment.BA1FilterFragment;
import com.lorvivik.shanlingcontroller.ui.fragment.BA1StatusFragment;
import com.lorvivik.shanlingcontroller.ui.fragment.BleStatusFragment;
import com.lorvivik.shanlingcontroller.ui.fragment.BleStatusUp5Fragment;
import com.lorvivik.shanlingcontroller.ui.fragment.EQFragment;
import com.lorvivik.shanlingcontroller.ui.fragment.FilterFragment;
import com.lorvivik.shanlingcontroller.ui.fragment.FiveParagraphEQFragment;
import com.lorvivik.shanlingcontroller.ui.fragment.InstructionsFragment;
import com.lorvivik.shanlingcontroller.ui.fragment.MTW300StatusFragment;
import com.lorvivik.shanlingcontroller.utils.DpUtils;
import com.lorvivik.shanlingcontroller.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;

public class BleDevicecontrolActivity extends BaseAppCompatActivity implements
        RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener,
        FiveParagraphEQFragment.onGetControlActivationStateListenr {


    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.switch_eq)
    Switch eqSwitch;
    @BindView(R.id.rl_head)
    RelativeLayout rlHead;
    @BindView(R.id.fl)
    FrameLayout fl;
    @BindView(R.id.rb_status)
    RadioButton rbStatus;
    @BindView(R.id.rb_eq)
    RadioButton rbEq;
    @BindView(R.id.rb_filter)
    RadioButton rbFilter;
    @BindView(R.id.rb_directions)
    RadioButton rbDirections;
    @BindView(R.id.rg)
    RadioGroup rg;

    /**
     * Fragment fields are created lazily and kept for the activity's lifetime. A null field means
     * that tab was never opened, and hideFragments uses that to skip it.
     */
    private BleStatusFragment bleStatusFragment;
    private EQFragment eqFragment;
    private InstructionsFragment instructionsFragment;
    /**
     * Replaced on every setChoiceItem call and committed at the end of that call.
     */
    private FragmentTransaction transaction;
    private FragmentManager fManager;
    /**
     * Launch mode read from the extras; only the value 1 makes finish open MainActivity.
     */
    private int type;
    private MTW300StatusFragment mtw300StatusFragment;
    private FilterFragment filterFragment;
    private BA1StatusFragment ba1StatusFragment;
    private BA1FilterFragment ba1FilterFragment;
    private FiveParagraphEQFragment fiveParagraphEQFragment;
    private BleStatusUp5Fragment bleStatusUp5Fragment;
    private AudioUp5Fragment audioUp5Fragment;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_ble_devicecontrol;
    }

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        // Bundle.getInt returns 0 when the key is absent, so finish then just closes the screen.
        type = extras.getInt("type");
    }


    @Override
    protected void initViewsAndEvents() {
        // The manager must be set before the setChoiceItem(0) call below begins its first
        // transaction.
        fManager = getSupportFragmentManager();
        Drawable drawableStatus = getResources().getDrawable(R.drawable.tab_icon_status_selector);
        // setCompoundDrawables draws a drawable at its current bounds, so each tab icon is given
        // an explicit 36 dp square before it is attached.
        drawableStatus.setBounds(0, 0, DpUtils.dpToPx(this, 36), DpUtils.dpToPx(this, 36));
        rbStatus.setCompoundDrawables(null, drawableStatus, null, null);

        Drawable drawableEq = getResources().getDrawable(R.drawable.tab_icon_eq_selector);
        drawableEq.setBounds(0, 0, DpUtils.dpToPx(this, 36), DpUtils.dpToPx(this, 36));
        rbEq.setCompoundDrawables(null, drawableEq, null, null);

        Drawable drawableFilter = getResources().getDrawable(R.drawable.tab_icon_filter_selector);
        drawableFilter.setBounds(0, 0, DpUtils.dpToPx(this, 36), DpUtils.dpToPx(this, 36));
        rbFilter.setCompoundDrawables(null, drawableFilter, null, null);

        Drawable drawableDirections = getResources().getDrawable(R.drawable.tab_icon_directions_selector);
        drawableDirections.setBounds(0, 0, DpUtils.dpToPx(this, 36), DpUtils.dpToPx(this, 36));
        rbDirections.setCompoundDrawables(null, drawableDirections, null, null);
        // Opens the status tab directly. The radio group listener is attached only after this, so
        // the first tab does not come from a check change.
        setChoiceItem(0);
        rg.setOnCheckedChangeListener(this);
        // The activity serves both listeners; the two onCheckedChanged overloads are told apart by
        // their parameter types.
        eqSwitch.setOnCheckedChangeListener(this);

        // Only an exact name match relabels the tabs; every other device keeps the layout's labels
        // and the 36 dp icons set above.
        if (preferenceUtil.getBleName().equals("Lorvivik UP5")) {
            setUP5BottomUi();
        }
    }


    // On the UP5 the second tab shows audio settings and the third tab the equalizer
    private void setUP5BottomUi() {
        // The WithIntrinsicBounds variant replaces the 36 dp icons with drawables at their own
        // size. Only the second and third tabs get new text, which matches the fragments
        // setChoiceItem swaps in for this device.
        rbStatus.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_status_selector, 0, 0);
        rbEq.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab_icon_audio_selector, 0, 0);
        rbEq.setText(R.string.audio);
        rbFilter.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab_ic_eq_selector, 0, 0);
        rbFilter.setText(R.string.Equalizer);
        rbDirections.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab_ic_directions_selector, 0, 0);
    }

    /**
     * The index runs from 0 to 3 in radio-button order. Any other index commits a transaction that
     * only hides fragments. For example, an UP5 at index 2 shows EQFragment with the title
     * Equalizer and the switch visible.
     */
    private void setChoiceItem(int index) {

        // A fresh transaction on each call; the hide, add and show steps take effect only through
        // the commit at the end.
        transaction = fManager.beginTransaction();
        // Hiding first means the previous tab's fragment disappears in the same commit in which
        // the new one appears.
        hideFragments(transaction);
        switch (index) {
            case 0:
                tvTitle.setText(R.string.status);
                eqSwitch.setVisibility(View.GONE);
                // Exact name match; a name that matches no case adds nothing, leaving the frame
                // empty after the hide.
                switch (preferenceUtil.getBleName()) {
                    // MW200, UP4 and UP2 all share the single BleStatusFragment instance.
                    case "Lorvivik MW200":
                        if (bleStatusFragment == null) {
                            bleStatusFragment = new BleStatusFragment();
                            transaction.add(R.id.fl, bleStatusFragment);
                        } else {
                            transaction.show(bleStatusFragment);
                        }
                        break;
                    case "Lorvivik UP4":
                        if (bleStatusFragment == null) {
                            bleStatusFragment = new BleStatusFragment();
                            transaction.add(R.id.fl, bleStatusFragment);
                        } else {
                            transaction.show(bleStatusFragment);
                        }
                        break;
                    case "Lorvivik UP2":
                        if (bleStatusFragment == null) {
                            bleStatusFragment = new BleStatusFragment();
                            transaction.add(R.id.fl, bleStatusFragment);
                        } else {
                            transaction.show(bleStatusFragment);
                        }
                        break;
                    // MTW300, BA1 and UP5 each have their own status fragment class.
                    case "Lorvivik MTW300":
                        if (mtw300StatusFragment == null) {
                            mtw300StatusFragment = new MTW300StatusFragment();
                            transaction.add(R.id.fl, mtw300StatusFragment);
                        } else {
                            transaction.show(mtw300StatusFragment);
                        }

                        break;
                    case "Lorvivik BA1":
                        if (ba1StatusFragment == null) {
                            ba1StatusFragment = new BA1StatusFragment();
                            transaction.add(R.id.fl, ba1StatusFragment);
                        } else {
                            transaction.show(ba1StatusFragment);
                        }
                        break;


                    case "Lorvivik UP5":
                        if (bleStatusUp5Fragment == null) {
                            bleStatusUp5Fragment = new BleStatusUp5Fragment();
                            transaction.add(R.id.fl, bleStatusUp5Fragment);
                        } else {
                            transaction.show(bleStatusUp5Fragment);
                        }

                        break;

                }


                break;
            case 1:
                tvTitle.setText(R.string.Equalizer);
                // The EQ tab is the only one that starts with the switch visible; the UP5 branch
                // below turns it off again.
                eqSwitch.setVisibility(View.VISIBLE);

                // Unlike tabs 0 and 2, this tab matches with contains, and any name without UP2,
                // UP4 or UP5 falls through to EQFragment, so every device gets some fragment here.
                if (preferenceUtil.getBleName().contains("UP2") || preferenceUtil.getBleName().contains("UP4")) {
                    if (fiveParagraphEQFragment == null) {
                        fiveParagraphEQFragment = new FiveParagraphEQFragment();
                        transaction.add(R.id.fl, fiveParagraphEQFragment);
                    } else {
                        transaction.show(fiveParagraphEQFragment);
                    }
                } else if (preferenceUtil.getBleName().contains("UP5")) {

                    // Overrides the title and switch set above. INVISIBLE keeps the switch's space
                    // in the header, whereas the GONE used in tabs 0 and 3 removes it.
                    tvTitle.setText(R.string.audio);
                    eqSwitch.setVisibility(View.INVISIBLE);

                    if (audioUp5Fragment == null) {
                        audioUp5Fragment = new AudioUp5Fragment();
                        transaction.add(R.id.fl, audioUp5Fragment);
                    } else {
                        transaction.show(audioUp5Fragment);
                    }

                } else {
                    if (eqFragment == null) {
                        eqFragment = new EQFragment();
                        transaction.add(R.id.fl, eqFragment);
                    } else {
                        transaction.show(eqFragment);
                    }
                }


                break;
            case 2:
                tvTitle.setText(R.string.filter);
                eqSwitch.setVisibility(View.INVISIBLE);

                // Four device names share one FilterFragment; BA1 has its own, and UP5 shows its
                // equalizer on this tab instead.
                switch (preferenceUtil.getBleName()) {
                    case "Lorvivik MW200":
                    case "Lorvivik UP4":
                    case "Lorvivik UP2":
                    case "Lorvivik MTW300":
                        if (filterFragment == null) {
                            filterFragment = new FilterFragment();
                            transaction.add(R.id.fl, filterFragment);
                        } else {
                            transaction.show(filterFragment);
                        }
                        break;
                    case "Lorvivik BA1":
                        if (ba1FilterFragment == null) {
                            ba1FilterFragment = new BA1FilterFragment();
                            transaction.add(R.id.fl, ba1FilterFragment);
                        } else {
                            transaction.show(ba1FilterFragment);
                        }
                        break;

                    // The switch is shown again because this is where an UP5 reaches EQFragment,
                    // matching the Equalizer label set by setUP5BottomUi.
                    case "Lorvivik UP5":
                        tvTitle.setText(R.string.Equalizer);
                        eqSwitch.setVisibility(View.VISIBLE);
                        if (eqFragment == null) {
                            eqFragment = new EQFragment();
                            transaction.add(R.id.fl, eqFragment);
                        } else {
                            transaction.show(eqFragment);
                        }
                        break;

                }
                break;
            case 3:
                // The instructions fragment is the same for all devices, and hideFragments hides
                // it regardless of the name.
                tvTitle.setText(R.string.Instructions);
                eqSwitch.setVisibility(View.GONE);
                if (instructionsFragment == null) {
                    instructionsFragment = new InstructionsFragment();
                    transaction.add(R.id.fl, instructionsFragment);
                } else {
                    transaction.show(instructionsFragment);
                }
                break;
        }
        // commit schedules the transaction to run on the main thread rather than applying it right
        // away.
        transaction.commit();
    }

    /**
     * Hides the instructions fragment plus the fragments that setChoiceItem can create for the
     * current name; for example, an UP5 hides its status, audio and EQ fragments.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (instructionsFragment != null) {
            transaction.hide(instructionsFragment);
        }
        // The per-name lists have to mirror the cases in setChoiceItem; a fragment added there but
        // not listed here would stay visible under the next tab.
        switch (preferenceUtil.getBleName()) {
            case "Lorvivik MW200":
                if (bleStatusFragment != null) {
                    transaction.hide(bleStatusFragment);
                }
                if (filterFragment != null) {
                    transaction.hide(filterFragment);
                }
                if (eqFragment != null) {
                    transaction.hide(eqFragment);
                }
                break;
            case "Lorvivik UP4":
                if (bleStatusFragment != null) {
                    transaction.hide(bleStatusFragment);
                }
                if (fiveParagraphEQFragment != null) {
                    transaction.hide(fiveParagraphEQFragment);
                }
                if (filterFragment != null) {
                    transaction.hide(filterFragment);
                }

                break;
            case "Lorvivik UP2":
                if (bleStatusFragment != null) {
                    transaction.hide(bleStatusFragment);
                }
                if (fiveParagraphEQFragment != null) {
                    transaction.hide(fiveParagraphEQFragment);
                }
                if (filterFragment != null) {
                    transaction.hide(filterFragment);
                }

                break;
            case "Lorvivik MTW300":
                if (mtw300StatusFragment != null) {
                    transaction.hide(mtw300StatusFragment);
                }
                if (filterFragment != null) {
                    transaction.hide(filterFragment);
                }
                if (eqFragment != null) {
                    transaction.hide(eqFragment);
                }

                break;

            case "Lorvivik BA1":
                if (ba1StatusFragment != null) {
                    transaction.hide(ba1StatusFragment);
                }
                if (eqFragment != null) {
                    transaction.hide(eqFragment);
                }
                if (ba1FilterFragment != null) {
                    transaction.hide(ba1FilterFragment);
                }
                break;
            case "Lorvivik UP5":
                if (bleStatusUp5Fragment != null) {
                    transaction.hide(bleStatusUp5Fragment);
                }
                if (audioUp5Fragment != null) {
                    transaction.hide(audioUp5Fragment);
                }
                if (eqFragment != null) {
                    transaction.hide(eqFragment);
                }
                break;
        }
    }

    @Override
    protected boolean toggleOverridePendingTransition() {
        return false;
    }

    @Override
    protected TransitionMode getOverridePendingTransitionMode() {
        return null;
    }


    /**
     * Only event code 2 is handled, and its payload is cast to BluetoothState. A null payload is
     * ignored, and so is any state other than 0.
     */
    @Override
    protected void onEventComing(EventCenter eventCenter) {
        if (eventCenter.getEventCode() == 2) {
            BluetoothState myData = (BluetoothState) eventCenter.getData();
            if (myData == null) {
                return;
            } else {
                if (myData.getState() == 0) {
                    // The toast uses the application context, so it can stay on screen after this
                    // activity finishes.
                    ToastUtils.showLongToast(customApplication, R.string.bluetooth_disconnected);
                    // This goes through the overridden finish, so a screen launched with type 1
                    // returns to MainActivity.
                    finish();
                }
            }
        }
    }

    /**
     * Reached only from the back icon, through the binding's debounced listener.
     */
    @OnClick(R.id.iv_back)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }


    @Override
    protected void initData() {

    }

    /**
     * Maps radio ids to tab indices 0 to 3. RadioGroup reports -1 when its selection is cleared,
     * which matches no case and leaves the fragments unchanged.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_status:
                setChoiceItem(0);
                break;
            case R.id.rb_eq:
                setChoiceItem(1);
                break;
            case R.id.rb_filter:
                setChoiceItem(2);
                break;
            case R.id.rb_directions:
                setChoiceItem(3);
                break;
        }
    }

    /**
     * Posted as sticky so a subscriber that registers later, such as a fragment added after the
     * toggle, still gets the latest value for event 17.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        EventBus.getDefault().postSticky(new EventCenter<Boolean>(17, isChecked));
    }

    /**
     * The back icon and a disconnect both end here; with type 1, MainActivity is started through
     * readyGo before the screen closes.
     */
    @Override
    public void finish() {
        if (type == 1) {
            readyGo(MainActivity.class);
        }
        super.finish();
    }

    /**
     * setChecked calls onCheckedChanged above only when the value actually changes, and that
     * re-posts event 17 with the state the fragment reported.
     */
    @Override
    public void onGetEqIsOpen(boolean isOpen) {
        eqSwitch.setChecked(isOpen);
    }


}
