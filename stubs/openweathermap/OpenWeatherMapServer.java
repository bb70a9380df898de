/*
 * Serves canned current weather on loopback: each GET picks the added position nearest by squared
 * degree difference and answers its condition id and temperature, converted by the units
 * parameter.
 */
package openweathermap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for OpenWeatherMap's current-weather service (a server on the Internet, not reachable
 * here): a small HTTP server on 127.0.0.1 that a run or a test starts with the weather of some
 * positions. GET /data/2.5/weather?lat=..&lon=..&appid=..[&units=metric|imperial] answers the
 * weather of the nearest position (temperature in Kelvin, Celsius or Fahrenheit, condition id);
 * a request without an API key is refused (401), as the real service does.
 */
public class OpenWeatherMapServer implements Closeable {

    private static final class Position {
        final double mLat;
        final double mLon;
        final double mCelsius;
        final int mConditionId;

        Position(double lat, double lon, double celsius, int conditionId) {
            mLat = lat;
            mLon = lon;
            mCelsius = celsius;
            mConditionId = conditionId;
        }
    }

    private final HttpServer mServer;
    private final List<Position> mPositions = new ArrayList<>();
    private int mRequests = 0;

    public OpenWeatherMapServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/data/2.5/weather", this::answer);
        mServer.start();
    }

    /** The weather at a position: temperature in degrees Celsius, OpenWeatherMap condition id. */
    public synchronized void addPosition(double lat, double lon, double celsius, int conditionId) {
        mPositions.add(new Position(lat, lon, celsius, conditionId));
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /** How many weather requests were answered, refused ones included. */
    public synchronized int getRequestCount() {
        return mRequests;
    }

    @Override
    public void close() {
        mServer.stop(0);
    }

    private synchronized void answer(HttpExchange exchange) throws IOException {
        mRequests++;
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        // Any non-empty appid is accepted here, unlike the real service, which answers 401 for a
        // key it does not know.
        if (query.getOrDefault("appid", "").isEmpty()) {
            send(exchange, 401, "{\"cod\":401,\"message\":\"Invalid API key.\"}");
            return;
        }
        double lat;
        double lon;
        try {
            // No range check is made in this stub, so a latitude of 95 is accepted, while the real
            // service answers 400.
            lat = Double.parseDouble(query.get("lat"));
            lon = Double.parseDouble(query.get("lon"));
        } catch (NullPointerException | NumberFormatException e) {
            send(exchange, 400, "{\"cod\":\"400\",\"message\":\"Nothing to geocode\"}");
            return;
        }
        Position nearest = null;
        for (Position position : mPositions) {
            if (nearest == null || distance(position, lat, lon) < distance(nearest, lat, lon)) {
                nearest = position;
            }
        }
        if (nearest == null) {
            send(exchange, 404, "{\"cod\":\"404\",\"message\":\"city not found\"}");
            return;
        }
        String units = query.getOrDefault("units", "standard");
        double temp = "metric".equals(units) ? nearest.mCelsius
                : "imperial".equals(units) ? nearest.mCelsius * 9 / 5 + 32 : nearest.mCelsius + 273.15;
        // Only coord, the condition id and main.temp are sent; real responses also carry fields
        // such as name, wind and clouds.
        send(exchange, 200, String.format(Locale.US,
                "{\"coord\":{\"lon\":%.4f,\"lat\":%.4f},\"weather\":[{\"id\":%d}],\"main\":{\"temp\":%.2f},\"cod\":200}",
                nearest.mLon, nearest.mLat, nearest.mConditionId, temp));
    }

    private static double distance(Position position, double lat, double lon) {
        return (position.mLat - lat) * (position.mLat - lat) + (position.mLon - lon) * (position.mLon - lon);
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
