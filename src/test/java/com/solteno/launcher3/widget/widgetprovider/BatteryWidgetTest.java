/*
 * Checks that adding the battery widget starts BatteryService, and that the running service
 * redraws the widget's percentage text and ring image for each battery level. The test creates the
 * widget through Robolectric's widget manager and brings up the started service with create and
 * onStartCommand. It then sends battery broadcasts and reads back the text and single pixels of
 * the ring bitmap.
 */
package com.solteno.launcher3.widget.widgetprovider;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solteno.ioslauncher.R;
import com.solteno.launcher3.widget.widgetprovider.service.BatteryService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Native graphics mode makes the drawn bitmap hold real pixels, which the ring checks read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BatteryWidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    @Test
    public void showsTheLevelAsTextAndRingAndRedrawsWhenItChanges() {
        int id = widgets.createWidget(BatteryWidgetProvider.class, R.layout.battery_widget_provider);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BatteryService.class.getName(), started.getComponent().getClassName());
        // The service is built from the very intent the provider started, so it is running before
        // any broadcast arrives.
        BatteryService service = Robolectric.buildService(BatteryService.class, started).create().startCommand(0, 1).get();
        // Sample points sit one stroke width in from the bitmap's edge so that they fall on the
        // ring's band.
        int stroke = (int) service.strokeWidth;

        battery(80);
        assertEquals("80%", text(id));
        // 80% sweeps 288 degrees from 12 o'clock: 9 o'clock is green, half past ten is still track.
        assertEquals(Color.GREEN, ring(id).getPixel(stroke, ring(id).getHeight() / 2));
        // This point lies on the upper-left diagonal at the same distance from the centre as the 9
        // o'clock sample, width/2 - stroke. For a width of 200 and a stroke of 20: 100*0.293 +
        // 20*0.707 = 43.4, truncated to 43, which is about 80 from the centre.
        int diagonal = (int) (ring(id).getWidth() / 2 * (1 - Math.sqrt(0.5)) + stroke * Math.sqrt(0.5));
        // 0x80FFFFFF is half-transparent white, the colour the test expects on the part of the
        // ring not yet swept.
        assertEquals(0x80FFFFFF, ring(id).getPixel(diagonal, diagonal));

        battery(5);
        assertEquals("5%", text(id));
        // At 5% the sweep covers only 18 degrees, so the point just right of top centre must be
        // swept, and now in red instead of green.
        assertEquals(Color.RED, ring(id).getPixel(ring(id).getWidth() / 2 + 1, stroke));
    }

    /**
     * ACTION_BATTERY_CHANGED is sent sticky, as the system sends it, so code that registers for it
     * later still gets it. Idling the main looper delivers it before the caller reads the views.
     */
    private void battery(int level) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) widgets.getViewFor(id).findViewById(R.id.widget_battery_text)).getText().toString();
    }

    private Bitmap ring(int id) {
        View view = widgets.getViewFor(id);
        // The cast assumes the image was set as a bitmap; any other drawable fails the test with
        // ClassCastException.
        return ((BitmapDrawable) ((ImageView) view.findViewById(R.id.widget_battery_progress)).getDrawable()).getBitmap();
    }
}
