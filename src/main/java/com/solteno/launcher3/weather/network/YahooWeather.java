package com.solteno.launcher3.weather.network;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.solteno.launcher3.weather.model.WeatherInfo;
import com.solteno.launcher3.weather.request.RequestWeather;

import unnamed.WeatherCallback;

/**
 * Queries the weather for the phone's last known location and hands the result to a callback.
 */
public class YahooWeather {

    public enum Unit {
        CELSIUS("c"), FAHRENHEIT("f");

        public final String code;

        Unit(String code) {
            this.code = code;
        }
    }

    public enum ErrorType {
        NO_LOCATION, CONNECTION_FAILED, PARSING_FAILED
    }

    private static YahooWeather instance;

    public final int timeout;
    public final boolean debug;
    public Unit unit = Unit.CELSIUS;
    public RequestQueue queue;

    private YahooWeather(int timeout, boolean debug) {
        this.timeout = timeout;
        this.debug = debug;
    }

    public static synchronized YahooWeather getInstance(int timeout, boolean debug) {
        if (instance == null) {
            instance = new YahooWeather(timeout, debug);
        }
        return instance;
    }

    public void setUnit(Unit unit) {
        this.unit = unit;
    }

    public void queryYahooWeatherByGPS(Context context, final WeatherCallback callback) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        for (String provider : locationManager.getProviders(true)) {
            Location last = locationManager.getLastKnownLocation(provider);
            if (last != null && (location == null || last.getTime() > location.getTime())) {
                location = last;
            }
        }
        if (location == null) {
            callback.onWeatherReceived(null, ErrorType.NO_LOCATION);
            return;
        }
        if (queue == null) {
            queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            queue.start();
        }
        RequestWeather<WeatherInfo> request = new RequestWeather<>(
                new Double[]{location.getLatitude(), location.getLongitude()}, unit.code, WeatherInfo.class,
                response -> callback.onWeatherReceived(response, null),
                error -> {
                    if (debug) Log.w("YahooWeather", "Weather query failed", error);
                    callback.onWeatherReceived(null, error instanceof ParseError
                            ? ErrorType.PARSING_FAILED : ErrorType.CONNECTION_FAILED);
                });
        request.setRetryPolicy(new DefaultRetryPolicy(timeout, 0, 1f));
        queue.add(request);
    }
}
