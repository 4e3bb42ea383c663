/*
 * Draws a circular battery gauge into a bitmap and pushes it, with a percentage label, to the
 * battery home-screen widget. onCreate registers a battery-changed receiver once and loads the
 * gauge size, stroke width and phone icon. Each onStartCommand then draws a faint full ring, a
 * coloured arc proportional to batteryLevel and the icon inside it, and sets a tap action that
 * opens the power usage summary. Drawing depends on the fields onCreate fills, which Android
 * guarantees by calling onCreate before any start command.
 */
package com.solteno.launcher3.widget.widgetprovider.service;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.solteno.ioslauncher.R;
import com.solteno.launcher3.widget.widgetprovider.BatteryWidgetProvider;

import unnamed.BatteryChangedReceiver;
import unnamed.DrawableUtils;

public class BatteryService extends Service {

    public BroadcastReceiver batteryReceiver;

    /**
     * Percentage drawn and printed by onStartCommand; starts at 0 until something assigns it.
     */
    public int batteryLevel = 0;
    public Drawable batteryIcon;
    public int lastLevel = -1;
    public int progressSize;
    public float strokeWidth;

    public final RectF progressBounds = new RectF();
    public final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint trackPaint;

    public BatteryService() {
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(5f);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.GREEN);

        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(6f);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setColor(0x80FFFFFF);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // The null check keeps the receiver from being registered twice on this instance.
        if (batteryReceiver == null) {
            batteryReceiver = new BatteryChangedReceiver(this);
            IntentFilter chargingStateFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            registerReceiver(batteryReceiver, chargingStateFilter);
        }

        Context context = getApplicationContext();
        progressSize = context.getResources().getDimensionPixelSize(R.dimen.battery_widget_progress_size);
        // The stroke is the dimension scaled by 1.1, so a 5 px dimension gives 5.5 px.
        strokeWidth = context.getResources().getDimensionPixelSize(R.dimen.battery_widget_progress_stroke) * 1.1f;
        batteryIcon = DrawableUtils.getDrawable(context, R.drawable.ic_phone);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterReceiver(batteryReceiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.battery_widget_provider);

        int progress = batteryLevel;

        // Bitmap.createBitmap throws if progressSize is 0 or negative, so the dimension resource
        // must be positive.
        Bitmap output = Bitmap.createBitmap(progressSize, progressSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // Insetting by the stroke width keeps the whole stroke inside the bitmap: with size 100
        // and stroke 5.5 the arc's rectangle spans 5.5 to 94.5.
        progressBounds.set(strokeWidth, strokeWidth,
                progressSize - strokeWidth, progressSize - strokeWidth);

        trackPaint.setStrokeWidth(strokeWidth);
        // Below 10 percent the arc turns red: 9 draws red, 10 draws green.
        progressPaint.setColor(progress < 10 ? Color.RED : Color.GREEN);
        progressPaint.setStrokeWidth(strokeWidth);
        canvas.drawArc(progressBounds, 0, 360, false, trackPaint);
        // The arc starts at -90, which is 12 o'clock, and sweeps clockwise 3.6 degrees per percent;
        // 50% gives 180 degrees.
        canvas.drawArc(progressBounds, -90, 3.6f * progress, false, progressPaint);

        // The icon inset is 3.2 stroke widths, truncated: a 5.5 stroke gives (int) 17.6 = 17, so
        // on a 100 px bitmap the icon fills 17 to 83.
        int padding = (int) (strokeWidth * 1.6 * 2);
        batteryIcon.setBounds(padding, padding, progressSize - padding, progressSize - padding);
        batteryIcon.draw(canvas);

        remoteViews.setImageViewBitmap(R.id.widget_battery_progress, output);
        // The format doubles the percent sign to print a literal one, so 42 becomes "42%".
        remoteViews.setTextViewText(R.id.widget_battery_text, String.format("%s%%", progress));

        ComponentName thisWidget = new ComponentName(this, BatteryWidgetProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        appWidgetManager.updateAppWidget(thisWidget, remoteViews);

        Intent intentToLaunch = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
        PendingIntent pendingIntent = PendingIntent.getActivity(this,0,intentToLaunch,
                PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.widget_battery_layout, pendingIntent);

        // The views are pushed again so the widget also receives the tap action added after the
        // first update.
        appWidgetManager.updateAppWidget(thisWidget, remoteViews);

        return START_STICKY;
    }
}
