/*
 * Drives the weather widget end to end against a local WeatherServer that counts every request it
 * receives. With location permission, the widget's service fetches weather for the device's
 * location and fills the widget. Without it, the widget shows a permission prompt and can be
 * redrawn from the preference cache alone, and tapping the widget opens WeatherActivity, which
 * asks for location and shows cached details. Setup points weather.url at the server and gives the
 * shadow location manager a GPS fix, and each test adds the widget and starts its service itself.
 */
package com.solteno.launcher3.widget.widgetprovider;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solteno.ioslauncher.R;
import com.solteno.launcher3.weather.WeatherActivity;
import com.solteno.launcher3.weather.model.Forecast;
import com.solteno.launcher3.weather.model.WeatherInfo;
import com.solteno.launcher3.widget.widgetprovider.service.WeatherService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

import unnamed.PreferenceStore;
import weather.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class WeatherWidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    /**
     * Shared with the code under test: values put here are what the widget and WeatherActivity are
     * expected to show when they draw from the cache.
     */
    private final PreferenceStore cache = new PreferenceStore(app);
    private WeatherServer server;
    private WeatherService service;
    private int id;

    @Before
    public void startStandInAtALocation() throws Exception {
        // Port 0 lets the system pick a free port, and url() reports the one actually bound.
        server = new WeatherServer(0, "YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET");
        System.setProperty("weather.url", server.url());
        ShadowLocationManager locations = shadowOf(app.getSystemService(LocationManager.class));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(10.5);
        here.setLongitude(106.7);
        // The fix uses the same coordinates the test later passes to WeatherServer.weather, so the
        // expected values match what the server computes.
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    @After
    public void stopStandIn() {
        // Stopping with no delay frees the port before the next test starts its own server.
        server.server.stop(0);
    }

    @Test
    public void showsTheWeatherOfTheLocationAndFollowsTheUnit() throws Exception {
        // The permission is granted before the widget is added, so the service's first start takes
        // the location and fetch path.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        addWidget();
        WeatherInfo celsius = standIn("c");
        // The response is handled off the main thread, so the test waits for the temperature
        // instead of asserting at once.
        awaitTemperature(celsius.getCurrentTemp() + "°");
        assertEquals(celsius.getLocationCity(), text(R.id.widget_weather_location));
        // Today's high and low go in one "H: L:" line, while the sixth day, index 5, shows its low
        // before its high.
        Forecast today = celsius.getForecastInfoList().get(0), sixth = celsius.getForecastInfoList().get(5);
        assertEquals("H:" + today.getForecastTempHigh() + "° L:" + today.getForecastTempLow() + "°",
                text(R.id.widget_weather_low_high_temp));
        assertEquals(sixth.getForecastDay(), text(R.id.widget_weather_item_day_6));
        assertEquals(sixth.getForecastTempLow() + "°-" + sixth.getForecastTempHigh() + "°",
                text(R.id.widget_weather_item_temp_6));

        // A screen-on within the refresh interval fetches nothing; a unit change fetches once.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // After this write, the widget is expected to show the temperature the server gives for
        // unit "f".
        cache.putString("preference_unit", "2");
        awaitTemperature(standIn("f").getCurrentTemp() + "°");
        // The counter rises for every request, refused ones too, so exactly two means one fetch at
        // start, one after the unit change and no retries.
        assertEquals(2, server.requests.get());
    }

    @Test
    public void withoutThePermissionAsksForItAndRedrawsFromTheCacheAlone() {
        addWidget();
        // Without the permission, the service puts the permission-request layout in the widget.
        assertNotNull(widgets.getViewFor(id).findViewById(R.id.widget_weather_layout_request_permission));

        cache.putString("city", "Cached City");
        // onStartCommand is called directly with the next start id, and the widget is read
        // straight afterwards without idling the looper.
        service.onStartCommand(new Intent("com.solteno.UPDATE_WEATHER_WIDGET_FROM_DB"), 0, 2);
        assertEquals("Cached City", text(R.id.widget_weather_location));
        // Zero requests shows that neither the start without permission nor the cache redraw
        // touched the network.
        assertEquals(0, server.requests.get());
    }

    @Test
    public void tapOpensTheWeatherScreenThatAsksForThePermissionAndShowsTheCache() {
        addWidget();
        // Clicking the widget's root view fires its pending intent, and Robolectric records the
        // activity that was started.
        widgets.getViewFor(id).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(WeatherActivity.class.getName(), opened.getComponent().getClassName());
        // The cache is filled before the activity is built, because setup runs its creation, which
        // reads these values.
        cache.putString("humidity", "70%");
        cache.putStringList("daily_weather_day", new ArrayList<>(List.of("Wed")));
        cache.putStringList("daily_weather_temp_low", new ArrayList<>(List.of("20°")));
        cache.putStringList("daily_weather_temp_high", new ArrayList<>(List.of("30°")));
        WeatherActivity activity = Robolectric.buildActivity(WeatherActivity.class, opened).setup().get();
        String[] location = {ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION};
        assertArrayEquals(location, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        String details = ((TextView) activity.findViewById(R.id.weather_details)).getText().toString();
        // The details begin with the humidity and end with one forecast line, joined by two spaces
        // after the day.
        assertTrue(details, details.startsWith("Humidity: 70%") && details.endsWith("\nWed  20° - 30°"));

        shadowOf(app).grantPermissions(location);
        // A grant result of 0 is PERMISSION_GRANTED for both permissions, after which the activity
        // is expected to start WeatherService.
        activity.onRequestPermissionsResult(1, location, new int[]{0, 0});
        assertEquals(WeatherService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /**
     * createWidget runs the provider's update, which starts WeatherService; the service is built
     * from that intent with start id 1 and kept for later calls.
     */
    private void addWidget() {
        id = widgets.createWidget(WeatherAppWidgetProvider.class, R.layout.weather_app_widget_provider_layout);
        service = Robolectric.buildService(WeatherService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1).get();
    }

    private WeatherInfo standIn(String unit) {
        // Going through JSON turns the server's map into a WeatherInfo the same way a real
        // response would, so its getters give the expected widget values.
        return new Gson().fromJson(new Gson().toJson(WeatherServer.weather(10.5, 106.7, unit)), WeatherInfo.class);
    }

    private String text(int viewId) {
        return ((TextView) widgets.getViewFor(id).findViewById(viewId)).getText().toString();
    }

    /**
     * Idles the main looper and sleeps 20 ms up to 500 times, about 10 seconds, and then asserts,
     * so a timeout fails showing the last text seen.
     */
    private void awaitTemperature(String expected) throws InterruptedException {
        for (int i = 0; i < 500 && !expected.equals(text(R.id.widget_weather_temp)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(expected, text(R.id.widget_weather_temp));
    }
}
