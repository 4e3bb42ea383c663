/*
 * Tests that RequestWeather builds its URL from the coordinates and the unit, and signs that URL
 * in an OAuth Authorization header with HMAC-SHA1 so that the signature checks out against the
 * consumer key and secret. It also tests that a JSON body is parsed into the class the request was
 * given, and that JSON which does not fit that class becomes a ParseError.
 */
package com.solteno.launcher3.weather.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;

import net.oauth.OAuthAccessor;
import net.oauth.OAuthConsumer;
import net.oauth.OAuthMessage;
import net.oauth.signature.OAuthSignatureMethod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class RequestWeatherTest {
    /**
     * Its one field is named after the "city" key of the JSON bodies fed in below.
     */
    public static class City {
        String city;
    }

    /**
     * Both tests share this request, and its listeners are empty because the tests call getUrl,
     * getHeaders and parseNetworkResponse directly instead of sending it.
     */
    private final RequestWeather<City> request = new RequestWeather<>(new Double[]{10.5, 106.7}, "c",
            City.class, response -> { }, error -> { });

    @Test
    public void signsTheUrlOfTheCoordinatesAndUnit() throws Exception {
        String url = request.getUrl();
        assertTrue(url, url.endsWith("?lat=10.5&lon=106.7&u=c&format=json"));

        String header = request.getHeaders().get("Authorization");
        assertTrue(header, header.startsWith("OAuth "));
        // Rebuilds the message from the header's own parameters and the same URL, so the OAuth
        // library can read them and check them.
        OAuthMessage message = new OAuthMessage("GET", url, OAuthMessage.decodeAuthorization(header));
        assertEquals("YOUR_CONSUMER_KEY", message.getConsumerKey());
        assertEquals("HMAC-SHA1", message.getSignatureMethod());
        // The signature over the URL verifies for the secret.
        OAuthAccessor accessor = new OAuthAccessor(new OAuthConsumer(null, "YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET", null));
        // validate throws if the signature does not match, and that alone fails the test.
        OAuthSignatureMethod.newSigner(message, accessor).validate(message);
    }

    @Test
    public void parsesJsonIntoTheClassAndBadJsonIntoParseError() {
        Response<City> ok = request.parseNetworkResponse(
                new NetworkResponse("{\"city\":\"Saigon\"}".getBytes(StandardCharsets.UTF_8)));
        assertEquals("Saigon", ok.result.city);

        // An array can't fill the String field, so parsing must fail instead of giving a result.
        Response<City> bad = request.parseNetworkResponse(
                new NetworkResponse("{\"city\":[1]}".getBytes(StandardCharsets.UTF_8)));
        assertFalse(bad.isSuccess());
        assertTrue(bad.error instanceof ParseError);
    }
}
