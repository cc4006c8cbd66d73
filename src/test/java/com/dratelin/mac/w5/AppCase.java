package com.dratelin.mac.w5;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sun.net.httpserver.HttpServer;

import forecast.ForecastServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the stand-in forecast server, points the JVM's HTTP proxy settings at it, and opens the
 * app as a user does: the W5 application from the manifest, then HomeActivity.
 */
public abstract class AppCase {

    static ForecastServer server;
    ActivityController<HomeActivity> controller;
    HomeActivity activity;
    Relay relay;

    /**
     * Stands between the app and the stand-in server as a slow or broken network would: it holds
     * its first answer back for delay ms, or, when garbled, answers with a forecast that has no
     * list. Made in a test, it takes the app's requests until the test ends.
     */
    static class Relay {
        final HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final AtomicInteger requests = new AtomicInteger();
        volatile long delay;
        volatile boolean garbled;
        volatile Runnable onRequest = () -> { };

        Relay() throws IOException {
            http.createContext("/", exchange -> {
                onRequest.run();
                String body = "{\"cod\":\"200\"}";
                if (requests.incrementAndGet() == 1) {
                    try {
                        Thread.sleep(delay);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                if (!garbled) {
                    // 127.0.0.1 is not sent through the proxy settings.
                    body = Function.executeGet("http://127.0.0.1:" + server.port() + exchange.getRequestURI().getRawPath()
                            + "?" + exchange.getRequestURI().getRawQuery());
                }
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            });
            http.start();
            System.setProperty("http.proxyPort", String.valueOf(http.getAddress().getPort()));
        }
    }

    @BeforeClass
    public static void startServer() throws IOException {
        server = new ForecastServer();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Detaching the pages also ends a first-launch load that still waits for a location. */
    @After
    public void closeApp() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (relay != null) {
            relay.http.stop(0);
        }
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    HomeActivity open() {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        return activity = controller.get();
    }

    /** Stores row 0 as a load would, so the app opens on that city. */
    static void store(String city, String description) {
        DBHelper dbHelper = new DBHelper(app());
        dbHelper.weatherUpdate(0, city, description, "1.0°C", "0.0°C", "Pressure: 1000.0 mb", "Humidity: % 50.0",
                "NOW", "1", dbHelper.getWritableDatabase());
    }

    static void offline() {
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    View page(int position) {
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + position).getView();
    }

    String text(int position, int id) {
        return ((TextView) page(position).findViewById(id)).getText().toString();
    }

    /** The pager rebuilds its pages on the next layout pass, as on a device's next frame. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets ms go by as on a device: the main thread runs what is posted to it meanwhile. */
    static void pass(long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            idle();
        }
    }

    void click(int id) {
        page(0).findViewById(id).performClick();
        idle();
    }

    /** Types the city in page 0's search box and presses Enter. */
    void search(String city) {
        TextView box = page(0).findViewById(R.id.selectCity);
        box.setText(city);
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();
    }

    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.text)).getText().toString();
    }
}
