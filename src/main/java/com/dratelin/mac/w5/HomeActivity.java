/*
 * Sets up a swipeable page view over weather stored through DBHelper, keeps the shared
 * currentLocation field filled by two listeners (one GPS, one network), and starts or stops
 * W5Service from the "notification" and "sync" settings in onCreate, onResume and onPause.
 * taskLoadUp checks the network and runs DownloadWeather, which fetches the forecast list for a
 * city query, reduces it to at most 20 rows and rewrites the weather table. refresh blocks until a
 * fix is known, and the cityBy methods turn that fix into a query string. onPause and refresh
 * clear the location manager and listeners, and onResume or isLocationEnabled rebuild them;
 * updateLocation dereferences all three, so it must run only after a rebuild.
 */
package com.dratelin.mac.w5;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends FragmentActivity    {
    // Visual things
    ViewPager viewPager;
    /**
     * setAdapter installs a fresh adapter in the pager without assigning it here, so after that
     * call this field may not be the pager's current adapter.
     */
    SwipeAdapter swipeAdapter;

    /**
     * Both handles come from the same helper: dbRead is passed to getWeather and getCity, dbWrite
     * to weatherUpdate.
     */
    SQLiteDatabase dbRead;
    SQLiteDatabase dbWrite;
    DBHelper dbHelper;
    /**
     * Names the private preferences file "prefID"; onCreate reads the city from its key "prefIDs".
     */
    SharedPreferences cityPrefs;

    /**
     * Written by each listener's onLocationChanged and by refresh, on whatever thread runs them,
     * and returned by refresh.
     */
    Location currentLocation;
    /**
     * Set to null by onPause and by a successful refresh. updateLocation and updateLocation2 call
     * it without a null check, so isLocationEnabled or onResume must rebuild it first.
     */
    LocationManager locationManager;
    /**
     * Used only inside getBestLastKnownLocation, which sets it at the start and clears it at the
     * end.
     */
    LocationManager mLocationManager;

    /**
     * locationListener1 is registered for the GPS provider and locationListener2 for the network
     * provider. Each one only stores the latest fix in currentLocation.
     */
    LocationListener locationListener1;
    LocationListener locationListener2;

    /**
     * onCreate replaces this text with the stored city, or with "" when none is stored, so it
     * lasts only until then.
     */
    String city = "Finding Location..";
    String OPEN_WEATHER_MAP_API;

    public HomeActivity() {
        // Appended as the appid parameter of every forecast request built in DownloadWeather.
        this.OPEN_WEATHER_MAP_API = "YOUR_OPEN_WEATHER_MAP_API_KEY";
    }

    @Override
    protected void onCreate(Bundle bundle){
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        // startService replaces this array with row 0 of the weather table, so these 15 slots last
        // only until the first service start.
        this.data = new String[15];

        viewPager = findViewById(R.id.view_pager);

        swipeAdapter = new SwipeAdapter(getSupportFragmentManager());
        viewPager.setAdapter(swipeAdapter);

        dbHelper = new DBHelper(this);
        dbRead = dbHelper.getReadableDatabase();
        // Both calls go through the same DBHelper; reads and writes are kept on separate handles
        // for the rest of the activity.
        dbWrite = dbHelper.getWritableDatabase();

        cityPrefs = this.getSharedPreferences("prefID", Context.MODE_PRIVATE);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // The two listeners are identical; keeping one per provider lets onPause and refresh
        // unregister each by reference.
        locationListener2 = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                currentLocation = location;
            }
            public void onStatusChanged(String provider, int status, Bundle extras) {}
            public void onProviderEnabled(String provider) {}
            public void onProviderDisabled(String provider) {}
        };
        locationListener1 = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                currentLocation = location;
            }
            public void onStatusChanged(String provider, int status, Bundle extras) {}
            public void onProviderEnabled(String provider) {}
            public void onProviderDisabled(String provider) {}
        };

        // Request code 10 is matched in onRequestPermissionsResult. The request is asynchronous,
        // so updateLocation2 on the next line sees only permissions already granted; on a first
        // launch its check fails and no listener is registered.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 10);
        // Registers both listeners and then sleeps 100 ms on the main thread.
        updateLocation2();

        cityPrefs = this.getSharedPreferences("prefID", Context.MODE_PRIVATE);
        // An empty string is returned when no city has been stored yet.
        city = cityPrefs.getString("prefIDs","");

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The list preference stores hours as a string, so it is parsed here. A non-numeric value
        // throws NumberFormatException out of onCreate. For "3" the alarm interval becomes 3 *
        // 3600000 = 10,800,000 ms; the default "0" gives an interval of 0.
        int sync = Integer.parseInt(""+sharedPrefs.getString("sync", "0"));
        Boolean notification = sharedPrefs.getBoolean("notification", true);
        // Notifications default to on. The same start-or-stop choice is repeated in onResume and
        // onPause, so the latest setting takes effect each time the activity comes or goes.
        if (notification) {
            startService(sync);
        } else {
            stopService();
        }

    }

    @Override
    public void onResume(){
        // onPause cleared the manager and both listeners; only objects are rebuilt here, nothing
        // is registered, so location updates resume only when updateLocation or updateLocation2
        // runs again.
        super.onResume();
        if (locationManager == null) {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        }
        if (locationListener1 == null) {
            locationListener1 = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    currentLocation = location;
                }
                public void onStatusChanged(String provider, int status, Bundle extras) {}
                public void onProviderEnabled(String provider) {}
                public void onProviderDisabled(String provider) {}
            };
        }
        if (locationListener2 == null) {
            locationListener2 = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    currentLocation = location;
                }
                public void onStatusChanged(String provider, int status, Bundle extras) {}
                public void onProviderEnabled(String provider) {}
                public void onProviderDisabled(String provider) {}
            };
        }

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        int sync = Integer.parseInt(""+sharedPrefs.getString("sync", "0"));
        Boolean notification = sharedPrefs.getBoolean("notification", true);
        try {
            // Sleeps 400 ms on the main thread before re-arming or stopping the service.
            Thread.sleep(400);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (notification) {
            startService(sync);
        } else {
            stopService();
        }
    }

    @Override
    protected void onPause() {
        // After a 3 s sleep on the main thread the service choice is applied once more. Then both
        // listeners are unregistered, and only after that cleared, because removeUpdates needs the
        // same objects that were registered.
        super.onPause();
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        int sync = Integer.parseInt(""+sharedPrefs.getString("sync", "0"));
        Boolean notification = sharedPrefs.getBoolean("notification", true);
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (notification) {
            startService(sync);
        } else {
            stopService();
        }
        if(locationManager!=null){
            locationManager.removeUpdates(locationListener1);
            locationManager.removeUpdates(locationListener2);
            locationManager=null;
        }
        if(locationListener1!=null){
            locationListener1=null;
        }
        if(locationListener2!=null){
            locationListener2=null;
        }
    }

    /**
     * Loads row 0 of the weather table, passes it as the "input" extra, starts W5Service at once
     * and arms a repeating RTC_WAKEUP alarm that restarts it every hour * 3600000 ms. This is int
     * arithmetic, so it stays exact up to 596 hours; 597 and above overflow. A
     * NullPointerException or IllegalStateException from any step ends the method quietly, with no
     * alarm set if it comes before setRepeating.
     */
    public void startService(int hour) {
        try {
            this.data = new String[15];
            DateFormat sdf = new SimpleDateFormat("HH:MM", Locale.US);
            String now = sdf.format(new Date());

            // The current time is the first trigger, so the first alarm is due immediately.
            Calendar calendar = Calendar.getInstance();

            data[3] = now;
            // Replaces the array just built, so the extra carries the stored row as getWeather
            // returns it.
            data = dbHelper.getWeather(dbRead, 0);

            Intent i = new Intent(HomeActivity.this, W5Service.class);
            i.putExtra("input", data);
            // Request code 0 and FLAG_CANCEL_CURRENT cancel any earlier pending intent for this
            // service intent, so the new one carries the fresh extras.
            PendingIntent pend = PendingIntent.getService(HomeActivity.this, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);

            // Calls Context.startService(Intent), not this method's int overload.
            startService(i);
            ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), hour * 3600000, pend);
        } catch (NullPointerException ex) {
            return;
        } catch (IllegalStateException ex) {
            return;
        }
    }

    /**
     * Stops the running service only; the repeating alarm set in startService is not cancelled
     * here and can start the service again. An IllegalStateException from the platform is
     * swallowed.
     */
    public void stopService() {
        try {
            stopService(new Intent(HomeActivity.this, W5Service.class));
        } catch (IllegalStateException ex) {
            return;
        }
    }
    /**
     * Written by startService on the UI thread. DownloadWeather keeps its rows in its own arrays.
     */
    public String[] data;

    /**
     * taskLoadUp from the main thread, where its toast may show, for callers on a worker thread.
     */
    void taskLoadUpOnUiThread(final String query) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                taskLoadUp(query);
            }
        });
    }

    /**
     * Must run on the main thread, since AsyncTask.execute and the toast require it;
     * taskLoadUpOnUiThread exists for callers on other threads. When Function.isNetworkAvailable
     * says no, no task starts and a long toast reading "No internet." appears near the top of the
     * screen.
     */
    public void taskLoadUp(String query) {
        if (Function.isNetworkAvailable(this)) {
            DownloadWeather task = new DownloadWeather();
            // An AsyncTask can run only once, so every call builds a new task with the query as
            // its only argument.
            task.execute(new String[]{query});
        } else {
            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.toast2, findViewById(R.id.toast_layout_root));
            ImageView image = layout.findViewById(R.id.image);
            image.setImageResource(R.drawable.introthunder);
            TextView text = layout.findViewById(R.id.text);
            text.setText("No internet.");
            Toast toast = new Toast(this);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(layout);
            // Centred horizontally, 100 pixels below the top edge.
            toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 100);
            toast.show();
        }
    }

    /**
     * Fetches the forecast on a background thread and writes the reduced rows straight into the
     * database; onPostExecute does nothing with the result.
     */
    public class DownloadWeather extends AsyncTask<String, Void, String> {
        public String[] data1 = new String[7];

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {

            // Queries containing this escaped upper-case name are replaced by the ASCII form
            // "sisli" before encoding.
            if(args[0].contains("\u015eI\u015eLI")){
                args[0] = "sisli";
            }

            Log.d("json2", "===1");
            // The query is URI-encoded, and units=metric returns temperatures in degrees Celsius.
            // A null response skips all parsing, and the null is returned as is.
            String response = Function.executeGet("http://api.openweathermap.org/data/2.5/forecast?q=" + Uri.encode(args[0]) + "&units=metric&appid=" + OPEN_WEATHER_MAP_API);
            if (response != null) {
                JSONObject json = null;
                try {
                    json = new JSONObject(response);
                    Log.d("provisions", json + " ");
                    DateFormat df = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss aa");
                    // getString turns a numeric cod into text. On any other code, rows 0 to 19 are
                    // read back, column 7 is set to "error" and each row is written back, so the
                    // old values remain but carry the error mark.
                    if (!json.getString("cod").contains("200")) {
                        for(int i=0;i<20;i++){
                            String[] data = dbHelper.getWeather(dbRead,i);
                            data[7] = "error";
                            dbHelper.weatherUpdate(i,
                                    data[0],
                                    data[1],
                                    data[2],
                                    data[3],
                                    data[4],
                                    data[5],
                                    data[6],
                                    data[7],
                                    dbWrite);
                        }
                        return "cityerror";
                    }
                    JSONArray list = json.getJSONArray("list");
                    // dt is in seconds, hence the factor 1000. The 12-hour pattern uses the
                    // default locale; when its AM/PM markers are not "AM" or "PM", parsing
                    // switches to the 24-hour pattern and every date is converted with
                    // changeDateFormatto12.
                    String str = df.format(new Date(list.getJSONObject(0).getLong("dt") * 1000));
                    int clockHours = 12;
                    if (str.contains("PM") || str.contains("AM")) {

                    } else {
                        df = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss");
                        clockHours = 24;
                    }

                    String dayTitle = "";

                    Calendar c = Calendar.getInstance();
                    // Raw offset in whole hours, ignoring daylight saving; the division truncates
                    // toward zero, so +5:30 gives 5 and -3:30 gives -3. Only its sign is used, in
                    // the hour snapping below.
                    int timeZoneTotal = (c.getTimeZone().getRawOffset())/3600000;

                    String description[] = new String[30];

                    JSONObject cityJson = json.getJSONObject("city");

                    // Indexed by output row: 0 is NOW, 1 to 4 are the next days, 5 to 7 are the
                    // entries 3, 6 and 12 hours after the first (with 3-hour steps), and 8 to 19
                    // are the morning, afternoon and evening slots of days 1 to 4.
                    Double maxTemp[] = new Double[22];
                    Double minTemp[] = new Double[22];
                    String nextTitle[] = new String[22];
                    String imageToDownload[] = new String[22];
                    // Slots 1 to 8 carry the eight values handed to weatherUpdate; slot 0 is not
                    // written on this path.
                    String[] data = new String[9];
                    Double humidity[] = new Double[22];
                    Double pressure[] = new Double[22];
                    // counterof3 is the next title slot (2 to 4); counterdaily counts midnights
                    // seen; counterofmax is the row collecting the current day's min and max;
                    // counterOfTomorrowForeCast is the next row (1 to 4) to take afternoon
                    // humidity, pressure and icon.
                    int counterof3 = 2;
                    String dateCompare = "";
                    nextTitle[0] = "NOW";
                    int counterdaily = 0;
                    int counterofmax = 0;
                    int counterOfTomorrowForeCast = 1;

                    nextTitle[1] = "TOMORROW";
                    // Sentinels that any real reading replaces; i == 0 overwrites row 0 anyway.
                    maxTemp[0] = -100.0;
                    minTemp[0] = 100.0;

                    JSONObject firstEntry = list.getJSONObject(0);
                    JSONObject main = firstEntry.getJSONObject("main");
                    JSONObject weather = firstEntry.getJSONArray("weather").getJSONObject(0);

                    String date = df.format(new Date(firstEntry.getLong("dt") * 1000));

                    // firstDayDigit is the last digit of the day in the first entry's date, e.g. '5'
                    // for "… 05, …". The afternoon test below compares against it to skip entries
                    // from that first day.
                    int index = date.indexOf(',');
                    char firstDayDigit = ' ';
                    // Without a comma the digit stays ' ', which never equals a digit, so the
                    // afternoon test then excludes no day.
                    if (index > 0) {
                        firstDayDigit = date.charAt(index - 1);
                    }

                    humidity[0] = main.getDouble("humidity");
                    pressure[0] = main.getDouble("pressure");
                    imageToDownload[0] = weather.getString("description").toUpperCase(Locale.US);

                    // Exactly 38 entries are read; a shorter list makes getJSONObject throw
                    // JSONException, which leads to the fallback at the end of this method.
                    for (int i = 0; i < 38; i++) {
                        JSONObject entry = list.getJSONObject(i);
                        JSONObject main1 = entry.getJSONObject("main");
                        JSONObject weather2 = entry.getJSONArray("weather").getJSONObject(0);
                        description[0] =  weather2.getString("description");

                        date = df.format(new Date(entry.getLong("dt") * 1000));
                        if (clockHours == 24) {
                            date = changeDateFormatto12(date);
                        }
                        int index1 = date.indexOf(',');
                        // For text shaped like "MMM dd, yyyy hh:mm:ss aa" the colon is at index
                        // 15, so the title is the first 13 characters: the date plus a trailing
                        // space.
                        dayTitle = date.substring(0, date.indexOf(':') - 2);

                        // Hours 03, 06, 09 and 12 stay as they are; any other hour is moved onto a
                        // multiple of 3.
                        if (date.contains("03:")) {

                        } else if (date.contains("06:")) {

                        } else if (date.contains("09:")) {

                        } else if (date.contains("12:")) {

                        } else {
                            // Snap the hour onto the 3-hour forecast grid
                            index1 = date.indexOf(':');
                            // A negative offset rounds up to the next multiple of 3, a positive
                            // one rounds down, and zero leaves the hour unchanged. Hour 04 with
                            // offset +1 becomes 3, so "03"; with offset -5 it becomes 3 + 3 = 6,
                            // so "06"; hour 01 with a positive offset becomes 0, then 12.
                            String strIntD = date.substring(index1 - 2, index1);
                            int wholeInt = Integer.parseInt(strIntD);

                            if (timeZoneTotal < 0) {
                                wholeInt = ((wholeInt - wholeInt%3)+3);
                            }else if(timeZoneTotal > 0){
                                wholeInt = (wholeInt - wholeInt%3);
                            }

                            if(wholeInt == 0){
                                wholeInt = 12;
                            }

                            String totalString = String.valueOf(wholeInt);
                            if (totalString.length() == 1) {
                                totalString = "0" + totalString;
                            }
                            // Splices the two-digit hour back in front of the colon and keeps the
                            // rest of the text.
                            date = date.substring(0, index1 - 2) + totalString + date.substring(index1);
                        }

                        if (i == 0) {
                            maxTemp[0] = main1.getDouble("temp_max");
                            minTemp[0] = main1.getDouble("temp_min");
                            imageToDownload[0] = weather2.getString("description").toUpperCase(Locale.US);
                            humidity[0] = main1.getDouble("humidity");
                            pressure[0] = main1.getDouble("pressure");
                        }
                        int indexofComma = date.indexOf(',');
                        // Days 1 to 4 keep the lowest temp_min and highest temp_max of every entry
                        // seen since that day's midnight marker.
                        if (counterofmax >= 1 && counterofmax < 5) {
                            if (minTemp[counterofmax] > main1.getDouble("temp_min")) {
                                minTemp[counterofmax] = main1.getDouble("temp_min");
                            }
                            if (maxTemp[counterofmax] < main1.getDouble("temp_max")) {
                                maxTemp[counterofmax] = main1.getDouble("temp_max");
                            }
                        }

                        // Each midnight marker moves to a new day row and seeds its sentinels if
                        // still empty. From the second day on, the day title fills title rows 2 to
                        // 4 in order; row 1 keeps "TOMORROW".
                        if (date.contains("12:00:00 AM") || date.contains("1:00:00 AM")) {
                            counterofmax++;
                            Log.d("1Running","INNSIDE---");
                            if (maxTemp[counterofmax] == null) {
                                minTemp[counterofmax] = 100.0;
                                maxTemp[counterofmax] = -100.0;
                            }

                            counterdaily++;
                            if (counterofmax > 1) {
                                if (counterof3 != 5) {
                                    nextTitle[counterof3] = dayTitle;
                                    counterof3++;
                                }
                                dateCompare = dayTitle.substring(indexofComma - 1, indexofComma);
                            }
                        }

                        indexofComma = date.indexOf(',');
                        // && binds tighter than ||, so entry 36 qualifies on its own; otherwise it
                        // must be a 3 or 4 PM entry not on the first entry's day. Rows 1 to 4 fill
                        // in order and later matches are dropped.
                        if ((date.contains("3:00:00 PM") || date.contains("4:00:00 PM")) &&
                                firstDayDigit != date.charAt(indexofComma - 1) || i == 36) {
                            if (counterOfTomorrowForeCast != 5) {
                                humidity[counterOfTomorrowForeCast] = main1.getDouble("humidity");
                                pressure[counterOfTomorrowForeCast] = main1.getDouble("pressure");
                                imageToDownload[counterOfTomorrowForeCast] = weather2.getString("description").toUpperCase(Locale.US);
                                counterOfTomorrowForeCast++;
                            }
                        }

                        // Rows 5, 6 and 7 copy entries 1, 2 and 4 whole, each titled with its own
                        // adjusted date.
                        if (i == 1) {
                            nextTitle[5] = date;
                            imageToDownload[5] = weather2.getString("description").toUpperCase(Locale.US);
                            maxTemp[5] = main1.getDouble("temp_max");
                            minTemp[5] = main1.getDouble("temp_min");
                            pressure[5] = main1.getDouble("pressure");
                            humidity[5] = main1.getDouble("humidity");
                        }
                        if (i == 2) {
                            nextTitle[6] = date;
                            imageToDownload[6] = weather2.getString("description").toUpperCase(Locale.US);
                            maxTemp[6] = main1.getDouble("temp_max");
                            minTemp[6] = main1.getDouble("temp_min");
                            pressure[6] = main1.getDouble("pressure");
                            humidity[6] = main1.getDouble("humidity");
                        }
                        if (i == 4) {
                            nextTitle[7] = date;
                            imageToDownload[7] = weather2.getString("description").toUpperCase(Locale.US);
                            maxTemp[7] = main1.getDouble("temp_max");
                            minTemp[7] = main1.getDouble("temp_min");
                            pressure[7] = main1.getDouble("pressure");
                            humidity[7] = main1.getDouble("humidity");
                        }

                        // Row = 5 + 3 * counterdaily + slot, with slot 0 for 9 or 10 AM, 1 for 3
                        // or 4 PM and 2 for 9 or 10 PM; counterdaily 1 fills rows 8 to 10 and
                        // counterdaily 4 fills rows 17 to 19. Beyond 4 no row is written.
                        if (counterdaily == 1) {
                            if (date.contains("9:00:00 AM") || date.contains("10:00:00 AM")) {
                                nextTitle[8] = date;
                                imageToDownload[8] = weather2.getString("description").toUpperCase(Locale.US);
                                maxTemp[8] = main1.getDouble("temp_max");
                                minTemp[8] = main1.getDouble("temp_min");
                                pressure[8] = main1.getDouble("pressure");
                                humidity[8] = main1.getDouble("humidity");
                            }
                            if (date.contains("3:00:00 PM") || date.contains("4:00:00 PM")) {
                                nextTitle[9] = date;
                                imageToDownload[9] = weather2.getString("description").toUpperCase(Locale.US);
                                maxTemp[9] = main1.getDouble("temp_max");
                                minTemp[9] = main1.getDouble("temp_min");
                                pressure[9] = main1.getDouble("pressure");
                                humidity[9] = main1.getDouble("humidity");
                            }
                            if (date.contains("9:00:00 PM") || date.contains("10:00:00 PM")) {
                                nextTitle[10] = date;
                                imageToDownload[10] = weather2.getString("description").toUpperCase(Locale.US);
                                maxTemp[10] = main1.getDouble("temp_max");
                                minTemp[10] = main1.getDouble("temp_min");
                                pressure[10] = main1.getDouble("pressure");
                                humidity[10] = main1.getDouble("humidity");
                            }
                        }
                        if (counterdaily == 2) {
                            if (date.contains("9:00:00 AM") || date.contains("10:00:00 AM")) {
                                nextTitle[11] = date;
                                imageToDownload[11] = weather2.getString("description").toUpperCase(Locale.US);
                                maxTemp[11] = main1.getDouble("temp_max");
                                minTemp[11] = main1.getDouble("temp_min");
                                pressure[11] = main1.getDouble("pressure");
                                humidity[11] = main1.getDouble("humidity");
                            }
                            if (date.contains("3:00:00 PM") || date.contains("4:00:00 PM")) {
                                nextTitle[12] = date;
                                imageToDownload[12] = weather2.getString("description").toUpperCase(Locale.US);
                                maxTemp[12] = main1.getDouble("temp_max");
                                minTemp[12] = main1.getDouble("temp_min");
                                pressure[12] = main1.getDouble("pressure");
                                humidity[12] = main1.getDouble("humidity");
                            }
                            if (date.contains("9:00:00 PM") || date.contains("10:00:00 PM")) {
                                nextTitle[13] = date;
                                imageToDownload[13] = weather2.getString("description").toUpperCase(Locale.US);
                                maxTemp[13] = main1.getDouble("temp_max");
                                minTemp[13] = main1.getDouble("temp_min");
                                pressure[13] = main1.getDouble("pressure");
                                humidity[13] = main1.getDouble("humidity");
                            }
                        }
                        if (counterdaily == 3) {
                            if (date.contains("9:00:00 AM") || date.contains("10:00:00 AM")) {
                                nextTitle[14] = date;
                                imageToDownload[14] = weather2.getString("description").toUpperCase(Locale.US);
                                maxTemp[14] = main1.getDouble("temp_max");
                                minTemp[14] = main1.getDouble("temp_min");
                                pressure[14] = main1.getDouble("pressure");
                                humidity[14] = main1.getDouble("humidity");
                            }
                            if (date.contains("3:00:00 PM") || date.contains("4:00:00 PM")) {
                                nextTitle[15] = date;
                                imageToDownload[15] = weather2.getString("description").toUpperCase(Locale.US);
                                maxTemp[15] = main1.getDouble("temp_max");
                                minTemp[15] = main1.getDouble("temp_min");
                                pressure[15] = main1.getDouble("pressure");
                                humidity[15] = main1.getDouble("humidity");
                            }
                            if (date.contains("9:00:00 PM") || date.contains("10:00:00 PM")) {
                                nextTitle[16] = date;
                                imageToDownload[16] = weather2.getString("description").toUpperCase(Locale.US);
                                maxTemp[16] = main1.getDouble("temp_max");
                                minTemp[16] = main1.getDouble("temp_min");
                                pressure[16] = main1.getDouble("pressure");
                                humidity[16] = main1.getDouble("humidity");
                            }
                        }
                        if (counterdaily == 4) {
                            if (date.contains("9:00:00 AM") || date.contains("10:00:00 AM")) {
                                nextTitle[17] = date;
                                imageToDownload[17] = weather2.getString("description").toUpperCase(Locale.US);
                                maxTemp[17] = main1.getDouble("temp_max");
                                minTemp[17] = main1.getDouble("temp_min");
                                pressure[17] = main1.getDouble("pressure");
                                humidity[17] = main1.getDouble("humidity");
                            }
                            if (date.contains("3:00:00 PM") || date.contains("4:00:00 PM")) {
                                nextTitle[18] = date;
                                imageToDownload[18] = weather2.getString("description").toUpperCase(Locale.US);
                                maxTemp[18] = main1.getDouble("temp_max");
                                minTemp[18] = main1.getDouble("temp_min");
                                pressure[18] = main1.getDouble("pressure");
                                humidity[18] = main1.getDouble("humidity");
                            }
                            if (date.contains("9:00:00 PM") || date.contains("10:00:00 PM")) {
                                nextTitle[19] = date;
                                imageToDownload[19] = weather2.getString("description").toUpperCase(Locale.US);
                                maxTemp[19] = main1.getDouble("temp_max");
                                minTemp[19] = main1.getDouble("temp_min");
                                pressure[19] = main1.getDouble("pressure");
                                humidity[19] = main1.getDouble("humidity");
                            }
                        }
                    }

                    // The old rows are deleted only after the whole loop has parsed, so a JSON
                    // failure inside the loop leaves the previous table as it was.
                    dbHelper.delete();
                    for (int z = 0; z < 20; z++) {
                        if (nextTitle[z] != null) {
                            // Max is cut, not rounded, to one decimal: "21.67" has its point at
                            // index 2, substring(0, 4) gives "21.6", stored as "21.6°C". Min keeps
                            // Double.toString's full text, as in "18.0°C".
                            String p = Double.toString(maxTemp[z]);

                            data[1] = cityJson.getString("name") + ", " + cityJson.getString("country");
                            data[2] = imageToDownload[z];
                            data[3] = p.substring(0, p.indexOf('.') + 2) + "°C";
                            data[4] = Double.toString(minTemp[z]) + "°C";
                            data[5] = "Pressure: " + Double.toString(pressure[z]) + " mb";
                            data[6] = "Humidity: % " + Double.toString(humidity[z]);
                            data[7] = nextTitle[z];
                            data[8] = "1";

                            dbHelper.weatherUpdate(z,
                                    data[1], data[2], data[3], data[4], data[5], data[6], data[7], data[8], dbWrite);
                        } else {
                            // An empty row is derived from the row above: max minus 2, min minus
                            // 1, same icon, pressure and humidity. The title swaps the hour for "
                            // 9": "MMM dd, yyyy 03:00:00 PM" becomes "MMM dd, yyyy  9:00:00 PM"
                            // with two spaces. The derived title is stored, so several empty rows
                            // in a row chain from one another. Rows whose previous row has no
                            // title or max are left absent.
                            if (nextTitle[z - 1] != null && maxTemp[z - 1] != null) {
                                String p = Double.toString(maxTemp[z - 1] - 2);
                                int index2 = nextTitle[z - 1].indexOf(':') - 1;
                                nextTitle[z] = nextTitle[z - 1].substring(0, index2 - 1) + " 9" + nextTitle[z - 1].substring(index2 + 1);

                                data[1] = cityJson.getString("name") + ", " + cityJson.getString("country");
                                data[2] = imageToDownload[z - 1];
                                data[3] = p.substring(0, p.indexOf('.') + 2) + "°C";
                                data[4] = Double.toString(minTemp[z - 1] - 1) + "°C";
                                data[5] = "Pressure: " + Double.toString(pressure[z - 1]) + " mb";
                                data[6] = "Humidity: % " + Double.toString(humidity[z - 1]);
                                data[7] = nextTitle[z];
                                data[8] = "1";

                                dbHelper.weatherUpdate(z,
                                        data[1], data[2], data[3], data[4], data[5], data[6], data[7], data[8], dbWrite);
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Malformed JSON or a missing field falls back to the last stored city, or
                    // "London" if there is none, and starts a new download from the main thread,
                    // where taskLoadUp may show its toast. A fallback that is itself the failed
                    // query is not retried. The 3.2 s sleep only delays the end of this task,
                    // which returns null.
                    String cityListLast = dbHelper.getCity(dbRead);
                    if (cityListLast == null) {
                        cityListLast = "London";
                    }
                    Log.d("executing11","Json Exception!");
                    if (!cityListLast.equals(args[0])) {
                        taskLoadUpOnUiThread(cityListLast);
                    }
                    try {
                        Thread.sleep(3200);
                    } catch (InterruptedException ez) {
                        Thread.currentThread().interrupt();
                    }
                    return null;
                } catch (NullPointerException ez) {
                    String cityListLast = dbHelper.getCity(dbRead);
                    if (cityListLast == null) {
                        cityListLast = "London";
                    }
                    if (!cityListLast.equals(args[0])) {
                        taskLoadUpOnUiThread(cityListLast);
                    }
                    try {
                        Thread.sleep(3200);
                    } catch (InterruptedException e1) {
                        Thread.currentThread().interrupt();
                    }
                    return null;
                }
            }
            // Also reached when response is null, which is then the result.
            return response;
        }

        /**
         * Left empty, so the screen learns of new data only by reading the rows written in
         * doInBackground.
         */
        @Override
        protected void onPostExecute(String response) {

        }
    }

    /**
     * Blocks the calling thread until a GPS or network fix is known. It makes up to 7 tries of
     * updateLocation plus 300 ms, about 4.3 s each, so roughly 34 s in all before returning null.
     * Without location permission it returns the current field unchanged. After a fix it
     * unregisters and clears the manager and listeners, which onResume, isLocationEnabled and the
     * next refresh rebuild.
     */
    public Location refresh() {
        // Needs either location permission; without both, the stored field is returned as it is.
        if ((ActivityCompat.checkSelfPermission(HomeActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                && (ActivityCompat.checkSelfPermission(HomeActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {

        } else {
            Log.d("provisions1","refresh.1");
            // Rebuilds the manager and listeners that an earlier refresh cleared.
            isLocationEnabled();
            updateLocation();
            // The GPS fix is preferred, and the network fix is used only when GPS has none.
            currentLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (currentLocation == null) {
                currentLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            int counter = 0;
            Log.d("provisions1","refresh.2");
            while (currentLocation == null) {
                updateLocation();
                currentLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                Log.d("provisions1","refresh.3");
                if (currentLocation == null) {
                    currentLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                // Leaving through here skips the cleanup below, so both listeners stay registered
                // and the manager stays set.
                if (counter > 5) {
                    return null;
                }
                counter++;
            }
            Log.d("provisions1","refresh.4");
            if (currentLocation == null) {
                currentLocation = getBestLastKnownLocation();
            }
            if(locationManager!=null){
                locationManager.removeUpdates(locationListener1);
                locationManager.removeUpdates(locationListener2);
                locationManager=null;
            }
            if(locationListener1!=null){
                locationListener1=null;
            }
            if(locationListener2!=null){
                locationListener2=null;
            }
            Log.d("provisions1","refresh.5");
            return currentLocation;
        }
        return currentLocation;
    }

    /**
     * Reverse-geocodes one address as "locality, country, country", e.g. "Paris, FR, FR". A null
     * locality prints as "null". A null location or a place with no address returns "". On
     * IOException it shows a toast, starts a new HomeActivity and returns "".
     */
    public String cityByLocality(Location loc){
        String from = new String();
        String tempFrom = new String();
        if(loc != null){
            Double lon = loc.getLongitude();
            Double lat = loc.getLatitude();
            // Uses the default locale; only one result is requested.
            Geocoder geo = new Geocoder(HomeActivity.this);
            try {
                List<Address> addresses = geo.getFromLocation(lat,lon, 1);
                // No address, as over open water, gives no name.
                if (addresses == null || addresses.isEmpty()) {
                    return tempFrom;
                }
                from = addresses.get(0).getLocality()+", "+addresses.get(0).getCountryCode();
                if(from == null){
                    from = addresses.get(0).getSubAdminArea()+", "+addresses.get(0).getCountryCode();
                }
                tempFrom = from +", "+addresses.get(0).getCountryCode();
            } catch (IOException e) {
                LayoutInflater inflater = getLayoutInflater();
                View layout = inflater.inflate(R.layout.toast2, findViewById(R.id.toast_layout_root));
                ImageView image = layout.findViewById(R.id.image);
                image.setImageResource(R.drawable.introthunder);
                TextView text = layout.findViewById(R.id.text);
                text.setText("No internet.");
                Toast toast = new Toast(HomeActivity.this);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.setView(layout);
                toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 100);
                toast.show();
                Intent i = new Intent(HomeActivity.this,HomeActivity.class);
                startActivity(i);
            }
        }
        return tempFrom;
    }

    /**
     * Same as cityByLocality, but uses the sub-admin area in place of the locality.
     */
    public String cityBySubAdminArea(Location loc){
        String from = new String();
        String tempFrom = new String();
        if(loc != null){
            Double lon = loc.getLongitude();
            Double lat = loc.getLatitude();
            Geocoder geo = new Geocoder(HomeActivity.this);
            try {
                List<Address> addresses = geo.getFromLocation(lat,lon, 1);
                // No address, as over open water, gives no name.
                if (addresses == null || addresses.isEmpty()) {
                    return tempFrom;
                }
                // A null sub-admin area or country code is printed as "null", since concatenation
                // never yields null.
                from = addresses.get(0).getSubAdminArea()+", "+addresses.get(0).getCountryCode();
                tempFrom = from +", "+addresses.get(0).getCountryCode();
            } catch (IOException e) {
                LayoutInflater inflater = getLayoutInflater();
                View layout = inflater.inflate(R.layout.toast2, findViewById(R.id.toast_layout_root));
                ImageView image = layout.findViewById(R.id.image);
                image.setImageResource(R.drawable.introthunder);
                TextView text = layout.findViewById(R.id.text);
                text.setText("Network unreachable.");
                Toast toast = new Toast(HomeActivity.this);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.setView(layout);
                toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 100);
                toast.show();
                Intent i = new Intent(HomeActivity.this,HomeActivity.class);
                startActivity(i);
            }
        }
        return tempFrom;
    }

    /**
     * Same as cityByLocality, but uses the admin area in place of the locality. A place with no address
     * shows "Unable to find the location." and returns "London, GB".
     */
    public String cityByAdminArea(Location loc){
        String from = new String();
        String tempFrom = new String();
        if(loc != null){
            Double lon = loc.getLongitude();
            Double lat = loc.getLatitude();
            Geocoder geo = new Geocoder(HomeActivity.this);
            try {
                List<Address> addresses = geo.getFromLocation(lat,lon, 1);
                // No address, as over open water, leaves from null for the message below.
                from = addresses == null || addresses.isEmpty() ? null : addresses.get(0).getAdminArea()+", "+addresses.get(0).getCountryCode();
                // Concatenation cannot yield null, so only the no-address case reaches this
                // branch.
                if(from == null){
                    LayoutInflater inflater = getLayoutInflater();
                    View layout = inflater.inflate(R.layout.toast2, findViewById(R.id.toast_layout_root));
                    ImageView image = layout.findViewById(R.id.image);
                    image.setImageResource(R.drawable.introthunder);
                    TextView text = layout.findViewById(R.id.text);
                    text.setText("Unable to find the location.");
                    Toast toast = new Toast(HomeActivity.this);
                    toast.setDuration(Toast.LENGTH_LONG);
                    toast.setView(layout);
                    toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 100);
                    toast.show();
                    // The fallback carries the country code once, while normal results repeat it.
                    return "London, GB";
                }
                tempFrom = from +", "+addresses.get(0).getCountryCode();
            } catch (IOException e) {
                LayoutInflater inflater = getLayoutInflater();
                View layout = inflater.inflate(R.layout.toast2, findViewById(R.id.toast_layout_root));
                ImageView image = layout.findViewById(R.id.image);
                image.setImageResource(R.drawable.introthunder);
                TextView text = layout.findViewById(R.id.text);
                text.setText("Network Unreachable.");
                Toast toast = new Toast(HomeActivity.this);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.setView(layout);
                toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 100);
                toast.show();
                Intent i = new Intent(HomeActivity.this,HomeActivity.class);
                startActivity(i);
            }
        }
        return tempFrom;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Code 10 comes from onCreate. Only the first result, fine location, is checked. A grant
        // does nothing more here, so no listener is registered until updateLocation runs.
        switch (requestCode) {
            case 10: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    LayoutInflater inflater = getLayoutInflater();
                    View layout = inflater.inflate(R.layout.toast2, findViewById(R.id.toast_layout_root));
                    ImageView image = layout.findViewById(R.id.image);
                    image.setImageResource(R.drawable.introthunder);
                    TextView text = layout.findViewById(R.id.text);
                    text.setText("Need your location.");
                    Toast toast = new Toast(HomeActivity.this);
                    toast.setDuration(Toast.LENGTH_LONG);
                    toast.setView(layout);
                    toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 100);
                    toast.show();
                }
                return;
            }
        }
    }

    /**
     * A new adapter replaces the pager's adapter instead of refreshing the old one, then page i is
     * selected.
     */
    void setAdapter(int i){
        SwipeAdapter aa = new SwipeAdapter(HomeActivity.this.getSupportFragmentManager());
        viewPager.setAdapter(aa);
        viewPager.setCurrentItem(i);
        aa.notifyDataSetChanged();
    }

    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // True whenever any active network is reported; isConnected is not checked on the result.
        return cm.getActiveNetworkInfo() != null;
    }

    /**
     * Registers both listeners with a minimum time of 4 * 24 * 60 * 60 * 1000 = 345,600,000 ms and
     * a minimum distance of 60,000 m, then sleeps 4 s so a first fix can arrive. Registering an
     * already registered listener replaces its earlier request. Callers must have rebuilt the
     * manager and listeners.
     */
    public void updateLocation() {

        if ((ActivityCompat.checkSelfPermission(HomeActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                && (ActivityCompat.checkSelfPermission(HomeActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
        } else {
            Log.d("provisions1", "updatelocation.1");
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 4 * 24 * 60 * 60 * 1000, 60 * 1000, locationListener1);
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 4 * 24 * 60 * 60 * 1000, 60 * 1000, locationListener2);
            try {
                Thread.sleep(4000);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
            Log.d("provisions1", "updatelocation.2");
        }
    }

    /**
     * Same registration as updateLocation with a 100 ms wait, short enough for onCreate on the
     * main thread.
     */
    public void updateLocation2() {

        if ((ActivityCompat.checkSelfPermission(HomeActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                && (ActivityCompat.checkSelfPermission(HomeActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
        } else {
            Log.d("provisions1", "updatelocation.1");
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 4 * 24 * 60 * 60 * 1000, 60 * 1000, locationListener1);
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 4 * 24 * 60 * 60 * 1000, 60 * 1000, locationListener2);
            try {
                Thread.sleep(100);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
            Log.d("provisions1", "updatelocation.2");
        }
    }

    /**
     * Rebuilds the manager and both listeners when any one of the three is null, and returns true
     * when either the GPS or the network provider is enabled.
     */
    public Boolean isLocationEnabled() {
        Boolean isNetworkProvider = false;
        if (locationManager == null || locationListener2 == null || locationListener1 == null) {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            locationListener2 = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    currentLocation = location;
                }

                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                public void onProviderEnabled(String provider) {
                }

                public void onProviderDisabled(String provider) {
                }
            };
            locationListener1 = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    currentLocation = location;
                }

                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                public void onProviderEnabled(String provider) {
                }

                public void onProviderDisabled(String provider) {
                }
            };
        }
        Boolean isGpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        isNetworkProvider = locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (isGpsProvider || isNetworkProvider)
            return true;
        else
            return false;
    }

    /**
     * Expects "MMM dd, yyyy HH:mm:ss" with the hour at indexes 13 and 14, which holds for
     * three-letter month abbreviations. "15:00:00" becomes "03:00:00 PM", "12:30:00" becomes
     * "12:30:00 PM", and "00:00:00" becomes "00:00:00 AM", which the last step turns into
     * "12:00:00 AM".
     */
    public String changeDateFormatto12(String date) {
        String strIntD = date.substring(13, 15);
        int wholeInt = Integer.parseInt(strIntD);
        if(wholeInt == 12){
            date = date + " PM";
        }else if(wholeInt > 11){
            date = date + " PM";
            strIntD = String.valueOf(wholeInt-12);
            if(strIntD.length() == 1){
                strIntD = "0"+strIntD;
            }
            date = date.substring(0, 13)+strIntD+date.substring(15);
        }else{
            date = date + " AM";
        }

        if(strIntD.equals("00")){
            date = date.substring(0, 13)+"12"+date.substring(15);
        }
        return date;
    }

    /**
     * Returns the enabled provider's last fix with the smallest accuracy radius, or null when none
     * has one. Permission is rechecked for each provider, and without it the best fix found so far
     * is returned.
     */
    private Location getBestLastKnownLocation() {
        mLocationManager = (LocationManager)getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        // true limits the list to enabled providers.
        List<String> providers = mLocationManager.getProviders(true);
        Location bestLocation = null;
        for (String provider : providers) {
            if ((ActivityCompat.checkSelfPermission(HomeActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                    && (ActivityCompat.checkSelfPermission(HomeActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                return bestLocation;
            } else {
                Location l = mLocationManager.getLastKnownLocation(provider);
                if (l == null) {
                    continue;
                }
                // Keep the most accurate fix
                if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                    bestLocation = l;
                }
            }
        }
        mLocationManager=null;
        return bestLocation;
    }
}
