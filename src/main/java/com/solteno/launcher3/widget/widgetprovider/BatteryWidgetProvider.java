package com.solteno.launcher3.widget.widgetprovider;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.solteno.launcher3.widget.widgetprovider.service.BatteryService;

/**
 * Battery home-screen widget. BatteryService draws it and keeps it current.
 */
public class BatteryWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        context.startService(new Intent(context, BatteryService.class));
    }
}
