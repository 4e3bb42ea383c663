/*
 * Keeps the weather widget filled from a location-based weather query whose results are cached in
 * a PreferenceStore. Start commands either refresh, which checks location permission, network and
 * location providers and fetches only when there is no data yet or the refresh interval has
 * passed, or, for the UPDATE_WEATHER_WIDGET_FROM_DB action, just redraw from the cache.
 * onWeatherReceived writes current conditions and up to six forecast days to preferences, and
 * saveForecast then calls updateWidgetViews, which reads them back into RemoteViews. Changes to
 * the unit or refresh preferences adjust the shared fields, a unit change refetching at once, and
 * each screen-on broadcast runs refreshWeather again.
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
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.LocationManager;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.solteno.ioslauncher.R;
import com.solteno.launcher3.weather.WeatherActivity;
import com.solteno.launcher3.weather.model.Forecast;
import com.solteno.launcher3.weather.model.WeatherInfo;
import com.solteno.launcher3.weather.network.YahooWeather;
import com.solteno.launcher3.widget.widgetprovider.WeatherAppWidgetProvider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import unnamed.ConfigurationUtils;
import unnamed.NetworkUtils;
import unnamed.PermissionUtils;
import unnamed.PreferenceStore;
import unnamed.WeatherCallback;
import unnamed.WeatherIconUtils;

public class WeatherService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener,
        WeatherCallback {

    public PreferenceStore preferences;
    public YahooWeather yahooWeather;
    public Context context;

    /**
     * Chooses Celsius or Fahrenheit for the next query; true when the unit preference parses to 1.
     */
    public boolean useCelsius = true;
    public BroadcastReceiver screenReceiver;

    public LocationManager locationManager;

    /**
     * False on creation so the first refresh fetches regardless of the interval; set once a
     * non-null result arrives.
     */
    public boolean hasWeatherData = false;
    /**
     * Default is one hour, 3,600,000 ms; onCreate replaces it with the preference in hours times
     * 3,600,000, so "3" gives 10,800,000. The product is int arithmetic, so values above 596 hours
     * wrap past Integer.MAX_VALUE.
     */
    public int refreshIntervalMs = 1000 * 60 * 60;
    /**
     * Time the last query was started, not when its result came back.
     */
    public long lastUpdateMs = 0;

    public WeatherService() {
        yahooWeather = YahooWeather.getInstance(5000, true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        context = getApplicationContext();
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        preferences = new PreferenceStore(context);
        // Registering makes onSharedPreferenceChanged fire for this store; onDestroy removes the
        // listener.
        preferences.sharedPreferences.registerOnSharedPreferenceChangeListener(this);

        hasWeatherData = false;
        // getIntPreference yields 1 for a missing or unparsable value, so the defaults are Celsius
        // and a one-hour interval.
        useCelsius = getIntPreference("preference_unit") == 1;
        refreshIntervalMs = getIntPreference("preference_auto_refresh") * 60 * 60 * 1000;

        // The null check keeps the screen-on receiver from being registered twice on this
        // instance.
        if (screenReceiver == null) {
            screenReceiver = new ScreenOnReceiver();
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            registerReceiver(screenReceiver, intentFilter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterReceiver(screenReceiver);
        preferences.sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A null key, which is delivered when the preferences are cleared, is ignored.
        if (key == null) return;
        switch (key) {
            case "preference_unit":
                useCelsius = getIntPreference(key) == 1;

                // A unit change refetches at once, skipping refreshWeather's network, provider and
                // interval checks; fetchWeather still checks permission.
                fetchWeather();
                break;
            case "preference_auto_refresh":
                // The new interval only takes effect at the next refreshWeather; no fetch is
                // started here.
                refreshIntervalMs = getIntPreference(key) * 60 * 60 * 1000;
                break;
        }
    }

    @Override
    public void onWeatherReceived(WeatherInfo weatherInfo, YahooWeather.ErrorType errorType) {
        // A null result keeps the previously cached values and leaves hasWeatherData unchanged;
        // errorType is not read.
        if (weatherInfo == null) return;
        // Any throw skips the remaining writes and the redraw, while keys already written stay
        // stored.
        try {
            hasWeatherData = true;
            preferences.putString("city", weatherInfo.getLocationCity());
            preferences.putString("weather_state", weatherInfo.getCurrentText());
            preferences.putString("humidity", context.getString(R.string.humidity_value,
                    weatherInfo.getAtmosphereHumidity()));
            preferences.putInt("current_drawable_id",
                    WeatherIconUtils.getIconResource(weatherInfo.getCurrentCode()));

            // The degree sign is appended to the raw value, so 21 is stored as "21°".
            preferences.putString("current_temp", String.format("%s°",
                    weatherInfo.getCurrentTemp()));
            preferences.putString("feels_like", String.format("%s°",
                    weatherInfo.getCurrentTemp()));

            preferences.putString("sunrise", weatherInfo.getAstronomySunrise());
            preferences.putString("sunset", weatherInfo.getAstronomySunset());

            preferences.putString("wind",  weatherInfo.getWindSpeed());
            preferences.putString("visibility", weatherInfo.getAtmosphereVisibility());
            preferences.putString("precibitation", weatherInfo.getAtmosphereRising());
            preferences.putString("pressure", weatherInfo.getAtmospherePressure());

            List<Forecast> forecastList = weatherInfo.getForecastInfoList();
            // The first forecast entry is treated as today; without a forecast list, saveForecast
            // and hence the redraw are not reached from here.
            if (forecastList != null && !forecastList.isEmpty()) {
                Forecast today = forecastList.get(0);
                preferences.putString("CURRENT_DAY", today.getForecastDay());
                preferences.putString("current_temp_low", String.format("%s°", today.getForecastTempLow()));
                preferences.putString("current_temp_high", String.format("%s°", today.getForecastTempHigh()));
                saveForecast(forecastList);
            }
        } catch (Throwable t) {
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Any other intent, including the null intent of a sticky restart, runs a full refresh;
        // only the exact UPDATE_WEATHER_WIDGET_FROM_DB action redraws from the cache.
        if (intent == null || intent.getAction() == null ||
                !"com.solteno.UPDATE_WEATHER_WIDGET_FROM_DB".equals(intent.getAction())) {
            refreshWeather();
        } else {
            updateWidgetViews();
        }
        return START_STICKY;
    }

    public final void refreshWeather() {
        // Without location permission the widget is replaced by the permission layout and nothing
        // is fetched.
        if (!PermissionUtils.hasLocationPermission(context)) {
            showPermissionRequest();
            return;
        }
        // With no network only a toast is shown and the widget keeps its current views.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Toast.makeText(this, "Enable network to get weather info...",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isPassiveEnabled = locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);

        // canGetLocation ends true only when GPS or the network provider is enabled, so a device
        // with just the passive provider on still gets the permission layout.
        boolean canGetLocation = true;
        if (locationManager != null && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
            canGetLocation = true;
        } else {
            canGetLocation = false;
        }
        boolean needRequestLocationChange = !canGetLocation ||
                (!isNetworkEnabled && !isGPSEnabled && !isPassiveEnabled) ;
        if (needRequestLocationChange) {
            showPermissionRequest();
            return;
        }
        // Fetches when nothing has been received yet or the interval has elapsed: with a one-hour
        // interval and data fetched 30 minutes ago, nothing happens.
        if (!hasWeatherData ||
                System.currentTimeMillis() - lastUpdateMs >= refreshIntervalMs) {
            fetchWeather();
        }
    }

    public final void fetchWeather() {
        if (!PermissionUtils.hasLocationPermission(context)) return;
        // Stamping before the query means a failed query also waits a full interval before
        // refreshWeather retries.
        lastUpdateMs = System.currentTimeMillis();
        yahooWeather.setUnit(useCelsius ? YahooWeather.Unit.CELSIUS
                : YahooWeather.Unit.FAHRENHEIT);
        // This service is passed as the callback, so results come back through onWeatherReceived.
        yahooWeather.queryYahooWeatherByGPS(context, this);
    }

    /**
     * Replaces the whole widget with the permission layout; tapping it opens WeatherActivity.
     */
    public final void showPermissionRequest() {
        RemoteViews remoteViews = new RemoteViews(getPackageName(),
                R.layout.weather_app_widget_provider_request_permission);

        Intent intent = new Intent(this, WeatherActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this,0,intent, 0);
        remoteViews.setOnClickPendingIntent(R.id.widget_weather_layout_request_permission,
                pendingIntent);

        ComponentName thisWidget = new ComponentName(this, WeatherAppWidgetProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        appWidgetManager.updateAppWidget(thisWidget, remoteViews);
    }

    /**
     * Stores the forecast as five parallel lists sharing an index per day, with day names as short
     * weekdays in the configuration's first locale, such as "Mon" in English, then redraws the
     * widget from them.
     */
    public final void saveForecast(List<Forecast> list) {
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        Locale currentLocale = ConfigurationUtils.getLocales(config).get(0);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE", currentLocale);

        ArrayList<String> daysList = new ArrayList<>();
        ArrayList<String> datesList = new ArrayList<>();

        ArrayList<String> lowList = new ArrayList<>();
        ArrayList<String> highList = new ArrayList<>();
        ArrayList<Integer> drawableIdList = new ArrayList<>();
        // At most six days are stored; with fewer, the lists stay shorter and updateWidgetViews
        // leaves the six-day row untouched.
        int total = Math.min(list.size(), 6);
        for (int i = 0; i < total; i++) {
            Forecast forecast = list.get(i);
            datesList.add(forecast.getForecastDate().toString());
            daysList.add(simpleDateFormat.format(forecast.getForecastDate()));
            lowList.add(String.format("%s°", forecast.getForecastTempLow()));
            highList.add(String.format("%s°", forecast.getForecastTempHigh()));
            drawableIdList.add(WeatherIconUtils.getIconResource(forecast.getForecastCode()));
        }
        preferences.putStringList("daily_weather_day", daysList);
        preferences.putStringList("daily_weather_date", datesList);
        preferences.putStringList("daily_weather_temp_low", lowList);
        preferences.putStringList("daily_weather_temp_high", highList);
        preferences.putIntegerList("daily_weather_drawable_id", drawableIdList);

        updateWidgetViews();
    }

    /**
     * Numeric settings are kept as strings and parsed here: "24" gives 24, while a missing key
     * parses the default "1" and any failure, such as text or a non-string value, also returns 1.
     */
    public final int getIntPreference(String key) {
        try {
            return Integer.parseInt(preferences.sharedPreferences.getString(key, "1"));
        } catch (Throwable t) {
            return 1;
        }
    }

    /**
     * Redraws the widget purely from cached preferences, current conditions first and then the
     * six-day row only when all four lists hold at least six entries.
     */
    public final void updateWidgetViews() {
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.weather_app_widget_provider_layout);
        Intent intent = new Intent(this, WeatherActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this,0, intent, 0);
        remoteViews.setOnClickPendingIntent(R.id.widget_weather_layout, pendingIntent);

        // With no preference store yet, returns before pushing anything, so the widget keeps its
        // old views.
        if (preferences == null) return;
        remoteViews.setTextViewText(R.id.widget_weather_location,
                preferences.sharedPreferences.getString("city", ""));

        remoteViews.setTextViewText(R.id.widget_weather_temp,
                preferences.sharedPreferences.getString("current_temp", ""));

        // Until a weather code has been stored, the sunny icon is shown.
        remoteViews.setImageViewResource(R.id.widget_weather_icon,
                preferences.sharedPreferences.getInt("current_drawable_id", R.drawable.ic_sunny));
        remoteViews.setTextViewText(R.id.widget_weather_state,
                preferences.sharedPreferences.getString("weather_state", ""));

        // Shows high before low, for example "H:25° L:14°".
        remoteViews.setTextViewText(R.id.widget_weather_low_high_temp, String.format("H:%s L:%s",
                preferences.sharedPreferences.getString("current_temp_high", ""),
                preferences.sharedPreferences.getString("current_temp_low", "")));

        ArrayList<String> dayList = preferences.getStringList("daily_weather_day");
        ArrayList<String> lowList = preferences.getStringList("daily_weather_temp_low");
        ArrayList<String> highList = preferences.getStringList("daily_weather_temp_high");
        // Icon ids are read as the raw stored string and split on the store's separator; an empty
        // string yields no items, so the list stays empty.
        String ids = preferences.sharedPreferences.getString("daily_weather_drawable_id", "");
        List<String> items = new ArrayList<>(Arrays.asList(TextUtils.split(ids, PreferenceStore.SEPARATOR)));
        ArrayList<Integer> drawableIdList = new ArrayList<>();
        for (String id : items) {
            drawableIdList.add(Integer.parseInt(id));
        }

        // If any list has fewer than six entries, only the current conditions and the tap action
        // are pushed.
        if (dayList.size() < 6 || drawableIdList.size() < 6 || lowList.size() < 6 || highList.size() < 6) {
            ComponentName thisWidget = new ComponentName(this, WeatherAppWidgetProvider.class);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
            appWidgetManager.updateAppWidget(thisWidget, remoteViews);
            return;
        }

        remoteViews.setTextViewText(R.id.widget_weather_item_day_1, dayList.get(0));
        remoteViews.setTextViewText(R.id.widget_weather_item_day_2, dayList.get(1));
        remoteViews.setTextViewText(R.id.widget_weather_item_day_3, dayList.get(2));
        remoteViews.setTextViewText(R.id.widget_weather_item_day_4, dayList.get(3));
        remoteViews.setTextViewText(R.id.widget_weather_item_day_5, dayList.get(4));
        remoteViews.setTextViewText(R.id.widget_weather_item_day_6, dayList.get(5));

        remoteViews.setImageViewResource(R.id.widget_weather_item_icon_1, drawableIdList.get(0));
        remoteViews.setImageViewResource(R.id.widget_weather_item_icon_2, drawableIdList.get(1));
        remoteViews.setImageViewResource(R.id.widget_weather_item_icon_3, drawableIdList.get(2));
        remoteViews.setImageViewResource(R.id.widget_weather_item_icon_4, drawableIdList.get(3));
        remoteViews.setImageViewResource(R.id.widget_weather_item_icon_5, drawableIdList.get(4));
        remoteViews.setImageViewResource(R.id.widget_weather_item_icon_6, drawableIdList.get(5));

        // Each day cell reads low then high, such as "14°-25°".
        remoteViews.setTextViewText(R.id.widget_weather_item_temp_1, String.format("%s-%s",
                lowList.get(0), highList.get(0)));
        remoteViews.setTextViewText(R.id.widget_weather_item_temp_2, String.format("%s-%s",
                lowList.get(1), highList.get(1)));
        remoteViews.setTextViewText(R.id.widget_weather_item_temp_3, String.format("%s-%s",
                lowList.get(2), highList.get(2)));
        remoteViews.setTextViewText(R.id.widget_weather_item_temp_4, String.format("%s-%s",
                lowList.get(3), highList.get(3)));
        remoteViews.setTextViewText(R.id.widget_weather_item_temp_5, String.format("%s-%s",
                lowList.get(4), highList.get(4)));
        remoteViews.setTextViewText(R.id.widget_weather_item_temp_6, String.format("%s-%s",
                lowList.get(5), highList.get(5)));

        ComponentName thisWidget = new ComponentName(this, WeatherAppWidgetProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        appWidgetManager.updateAppWidget(thisWidget, remoteViews);
    }

    /**
     * Registered in onCreate for screen-on broadcasts; each one asks the service to refresh, and
     * refreshWeather's interval check limits how often that actually fetches.
     */
    public class ScreenOnReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                onScreenOn(WeatherService.this);
            }
        }
    }

    /**
     * Static entry point that forwards to refreshWeather on the given service.
     */
    public static void onScreenOn(WeatherService service) {
        service.refreshWeather();
    }
}
