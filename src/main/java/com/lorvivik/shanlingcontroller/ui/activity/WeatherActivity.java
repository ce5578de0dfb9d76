/*
 * Shows a weather report received as a sticky WeatherEvent on the default EventBus, as five header
 * texts and a forecast list. onCreate registers the activity after super.onCreate. Registration
 * delivers any stored sticky event at once on the main thread, so the views and weatherAdapter
 * must exist by then. onEvent fills the headers and passes the forecast array to the adapter,
 * whose convert fills one row per forecast. onDestroy unregisters, and the back view finishes the
 * screen.
 */
package com.lorvivik.shanlingcontroller.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.zentalia.lpvr.lpvrbean.interfaces.templateruntime.LPAVSWeatherForecast;
import com.zentalia.lpvr.lpvrbean.interfaces.templateruntime.LPAVSWeatherTemplate;
import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.adapter.CommonAdapter;
import com.lorvivik.shanlingcontroller.adapter.ViewHolder;
import com.lorvivik.shanlingcontroller.base.BaseAppCompatActivity;
import com.lorvivik.shanlingcontroller.bean.EventCenter;
import com.lorvivik.shanlingcontroller.bean.WeatherEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WeatherActivity extends BaseAppCompatActivity {


    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_date)
    TextView tvDate;
    @BindView(R.id.tv_laction)
    TextView tvLaction;
    @BindView(R.id.tv_currentWeather)
    TextView tvCurrentWeather;
    @BindView(R.id.tv_highTemperature)
    TextView tvHighTemperature;
    @BindView(R.id.tv_lowTemperature)
    TextView tvLowTemperature;
    @BindView(R.id.iv_weather)
    ListView ivWeather;
    /**
     * Backing list handed to the adapter; it starts empty until an event arrives.
     */
    private List<LPAVSWeatherForecast> weathers = new ArrayList<>();
    private CommonAdapter<LPAVSWeatherForecast> weatherAdapter;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here directly while isBindEventBusHere returns false; the matching unregister
        // is in onDestroy.
        EventBus.getDefault().register(this);

    }
    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_weather;
    }

    @Override
    protected boolean isBindEventBusHere() {
        return false;
    }

    @Override
    protected void getBundleExtras(Bundle bundle) {

    }

    @Override
    protected void initViewsAndEvents() {
        weatherAdapter = new CommonAdapter<LPAVSWeatherForecast>(WeatherActivity.this, weathers, R.layout.item_weather) {
            @Override
            public void convert(ViewHolder holder, int position, LPAVSWeatherForecast weather) {
                ImageView iv_icon = holder.getView(R.id.iv_currentWeatherIcon);
                TextView tv_date=holder.getView(R.id.tv_date);
                TextView tv_temperature=holder.getView(R.id.tv_temperature);
                // Glide loads the icon from the forecast's image URL asynchronously and ties the
                // request to this activity's lifecycle.
                Glide.with( WeatherActivity.this).load(weather.getImage().getUrl() ).into(iv_icon);
                tv_date.setText(weather.getDay());
                // Joins high and low with a bar: 75 and 60 become "75|60".
                tv_temperature.setText(weather.getHighTemperature() + "|" + weather.getLowTemperature());
            }
        };
        ivWeather.setAdapter(weatherAdapter);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onEventComing(EventCenter eventCenter) {

    }

    @Override
    protected TransitionMode getOverridePendingTransitionMode() {
        return TransitionMode.BOTTOM;
    }

    /**
     * Sticky means the latest posted WeatherEvent is also delivered at registration, not only
     * later posts; MAIN runs it on the UI thread, which the setText calls require.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(WeatherEvent weatherEvent) {
        // A null event or template leaves the screen unchanged.
        if (weatherEvent == null) return;
        LPAVSWeatherTemplate weatherTemplate = weatherEvent.getWeatherTemplate();
        if (weatherTemplate == null) return;
        tvDate.setText(weatherTemplate.getSubTitle());
        tvLaction.setText(weatherTemplate.getMainTitle());
        tvCurrentWeather.setText(weatherTemplate.getCurrentWeather());
        tvHighTemperature.setText(weatherTemplate.getHighTemperature());
        tvLowTemperature.setText(weatherTemplate.getLowTemperature());
        // The forecast rows come only from this call; the header texts above are set directly.
        weatherAdapter.refresh(weatherTemplate.getForecastArray());
    }

    @Override
    protected boolean toggleOverridePendingTransition() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate, so the bus keeps no reference to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        finish();
    }


}
