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
import net.oauth.OAuthMessage;
import net.oauth.SimpleOAuthValidator;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.TextStyle;
import java.util.ArrayList;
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
        int status = 401;
        String body;
        try {
            OAuthMessage message = new OAuthMessage("GET", url,
                    OAuthMessage.decodeAuthorization(exchange.getRequestHeaders().getFirst("Authorization")));
            validator.validateMessage(message, accessor);
            status = 400;
            Map<String, String> query = OAuth.newMap(OAuth.decodeForm(exchange.getRequestURI().getRawQuery()));
            body = new Gson().toJson(weather(Double.parseDouble(query.get("lat")),
                    Double.parseDouble(query.get("lon")), query.get("u")));
            status = 200;
        } catch (Exception e) {
            body = e.toString();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /** The weather at a place today and for ten days, in Celsius ("c") or Fahrenheit ("f"). */
    public static Map<String, Object> weather(double lat, double lon, String unit) {
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        List<Map<String, Object>> forecasts = new ArrayList<>();
        for (LocalDate day = today; forecasts.size() < 10; day = day.plusDays(1)) {
            double mean = meanCelsius(lat, day);
            forecasts.add(Map.of("day", day.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.US),
                    "date", day.atTime(12, 0).toEpochSecond(ZoneOffset.UTC),
                    "low", temperature(mean - 5, unit), "high", temperature(mean + 5, unit),
                    "text", TEXTS[kind(lat, lon, day)], "code", CODES[kind(lat, lon, day)]));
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
                                "temperature", temperature(meanCelsius(lat, today), unit))),
                "forecasts", forecasts);
    }

    static double meanCelsius(double lat, LocalDate day) {
        return 28 - 0.4 * Math.abs(lat) - 0.2 * lat * Math.cos(2 * Math.PI * (day.getDayOfYear() - 15) / 365.25);
    }

    static int temperature(double celsius, String unit) {
        return (int) Math.round("f".equals(unit) ? celsius * 9 / 5 + 32 : celsius);
    }

    static int kind(double lat, double lon, LocalDate day) {
        return Math.floorMod((int) (lat * 7 + lon * 3) + day.getDayOfYear(), TEXTS.length);
    }

    public static void main(String[] args) throws IOException {
        WeatherServer server = new WeatherServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                "YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET");
        System.out.println("Weather stand-in at " + server.url());
    }
}
