/*
 * Stand-in for the weather server that RequestWeather calls, which can't be had here. It answers
 * GET ...?lat=&lon=&u=c|f&format=json with weather computed from the coordinates, the unit and
 * today's date, and refuses with 401 a request whose OAuth 1.0 HMAC-SHA1 signature does not verify
 * for the consumer key and secret. The tests start it; by hand, see README.
 */
package weather;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import net.oauth.OAuth;
import net.oauth.OAuthAccessor;
import net.oauth.OAuthConsumer;
import net.oauth.OAuthException;
import net.oauth.OAuthMessage;
import net.oauth.SimpleOAuthValidator;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class WeatherServer {
    static final String[] TEXTS = {"Thunderstorms", "Snow", "Rain", "Cloudy", "Sunny"};
    static final int[] CODES = {4, 16, 11, 26, 32};

    public final HttpServer server;
    public final OAuthAccessor accessor;
    public final SimpleOAuthValidator validator = new SimpleOAuthValidator();
    public final AtomicInteger requests = new AtomicInteger();

    public WeatherServer(int port, String consumerKey, String consumerSecret) throws IOException {
        accessor = new OAuthAccessor(new OAuthConsumer(null, consumerKey, consumerSecret, null));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/forecastrss";
    }

    void handle(HttpExchange exchange) throws IOException {
        requests.incrementAndGet();
        String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI();
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        int status = 200;
        String body;
        try {
            OAuthMessage message = new OAuthMessage("GET", url, OAuthMessage.decodeAuthorization(authorization));
            validator.validateMessage(message, accessor);
            Map<String, String> query = OAuth.newMap(OAuth.decodeForm(exchange.getRequestURI().getRawQuery()));
            body = new Gson().toJson(weather(Double.parseDouble(query.get("lat")),
                    Double.parseDouble(query.get("lon")), query.get("u")));
        } catch (OAuthException | java.net.URISyntaxException e) {
            status = 401;
            body = e.toString();
        } catch (RuntimeException e) {
            status = 400;
            body = e.toString();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The weather at a place today and for ten days, in Celsius ("c") or Fahrenheit ("f"). */
    public static Map<String, Object> weather(double lat, double lon, String unit) {
        boolean fahrenheit = "f".equals(unit);
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        List<Map<String, Object>> forecasts = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            LocalDate day = today.plusDays(i);
            double mean = meanCelsius(lat, day);
            Map<String, Object> forecast = new HashMap<>();
            forecast.put("day", day.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.US));
            forecast.put("date", day.atTime(12, 0).toEpochSecond(ZoneOffset.UTC));
            forecast.put("low", temperature(mean - 5, fahrenheit));
            forecast.put("high", temperature(mean + 5, fahrenheit));
            forecast.put("text", TEXTS[kind(lat, lon, day)]);
            forecast.put("code", CODES[kind(lat, lon, day)]);
            forecasts.add(forecast);
        }
        int kind = kind(lat, lon, today);
        String city = String.format(Locale.US, "Place %.2f%s %.2f%s", Math.abs(lat), lat < 0 ? "S" : "N",
                Math.abs(lon), lon < 0 ? "W" : "E");
        return Map.of("location", Map.of("city", city),
                "current_observation", Map.of(
                        "wind", Map.of("speed", Math.floorMod((int) (lat + lon), 30)),
                        "atmosphere", Map.of("humidity", 40 + Math.floorMod((int) (lat * lon), 50),
                                "visibility", 10 + Math.floorMod((int) lon, 10),
                                "pressure", 1013 - (int) Math.abs(lat) / 10, "rising", 0),
                        "astronomy", Map.of(
                                "sunrise", String.format(Locale.US, "6:%02d am", Math.floorMod((int) lon, 60)),
                                "sunset", String.format(Locale.US, "5:%02d pm", Math.floorMod((int) lat, 60))),
                        "condition", Map.of("text", TEXTS[kind], "code", CODES[kind],
                                "temperature", temperature(meanCelsius(lat, today), fahrenheit))),
                "forecasts", forecasts);
    }

    /** Warmer near the equator, and colder in each hemisphere's winter. */
    static double meanCelsius(double lat, LocalDate day) {
        return 28 - 0.4 * Math.abs(lat) - 0.2 * lat * Math.cos(2 * Math.PI * (day.getDayOfYear() - 15) / 365.25);
    }

    static int temperature(double celsius, boolean fahrenheit) {
        return (int) Math.round(fahrenheit ? celsius * 9 / 5 + 32 : celsius);
    }

    static int kind(double lat, double lon, LocalDate day) {
        return Math.floorMod((int) (lat * 7 + lon * 3) + day.getDayOfYear(), TEXTS.length);
    }

    public static void main(String[] args) throws IOException {
        WeatherServer server = new WeatherServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? args[1] : "YOUR_CONSUMER_KEY", args.length > 2 ? args[2] : "YOUR_CONSUMER_SECRET");
        System.out.println("Weather stand-in at " + server.url() + "; run the app with -Dweather.url=" + server.url());
    }
}
