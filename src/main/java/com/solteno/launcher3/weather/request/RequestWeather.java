/*
 * Builds a Volley GET request for a weather forecast from a latitude/longitude pair and a unit,
 * and parses the JSON reply into the caller's class with Gson. getHeaders calls getUrl, so the
 * OAuth signature covers the exact query string that is sent. A parse failure becomes a ParseError
 * for the error listener, and a parsed object goes to the stored listener.
 */
package com.solteno.launcher3.weather.request;

import androidx.annotation.Keep;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import net.oauth.OAuthAccessor;
import net.oauth.OAuthConsumer;
import net.oauth.OAuthException;

@Keep
public class RequestWeather<T> extends JsonRequest<T> {
    public final Response.Listener<T> listener;
    public final Gson gson;
    public final Class<T> clazz;

    /**
     * Index 0 is latitude and index 1 is longitude; getUrl needs at least two elements.
     */
    public final Double[] mLatlon;
    public final String mUnit;

    public final String appId = "YOUR_APP_ID";
    public final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
    public final String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";
    // The system property weather.url points the request at another server, such as the stand-in.
    public final String baseUrl = System.getProperty("weather.url", "https://weather-ydn-yql.media.yahoo.com/forecastrss");

    public RequestWeather(Double[] latlon, String unit, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // The URL passed here is null because getUrl is overridden. The body is null, so the GET
        // sends no payload.
        super(Method.GET, null, null, listener, errorListener);
        mLatlon = latlon;
        mUnit = unit;
        this.clazz = clazz;
        this.listener = listener;
        this.gson = new Gson();
    }

    // Signs the request with OAuth 1.0 (HMAC-SHA1) for the Yahoo weather API.
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headerParams = new HashMap<>();

        OAuthConsumer consumer = new OAuthConsumer(null, CONSUMER_KEY, CONSUMER_SECRET, null);
        consumer.setProperty("oauth_signature_method", "HMAC-SHA1");

        OAuthAccessor accessor = new OAuthAccessor(consumer);
        try {
            // The signature is computed over the full URL, query parameters included. The null
            // token gives consumer-only signing. Any failure is rethrown as AuthFailureError,
            // which Volley reports to the error listener.
            String auth = accessor.newRequestMessage("GET", getUrl(), null).getAuthorizationHeader(null);
            headerParams.put("Authorization", auth);
        } catch (OAuthException | IOException | URISyntaxException e) {
            throw new AuthFailureError(e.getMessage());
        }

        headerParams.put("X-Yahoo-App-Id", appId);
        headerParams.put("Content-Type", "application/json");

        return headerParams;
    }

    @Override
    public Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header and falls back to UTF-8.
            String json = new String(
                    response.data,
                    HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            return Response.success(
                    gson.fromJson(json, clazz),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    public void deliverResponse(T response) {
        listener.onResponse(response);
    }

    @Override
    public String getUrl() {
        // For example, latlon {51.5, -0.12} with unit "c" gives
        // baseUrl?lat=51.5&lon=-0.12&u=c&format=json. The values are appended without
        // URL-encoding.
        return baseUrl + "?lat=" + mLatlon[0] + "&lon=" + mLatlon[1]
                + "&u=" + mUnit + "&format=json";
    }
}
