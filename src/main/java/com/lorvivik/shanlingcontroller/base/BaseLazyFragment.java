/*
 * Runs a fragment's setup across its view's life. onCreateView inflates the layout, and
 * onViewCreated binds views, runs initViewsAndEvents and then registers with the event bus;
 * onDestroyView undoes all three. onLazyLoad runs once per view, the first time the fragment is
 * both resumed and marked visible to the user, whichever of onResume and setUserVisibleHint comes
 * last. EventCenter events reach onEventComing on the main thread.
 */
package com.lorvivik.shanlingcontroller.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvivik.shanlingcontroller.bean.EventCenter;
import com.lorvivik.shanlingcontroller.utils.PreferenceUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of the app's fragments: inflates and binds the layout, sets the fragment up once its view
 * exists, joins the event bus after that, and loads its data the first time it is shown.
 */
public abstract class BaseLazyFragment extends Fragment {
    protected PreferenceUtil preferenceUtil;
    protected Handler mHandler = new Handler();
    /**
     * True between onResume and onPause.
     */
    protected boolean isOnRusme;
    private Unbinder unbinder;
    private boolean loaded;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        preferenceUtil = PreferenceUtil.getInstance(getContext());
        // A layout id of 0 gives no view, so onViewCreated and its setup do not run.
        return getContentViewLayoutID() != 0 ? inflater.inflate(getContentViewLayoutID(), container, false) : null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        initViewsAndEvents();
        // Registered after initViewsAndEvents so that events find the views bound; the check
        // avoids a second registration, which EventBus rejects with an exception.
        if (isBindEventBusHere() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isOnRusme = true;
        lazyLoad();
    }

    @Override
    public void onPause() {
        super.onPause();
        isOnRusme = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can change before the view exists; the isResumed check in lazyLoad holds off
        // the load until onResume.
        lazyLoad();
    }

    private void lazyLoad() {
        // Example: in a pager, a fragment resumed off screen waits. When it is swiped to,
        // setUserVisibleHint(true) finds it resumed and loads.
        if (!loaded && isResumed() && getUserVisibleHint()) {
            loaded = true;
            onLazyLoad();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        mHandler.removeCallbacksAndMessages(null);
        // Cleared so that a new view of the same fragment loads its data again.
        loaded = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventCenter eventCenter) {
        if (eventCenter != null) {
            onEventComing(eventCenter);
        }
    }

    protected void readyGo(Class<?> clazz) {
        startActivity(new Intent(getActivity(), clazz));
    }

    protected void readyGo(Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(getActivity(), clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    protected abstract int getContentViewLayoutID();

    protected abstract void initViewsAndEvents();

    protected abstract void onEventComing(EventCenter eventCenter);

    protected abstract void onLazyLoad();

    protected abstract boolean isBindEventBusHere();
}
