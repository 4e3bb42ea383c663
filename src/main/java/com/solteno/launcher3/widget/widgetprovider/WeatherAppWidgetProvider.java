package com.solteno.launcher3.widget.widgetprovider;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.solteno.launcher3.widget.widgetprovider.service.WeatherService;

/**
 * Weather home-screen widget. WeatherService fetches, caches and draws it.
 */
public class WeatherAppWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        context.startService(new Intent(context, WeatherService.class));
    }
}
