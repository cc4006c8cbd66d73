/*
 * Checks forecast loading end to end against the local server: a search fills page 0 and the
 * following pages, unknown cities and lost networks raise toasts, and Relay shows a slow or
 * malformed answer being cut off or falling back to row 0. Other tests call
 * DownloadWeather.doInBackground directly to check how it lays out the twenty weather rows, and
 * call HomeActivity and DBHelper helpers on their own.
 */
package com.dratelin.mac.w5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ForecastTest extends AppCase {

    /** The stand-in's answer for a city, fetched the way the app fetches it. */
    static JSONArray forecastOf(String city) throws Exception {
        // Goes through the proxy settings AppCase made, so it reaches the same local server the
        // app does and the screen can be compared with the JSON.
        return new JSONObject(Function.executeGet("http://api.openweathermap.org/data/2.5/forecast?q=" + city
                + "&units=metric&appid=YOUR_OPEN_WEATHER_MAP_API_KEY")).getJSONArray("list");
    }

    @Test
    public void enterShowsTheCityItsSlotsAndItsNextDays() throws Exception {
        store("Bergen, NO", "CLEAR SKY");
        open();
        // A lowercase name comes back in the answer's own spelling, with its country code.
        search("paris");
        JSONObject now = forecastOf("Paris").getJSONObject(0);
        assertEquals("Paris, FR", text(0, R.id.city_field));
        // Page 0 shows list entry 0 under NOW: the description upper-cased and pressure and
        // humidity printed as Java doubles, so 1013 reads 1013.0.
        assertEquals("NOW", text(0, R.id.updated_field));
        assertEquals(now.getJSONArray("weather").getJSONObject(0).getString("description").toUpperCase(),
                text(0, R.id.details_field));
        assertTrue(text(0, R.id.current_temperature_field).matches("-?\\d+\\.\\d°C"));
        assertEquals("Pressure: " + now.getJSONObject("main").getDouble("pressure") + " mb", text(0, R.id.pressure_field));
        assertEquals("Humidity: % " + now.getJSONObject("main").getDouble("humidity"), text(0, R.id.humidity_field));
        for (int slot : new int[]{R.id.text9am, R.id.text3pm, R.id.text9pm}) {
            assertFalse(text(0, slot).isEmpty());
        }
        assertEquals("TOMORROW", text(1, R.id.updated_field));
        assertTrue(text(1, R.id.text9amtemp).endsWith("°C"));

        search("new york");
        assertEquals("New York, US", text(0, R.id.city_field));
        search("paris,fr");
        assertEquals("Paris, FR", text(0, R.id.city_field));

        DBHelper dbHelper = new DBHelper(activity);
        // A found city missing from the suggestion table is added in the City, CC form shown on
        // screen.
        assertFalse(dbHelper.getSearched().contains("Lisbon, PT"));
        search("Lisbon");
        assertEquals("Lisbon, PT", text(0, R.id.city_field));
        assertTrue(dbHelper.getSearched().contains("Lisbon, PT"));
    }

    @Test
    public void unknownCityAndNoNetworkSaySo() {
        store("Bergen, NO", "CLEAR SKY");
        open();
        search("oslo");
        search("Atlantis");
        assertEquals("Please Check City Name", toast());
        offline();
        search("oslo");
        assertEquals("Network Unavailable.", toast());
    }

    @Test
    public void aSlowAnswerEndsTheWaitInTimeAndSaysSo() throws Exception {
        store("Bergen, NO", "CLEAR SKY");
        open();
        relay = new Relay();
        // Only the relay's first answer is held, for 7 s, longer than the search may block.
        relay.delay = 7000;
        long start = System.currentTimeMillis();
        search("Athens");
        // Android reports an app that leaves a key press unanswered for 5 s as not responding.
        assertTrue(System.currentTimeMillis() - start < 5000);
        assertEquals("Network takes too long to respond.", toast());
        // Ending the wait leaves page 0 as it was, still on Bergen.
        assertEquals("Bergen, NO", text(0, R.id.city_field));
        // Runs past the 7 s so the held answer finishes before closeApp stops the relay.
        pass(4000);
    }

    @Test
    public void anAnswerThatIsNotAForecastFallsBackToTheStoredCityOnce() throws Exception {
        store("Bergen, NO", "CLEAR SKY");
        open();
        relay = new Relay();
        // Every answer is {"cod":"200"} with no list, and no delay is set, so nothing is held.
        relay.garbled = true;
        activity.taskLoadUp("Athens");
        pass(7500);
        // "Athens", then "Bergen, NO" from row 0, which fails the same way and ends it.
        assertEquals(2, relay.requests.get());

        // The next request switches the network off as it arrives, so the app's later connectivity
        // check fails and it toasts No internet.
        relay.onRequest = AppCase::offline;
        activity.taskLoadUp("Athens");
        for (int i = 0; i < 50 && toast() == null; i++) {
            pass(100);
        }
        assertEquals("No internet.", toast());
        pass(3500);
    }

    @Test
    public void refreshReloadsTheStoredCityAndASlotTapShowsThatSlot() {
        store("Oslo, NO", "CLEAR SKY");
        open();
        search("oslo");
        // Only a stale Bergen is stored now, while page 0 still shows Oslo.
        DBHelper dbHelper = new DBHelper(activity);
        dbHelper.delete();
        store("Bergen, NO", "STALE");
        // Refresh loads the city read from row 0, Bergen, not the one on screen, and replaces the
        // STALE description with a fetched one.
        click(R.id.refreshB);
        assertEquals("Bergen, NO", text(0, R.id.city_field));
        assertFalse(text(0, R.id.details_field).equals("STALE"));
        assertFalse(text(0, R.id.text3pm).isEmpty());

        // Row 6 is the 3 PM slot; its [1] description, [2] temperature and [6] time label are read
        // before the tap.
        String[] slot = dbHelper.getWeather(dbHelper.getReadableDatabase(), 6);
        click(R.id.img3pm);
        assertEquals(slot[1], text(0, R.id.details_field));
        assertEquals(slot[2], text(0, R.id.current_temperature_field));
        assertEquals(slot[6], text(0, R.id.updated_field));
    }

    @Test
    public void downloadLaysOutTwentySlotsAndMarksThemOnAFailedCity() throws Exception {
        // The app and the format below both use the default zone, so UTC makes them agree; finally
        // restores it for other tests.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            store("Oslo, NO", "CLEAR SKY");
            open();
            // Runs the download on the test thread, skipping the AsyncTask; the result is non-null
            // on success.
            assertNotNull(activity.new DownloadWeather().doInBackground("Oslo"));
            DBHelper dbHelper = new DBHelper(activity);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // Rows 0 to 4 hold one day each: NOW, TOMORROW, then a three-letter month, two-digit
            // day, four-digit year and a trailing space.
            assertEquals("NOW", dbHelper.getWeather(db, 0)[6]);
            assertEquals("TOMORROW", dbHelper.getWeather(db, 1)[6]);
            for (int day = 2; day <= 4; day++) {
                assertTrue(dbHelper.getWeather(db, day)[6].matches("[A-Z][a-z]{2} \\d\\d, \\d{4} "));
            }
            // Rows 5-7 are the list's entries 1, 2 and 4.
            JSONArray list = forecastOf("Oslo");
            // dt is in seconds, so ×1000 gives milliseconds, shown in 12-hour form with AM or PM.
            SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss aa");
            int[] entries = {1, 2, 4};
            for (int i = 0; i < 3; i++) {
                assertEquals(format.format(new Date(list.getJSONObject(entries[i]).getLong("dt") * 1000)),
                        dbHelper.getWeather(db, 5 + i)[6]);
            }
            String[] times = {"9:00:00 AM", "3:00:00 PM", "9:00:00 PM"};
            // Rows 8 to 19 are four days of three slots; (row − 8) % 3 picks the time, so row 10
            // is 9 PM and row 11 is 9 AM again.
            for (int row = 8; row < 20; row++) {
                String[] data = dbHelper.getWeather(db, row);
                assertTrue(data[6], data[6].endsWith(times[(row - 8) % 3]));
                assertEquals("Oslo, NO", data[0]);
                assertEquals("1", data[7]);
            }

            // A failed city returns cityerror and marks all twenty rows error, keeping Oslo as
            // their city.
            assertEquals("cityerror", activity.new DownloadWeather().doInBackground("Atlantis"));
            for (int row = 0; row < 20; row++) {
                String[] data = dbHelper.getWeather(db, row);
                assertEquals("error", data[7]);
                assertEquals("Oslo, NO", data[0]);
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void changeDateFormatto12NamesEveryHourInTwelveHourForm() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).get();
        // Hour 00 becomes 12 AM, 12 becomes 12 PM, and 15 becomes 03 PM with its leading zero
        // kept.
        assertEquals("Dec 17, 2026 12:00:00 AM", home.changeDateFormatto12("Dec 17, 2026 00:00:00"));
        assertEquals("Dec 17, 2026 09:00:00 AM", home.changeDateFormatto12("Dec 17, 2026 09:00:00"));
        assertEquals("Dec 17, 2026 12:00:00 PM", home.changeDateFormatto12("Dec 17, 2026 12:00:00"));
        assertEquals("Dec 17, 2026 03:00:00 PM", home.changeDateFormatto12("Dec 17, 2026 15:00:00"));
        assertEquals("Dec 17, 2026 11:00:00 PM", home.changeDateFormatto12("Dec 17, 2026 23:00:00"));
    }

    @Test
    public void searchedKeepsOneRowPerExactTextAndWeatherReadsTheLastRow() {
        DBHelper dbHelper = new DBHelper(app());
        // Oslo, NO is already seeded and adds nothing; the seeded Delhi is spelt Delhi , IN, so
        // the exact text Delhi, IN is new and 102 + 1 = 103.
        dbHelper.insertSearched("Oslo, NO");
        dbHelper.insertSearched("Delhi, IN");
        assertEquals(103, dbHelper.getSearched().size());
        assertTrue(dbHelper.getSearched().contains("Delhi , IN"));

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        assertNull(dbHelper.getWeather(db, 3));
        // Both writes are kept; getWeather returns the later one, with SNOW and status error.
        dbHelper.weatherUpdate(3, "Oslo, NO", "RAIN", "2.0°C", "1.0°C", "p", "h", "Dec 18, 2026 ", "1", db);
        dbHelper.weatherUpdate(3, "Oslo, NO", "SNOW", "0.5°C", "0.0°C", "p", "h", "Dec 18, 2026 ", "error", db);
        String[] data = dbHelper.getWeather(db, 3);
        assertEquals("SNOW", data[1]);
        assertEquals("0.5°C", data[2]);
        assertEquals("error", data[7]);
        assertEquals("error", data[8]);
        // No row 0 yet: the refresh button falls back to London.
        assertEquals("London, GB", dbHelper.getCity(db));
    }
}
