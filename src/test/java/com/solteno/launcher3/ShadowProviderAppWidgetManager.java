package com.solteno.launcher3;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Test host: Robolectric's AppWidgetManager drops updateAppWidget(ComponentName, RemoteViews),
 * which a phone applies to every widget of that provider. This does the same.
 */
@Implements(AppWidgetManager.class)
public class ShadowProviderAppWidgetManager extends ShadowAppWidgetManager {

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        updateAppWidget(getAppWidgetIds(provider), views);
    }
}
