package com.solteno.launcher3.weather;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.TextView;

import com.solteno.ioslauncher.R;
import com.solteno.launcher3.widget.widgetprovider.service.WeatherService;

import java.util.ArrayList;

import unnamed.PermissionUtils;
import unnamed.PreferenceStore;

/**
 * The weather screen: asks for the location permission, then shows the cached weather details and
 * the stored days.
 */
public class WeatherActivity extends Activity {

    public PreferenceStore preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather);
        preferences = new PreferenceStore(this);
        if (!PermissionUtils.hasLocationPermission(this)) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            return;
        }
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (PermissionUtils.hasLocationPermission(this)) {
            startService(new Intent(this, WeatherService.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences cache = preferences.sharedPreferences;
        StringBuilder text = new StringBuilder(getString(R.string.weather_details,
                cache.getString("humidity", ""), cache.getString("feels_like", ""),
                cache.getString("wind", ""), cache.getString("visibility", ""),
                cache.getString("precibitation", ""), cache.getString("pressure", ""),
                cache.getString("sunrise", ""), cache.getString("sunset", "")));
        ArrayList<String> days = preferences.getStringList("daily_weather_day");
        ArrayList<String> lows = preferences.getStringList("daily_weather_temp_low");
        ArrayList<String> highs = preferences.getStringList("daily_weather_temp_high");
        for (int i = 0; i < days.size(); i++) {
            text.append('\n').append(days.get(i)).append("  ").append(lows.get(i)).append(" - ").append(highs.get(i));
        }
        ((TextView) findViewById(R.id.weather_details)).setText(text);
    }
}
