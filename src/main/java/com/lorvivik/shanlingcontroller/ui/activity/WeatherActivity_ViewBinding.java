/*
 * Attaches WeatherActivity's seven views to its fields and sends clicks on the back view to the
 * argument-less onViewClicked; unbind reverses this. Only the back view gets a listener, so only
 * that view is kept privately for unbind to clear. The constructor throws if any id is missing or
 * has the wrong view type, and unbind throws when called a second time.
 */
package com.lorvivik.shanlingcontroller.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvivik.shanlingcontroller.R;

public class WeatherActivity_ViewBinding implements Unbinder {
  private WeatherActivity target;

  private View viewIvBack;

  @UiThread
  public WeatherActivity_ViewBinding(WeatherActivity target) {
    // The decor view is the search root for all seven ids.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WeatherActivity_ViewBinding(final WeatherActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onViewClicked'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    viewIvBack = view;
    // Debounced: after a click, further clicks are ignored until a re-enable posted to the main
    // thread runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tvDate'", TextView.class);
    target.tvLaction = Utils.findRequiredViewAsType(source, R.id.tv_laction, "field 'tvLaction'", TextView.class);
    target.tvCurrentWeather = Utils.findRequiredViewAsType(source, R.id.tv_currentWeather, "field 'tvCurrentWeather'", TextView.class);
    target.tvHighTemperature = Utils.findRequiredViewAsType(source, R.id.tv_highTemperature, "field 'tvHighTemperature'", TextView.class);
    target.tvLowTemperature = Utils.findRequiredViewAsType(source, R.id.tv_lowTemperature, "field 'tvLowTemperature'", TextView.class);
    // The id is cast to ListView, so the layout must hold a ListView under that id.
    target.ivWeather = Utils.findRequiredViewAsType(source, R.id.iv_weather, "field 'ivWeather'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WeatherActivity target = this.target;
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.tvDate = null;
    target.tvLaction = null;
    target.tvCurrentWeather = null;
    target.tvHighTemperature = null;
    target.tvLowTemperature = null;
    target.ivWeather = null;

    // Clearing the listener releases its captured activity reference.
    viewIvBack.setOnClickListener(null);
    viewIvBack = null;
  }
}
