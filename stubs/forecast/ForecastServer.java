/*
 * STAND-IN for the 5-day forecast web service the app calls
 * (http://api.openweathermap.org/data/2.5/forecast?q=CITY&units=metric&appid=KEY), which can't be
 * reached here. It is not that service and knows nothing of its data: it finds the place in a
 * small table of its own and computes every three-hour entry from the place's latitude and
 * longitude and the entry's time. The app's URL stays as it is; the JVM settings http.proxyHost
 * and http.proxyPort send it here, so the request line comes in proxy form.
 */
package forecast;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ForecastServer {

    /** name, country code, latitude, longitude. */
    private static final Object[][] PLACES = {
            {"London", "GB", 51.51, -0.13}, {"Berlin", "DE", 52.52, 13.40}, {"Oslo", "NO", 59.91, 10.75},
            {"Istanbul", "TR", 41.01, 28.98}, {"Ankara", "TR", 39.93, 32.86}, {"Tokyo", "JP", 35.68, 139.69},
            {"Glasgow", "GB", 55.86, -4.25}, {"Paris", "FR", 48.86, 2.35}, {"Moscow", "RU", 55.76, 37.62},
            {"Kiev", "UA", 50.45, 30.52}, {"Prague", "CZ", 50.08, 14.44}, {"Rome", "IT", 41.90, 12.50},
            {"Vienna", "AT", 48.21, 16.37}, {"Madrid", "ES", 40.42, -3.70}, {"Budapest", "HU", 47.50, 19.04},
            {"Athens", "GR", 37.98, 23.73}, {"Dublin", "IE", 53.35, -6.26}, {"Munich", "DE", 48.14, 11.58},
            {"Hamburg", "DE", 53.55, 9.99}, {"Helsinki", "FI", 60.17, 24.94}, {"Warsaw", "PL", 52.23, 21.01},
            {"Edinburgh", "GB", 55.95, -3.19}, {"Krakow", "PL", 50.06, 19.94}, {"Porto", "PT", 41.15, -8.61},
            {"Sofia", "BG", 42.70, 23.32}, {"Saint Petersburg", "RU", 59.93, 30.36}, {"Lyon", "FR", 45.76, 4.84},
            {"Frankfurt", "DE", 50.11, 8.68}, {"New York", "US", 40.71, -74.01}, {"San Francisco", "US", 37.77, -122.42},
            {"Los Angeles", "US", 34.05, -118.24}, {"Denver", "US", 39.74, -104.99}, {"Vancouver", "CA", 49.28, -123.12},
            {"Miami", "US", 25.76, -80.19}, {"Atlanta", "US", 33.75, -84.39}, {"Dallas", "US", 32.78, -96.80},
            {"Nashville", "US", 36.16, -86.78}, {"Newcastle", "GB", 54.98, -1.62}, {"Southampton", "GB", 50.90, -1.40},
            {"Cape Town", "ZA", -33.92, 18.42}, {"Bournemouth", "GB", 50.72, -1.88}, {"Sao Paulo", "BR", -23.55, -46.63},
            {"Rio de Janeiro", "BR", -22.91, -43.17}, {"Lima", "PE", -12.05, -77.04}, {"Buenos Aires", "AR", -34.60, -58.38},
            {"Shanghai", "CN", 31.23, 121.47}, {"Beijing", "CN", 39.90, 116.41}, {"Guangzhou", "CN", 23.13, 113.26},
            {"Abu Dhabi", "AE", 24.45, 54.38}, {"Taipei", "TW", 25.03, 121.57}, {"Busan", "KR", 35.18, 129.08},
            {"Hamamatsu", "JP", 34.71, 137.73}, {"Baotou", "CN", 40.66, 109.84}, {"Makati", "PH", 14.55, 121.02},
            {"Tianjin", "CN", 39.34, 117.36}, {"Dubai", "AE", 25.20, 55.27}, {"Osaka", "JP", 34.69, 135.50},
            {"Hong Kong", "HK", 22.32, 114.17}, {"Singapore", "SG", 1.35, 103.82}, {"Seoul", "KR", 37.57, 126.98},
            {"Poznan", "PL", 52.41, 16.93}, {"Bursa", "TR", 40.19, 29.06}, {"Izmir", "TR", 38.42, 27.14},
            {"Delhi", "IN", 28.70, 77.10}, {"Mumbai", "IN", 19.08, 72.88}, {"Mexico City", "MX", 19.43, -99.13},
            {"Cairo", "EG", 30.04, 31.24}, {"Newark", "US", 40.74, -74.17}, {"New Jersey", "US", 40.06, -74.41},
            {"Dhaka", "BD", 23.81, 90.41}, {"Karachi", "PK", 24.86, 67.00}, {"Chongqing", "CN", 29.56, 106.55},
            {"Lagos", "NG", 6.52, 3.38}, {"Manila", "PH", 14.60, 120.98}, {"Kinshasa", "CD", -4.44, 15.27},
            {"Jakarta", "ID", -6.21, 106.85}, {"Bangalore", "IN", 12.97, 77.59}, {"Gdansk", "PL", 54.35, 18.65},
            {"Katowice", "PL", 50.26, 19.02}, {"Lodz", "PL", 51.76, 19.46}, {"Lublin", "PL", 51.25, 22.57},
            {"Torun", "PL", 53.01, 18.60}, {"Trondheim", "NO", 63.43, 10.40}, {"Bergen", "NO", 60.39, 5.32},
            {"Tromso", "NO", 69.65, 18.96}, {"Stavanger", "NO", 58.97, 5.73}, {"Alesund", "NO", 62.47, 6.15},
            {"Kristiansand", "NO", 58.15, 7.99}, {"Lillehammer", "NO", 61.12, 10.47}, {"Drammen", "NO", 59.74, 10.20},
            {"Asker", "NO", 59.83, 10.43}, {"Haugesund", "NO", 59.41, 5.27}, {"Arendal", "NO", 58.46, 8.77},
            {"Fredrikstad", "NO", 59.22, 10.93}, {"Sandnes", "NO", 58.85, 5.74}, {"Andalsnes", "NO", 62.57, 7.69},
            {"Molde", "NO", 62.74, 7.16}, {"Grimstad", "NO", 58.34, 8.59}, {"Kongsberg", "NO", 59.67, 9.65},
            {"Flekkefjord", "NO", 58.30, 6.66}, {"Tonsberg", "NO", 59.27, 10.41}, {"Skien", "NO", 59.21, 9.61},
            {"Lisbon", "PT", 38.72, -9.14}, {"Amsterdam", "NL", 52.37, 4.90}, {"Stockholm", "SE", 59.33, 18.07},
            {"Sydney", "AU", -33.87, 151.21}, {"Nairobi", "KE", -1.29, 36.82}, {"Reykjavik", "IS", 64.15, -21.94},
    };

    private final HttpServer server;

    /** Starts on a free port of this machine. */
    public ForecastServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/data/2.5/forecast", this::answer);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        int status;
        String body;
        String q = query.containsKey("q") ? query.get("q").trim() : "";
        Object[] place = find(q);
        // Any non-empty appid passes in this stub, while the real service also answers 401 for a
        // key it does not recognise.
        if (query.get("appid") == null || query.get("appid").isEmpty()) {
            status = 401;
            body = "{\"cod\":401,\"message\":\"Invalid API key.\"}";
        } else if (q.isEmpty()) {
            status = 400;
            body = "{\"cod\":\"400\",\"message\":\"Nothing to geocode\"}";
        } else if (place == null) {
            status = 404;
            body = "{\"cod\":\"404\",\"message\":\"city not found\"}";
        } else {
            status = 200;
            // The units parameter is ignored, so the values are always on a Celsius scale, unlike
            // the real service, which gives Kelvin when units is absent.
            body = forecast(place, System.currentTimeMillis() / 1000);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** q is "name", "name,CC" or "name,state,CC"; the state is not checked. */
    static Object[] find(String q) {
        String[] parts = q.split(",");
        String name = parts[0].trim();
        String country = parts.length > 1 ? parts[parts.length - 1].trim() : "";
        for (Object[] place : PLACES) {
            if (((String) place[0]).equalsIgnoreCase(name)
                    && (country.isEmpty() || ((String) place[1]).equalsIgnoreCase(country))) {
                return place;
            }
        }
        return null;
    }

    /** 40 entries, three hours apart, from the next three-hour UTC boundary after now. */
    static String forecast(Object[] place, long now) {
        double lat = (Double) place[2], lon = (Double) place[3];
        StringBuilder list = new StringBuilder();
        long first = (now / 10800 + 1) * 10800;
        // Always 40 entries in this stub; a cnt parameter, which the real service uses to limit
        // the count, has no effect here.
        for (int i = 0; i < 40; i++) {
            long dt = first + i * 10800L;
            double day = dt / 86400.0;
            // Sky cover from 0 to 1, drifting over the days and differing from place to place.
            double cloud = 0.5 + 0.5 * Math.sin(day * 1.3 + lat * 0.7 + lon * 0.3) * Math.cos(day * 0.45 + lon * 0.11);
            int dayOfYear = Instant.ofEpochSecond(dt).atZone(ZoneOffset.UTC).getDayOfYear();
            double season = Math.cos(2 * Math.PI * (dayOfYear - 200) / 365.0) * Math.signum(lat);
            double localHour = ((dt % 86400) / 3600.0 + lon / 15 + 24) % 24;
            double temp = 27 - 0.3 * Math.abs(lat) + 0.15 * Math.abs(lat) * season
                    + 4 * (1 - 0.6 * cloud) * Math.cos(2 * Math.PI * (localHour - 15) / 24);
            double spread = 0.5 + 1.5 * (1 - cloud);
            // Each weather item carries only a description, where the real service also gives id,
            // main and icon, and each entry here lacks the wind and clouds objects the real one
            // sends.
            list.append(i == 0 ? "" : ",").append(String.format(Locale.US,
                    "{\"dt\":%d,\"main\":{\"temp\":%.2f,\"temp_min\":%.2f,\"temp_max\":%.2f,\"pressure\":%.1f,\"humidity\":%d},"
                            + "\"weather\":[{\"description\":\"%s\"}],\"dt_txt\":\"%s\"}",
                    dt, temp, temp - spread, temp + spread, 1030 - 30 * cloud, Math.round(40 + 55 * cloud),
                    sky(cloud, temp), Instant.ofEpochSecond(dt).toString().replace('T', ' ').replace("Z", "")));
        }
        // The city object holds only name and country, without the coord and id fields the real
        // service includes.
        return "{\"cod\":\"200\",\"message\":0,\"cnt\":40,\"list\":[" + list
                + "],\"city\":{\"name\":\"" + place[0] + "\",\"country\":\"" + place[1] + "\"}}";
    }

    static String sky(double cloud, double temp) {
        if (cloud < 0.2) return "clear sky";
        if (cloud < 0.4) return "few clouds";
        if (cloud < 0.55) return "scattered clouds";
        if (cloud < 0.7) return "broken clouds";
        if (cloud < 0.8) return "overcast clouds";
        if (cloud < 0.9) return temp < 1 ? "light snow" : "light rain";
        return temp < 1 ? "snow" : "moderate rain";
    }
}
