/*
 * Shows one page of weather read from a local database: row pageValue fills the headline fields
 * and the background, and rows pageValue * 3 + 5, + 6 and + 7 fill three slots below. On page 0, a
 * typed city, the location button and the refresh button hand a name to HomeActivity.taskLoadUp,
 * sleep on the main thread, then read the rows back with loadRows and redraw with screenRefresh.
 * The status at index 7 of row 0 decides whether a location lookup retries with another place
 * name, and whether the name joins the searched list. When page 0 finds no row 0 at creation,
 * WeatherLoadTask runs the location lookup on a pool thread.
 */
package com.dratelin.mac.w5;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * The page number comes from the "count" argument read in onCreateView, and every row index used
 * by loadRows is derived from it, so the arguments Bundle must be set before the view is created.
 */
public  class PageFragment extends Fragment
{

    /**
     * Set to null in onDetach and checked for null by onButtonPressed before each use.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * The page's large background view; backGroundSetter and the three slot click handlers draw
     * into it. Inside imageSetter a parameter of the same name hides this field, so imageSetter
     * draws into whatever view it is handed.
     */
    ImageView imageView;
    /**
     * Row pageValue as returned by dbHelper.getWeather, replaced on each loadRows. Index 0 goes to
     * cityField, 1 to detailsField and the image choice, 2 to the temperature field, 4 to
     * pressure_field, 5 to humidity_field and 6 to updatedField, and index 7 is tested for status
     * text, so arrays from getWeather need at least eight entries. This first seven-slot array is
     * replaced by loadRows before index 7 is ever read.
     */
    String[] data = new String[7];
    /**
     * The three slot rows use the same index layout as data. For page 0 they are rows 5, 6 and 7;
     * for page 1, rows 8, 9 and 10.
     */
    String[] data2 = new String[7];
    String[] data3 = new String[7];
    String[] data4 = new String[7];
    LinearLayout linearLayout;
    TextView cityField, detailsField, currentTemperatureField, humidity_field, pressure_field, updatedField, text9am, text9amtemp, weatherIcon, text9pm, text9pmtemp, text3pm, text3pmtemp, during;
    ImageView img9am, img3pm, img9pm, animationDraw;
    ImageView filter;
    AutoCompleteTextView selectCity;
    ProgressBar progress;
    AnimationDrawable animationDrawable;
    /**
     * Slot captions; screenSetter writes "9 AM", "3 PM" and "9 PM" into them on pages above 0, and
     * page 0 keeps whatever the layout gives them.
     */
    TextView am9, pm3, pm9;
    /**
     * Page index from the "count" argument. Page 0 is the only one that keeps the search field and
     * the location and refresh buttons visible.
     */
    Integer pageValue;
    Button refreshButton, locationFind, settings;
    DBHelper dbHelper ;
    /**
     * Replaced in onCreateView by dbHelper.getSearched() and handed to the autocomplete adapter,
     * so the initial capacity of 50 matters only until then.
     */
    List<String> searched = new ArrayList<>(50);
    /**
     * Created along with the fragment object; loadRows and the location button call
     * notifyDataSetChanged on it after rows change.
     */
    SwipeAdapter swipeAdapter = new SwipeAdapter(getFragmentManager());
    Calendar cal = Calendar.getInstance();

    Date date = cal.getTime();
    DateFormat dateFormat = new SimpleDateFormat("HH");
    String formattedDate = dateFormat.format(date);
    /**
     * cal, date, dateFormat and formattedDate exist to compute this once, when the object is
     * built. "HH" gives the 24-hour hour with two digits, so at 14:05 formattedDate is "14" and
     * hour is 14. It is not recomputed, so the day or night choice in imageSetter and
     * backGroundSetter uses the hour at which the fragment was created.
     */
    int hour = Integer.parseInt(formattedDate);

    /**
     * Shared by imageSetter and backGroundSetter, each of which draws a set number from 1 to 3 per
     * call, so the same weather can get a different picture on every redraw.
     */
    Random rand = new Random();

    /**
     * Android re-creates fragments through a public no-argument constructor, so this one has to
     * stay.
     */
    public PageFragment(){}

    /**
     * The Bundle set here carries no "count" key, and Bundle.getInt returns 0 for a missing key,
     * so a fragment built this way reads as page 0 in onCreateView.
     */
    public static PageFragment newInstance(String param1, String param2){
        PageFragment fragment = new PageFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Created in onCreate, which runs on the main thread, so a Handler built there with no
     * argument is bound to the main looper.
     */
    private Handler handler;

    /**
     * setHasOptionsMenu(true) asks the host to include this fragment in options-menu callbacks;
     * the settings entries themselves come from a PopupMenu built in onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        handler = new Handler();
    }
    /**
     * Both handles come from the DBHelper built in onCreateView; every getWeather and getCity call
     * in this class is passed dbRead.
     */
    SQLiteDatabase dbRead, dbWrite;



    /**
     * Builds the page in a fixed order: read the page number, open the database, bind every view,
     * apply screenSetter, fill the suggestion list, load and draw rows, then attach the handlers.
     * getArguments() must be non-null here, or the first line throws NullPointerException before
     * any view exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       
        // For "count" 2, loadRows later reads row 2 for the headline and rows 11, 12 and 13 for
        // the slots.
        pageValue = getArguments().getInt("count");

        // The helper is built for each view, and its read and write handles are kept for this
        // view's lifetime. loadRows and the handlers all read through dbRead.
        dbHelper = new DBHelper(getActivity());
        dbRead = dbHelper.getReadableDatabase();
        dbWrite = dbHelper.getWritableDatabase();


        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.fragment_page, container, false);
        selectCity = view.findViewById(R.id.selectCity);
        animationDraw = view.findViewById(R.id.animationImage);
        animationDraw.setBackgroundResource(R.drawable.animation);
        // The cast holds because the background was set from R.drawable.animation one line up; if
        // that resource were not an animation list, getBackground would return another Drawable
        // type and the cast would throw.
        animationDrawable = (AnimationDrawable) animationDraw.getBackground();
        refreshButton = view.findViewById(R.id.refreshB);
        during = view.findViewById(R.id.during);
        text9am = view.findViewById(R.id.text9am);
        text9amtemp = view.findViewById(R.id.text9amtemp);
        text3pm = view.findViewById(R.id.text3pm);
        text3pmtemp = view.findViewById(R.id.text3pmtemp);
        text9pm = view.findViewById(R.id.text9pm);
        text9pmtemp = view.findViewById(R.id.text9pmtemp);
        img9am = view.findViewById(R.id.img9am);
        img3pm = view.findViewById(R.id.img3pm);
        img9pm = view.findViewById(R.id.img9pm);
        filter = view.findViewById(R.id.filter);
        settings = view.findViewById(R.id.settings);
        progress = view.findViewById(R.id.progress1);
        linearLayout = view.findViewById(R.id.linearLayout);
        locationFind = view.findViewById(R.id.findLocation);
        updatedField = view.findViewById(R.id.updated_field);
        cityField = view.findViewById(R.id.city_field);
        detailsField = view.findViewById(R.id.details_field);
        currentTemperatureField = view.findViewById(R.id.current_temperature_field);
        humidity_field = view.findViewById(R.id.humidity_field);
        pressure_field = view.findViewById(R.id.pressure_field);
        imageView = view.findViewById(R.id.background_);
        am9 = view.findViewById(R.id.am9);
        pm3 = view.findViewById(R.id.pm3);
        pm9 = view.findViewById(R.id.pm9);

        // Runs after every findViewById above because it writes to am9, pm3, pm9 and during and
        // hides selectCity, locationFind and refreshButton; called any earlier, those fields would
        // still be null.
        screenSetter(pageValue);


        searched = dbHelper.getSearched();

        // Suggestions come from the searched list read one line up, and a threshold of 1 shows
        // them as soon as one character is typed.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, searched);
        selectCity.setThreshold(1);
        selectCity.setAdapter(adapter);
        // Rows are loaded before the first draw. screenRefresh reads the arrays loadRows fills.
        loadRows();
        screenRefresh();
        // Nothing stored yet, as on the first launch: page 0 loads the device's place.
        if (pageValue == 0 && data == null) {
            startWeatherLoad();
        }




        // Tapping the filter view only hides the soft keyboard.
        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyBoard(view);
            }
        });

        // Tapping a slot image copies that slot's row into the headline fields and the background,
        // with the same index layout screenRefresh uses. A null data2 throws before any field is
        // set, so nothing changes; a null description inside the row makes imageSetter draw
        // clearsky2.
        img9am.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    detailsField.setText(data2[1]);
                    currentTemperatureField.setText(data2[2]);
                    humidity_field.setText(data2[5]);
                    pressure_field.setText(data2[4]);
                    updatedField.setText(data2[6]);
                    // imageView here is the background field, since this anonymous class has no
                    // parameter of that name.
                    imageSetter(data2[1], imageView);

                } catch (NullPointerException e){

                }
            }

        });

        // Same as the 9 AM handler, reading data3, the row at pageValue * 3 + 6.
        img3pm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    detailsField.setText(data3[1]);
                    currentTemperatureField.setText(data3[2]);
                    humidity_field.setText(data3[5]);
                    pressure_field.setText(data3[4]);
                    updatedField.setText(data3[6]);
                    imageSetter(data3[1], imageView);
                } catch (NullPointerException e){

                }

            }

        });

        // Same again with data4, the row at pageValue * 3 + 7.
        img9pm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                detailsField.setText(data4[1]);
                currentTemperatureField.setText(data4[2]);
                humidity_field.setText(data4[5]);
                pressure_field.setText(data4[4]);
                updatedField.setText(data4[6]);
                imageSetter(data4[1], imageView);
                } catch (NullPointerException e){

                }

            }

        });



        // Builds a new PopupMenu from R.menu.popupmenu on every tap, anchored to the settings
        // button.
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PopupMenu popupMenu = new PopupMenu(getActivity(), settings);

                popupMenu.getMenuInflater().inflate(R.menu.popupmenu, popupMenu.getMenu());

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        String temp = (String) item.getTitle();

                        // The title is matched by letter, case-sensitively, in the order S, H, A,
                        // and the first match wins: a title containing both "S" and "H" opens
                        // SettingsActivity. A title with none of the three opens nothing, yet the
                        // click is still reported as handled.
                        if(temp.contains("S")){
                            Intent intent = new Intent(getActivity(), SettingsActivity.class);
                            startActivity(intent);
                        } else if(temp.contains("H")){
                            Intent intent = new Intent(getActivity(), Help.class);
                            startActivity(intent);
                        } else if(temp.contains("A")){
                            Intent intent = new Intent(getActivity(), About.class);
                            startActivity(intent);
                        }



                        return true;
                    }
                });

                popupMenu.show();
            }
        });

        // Reloads the stored city: reads its name, passes the part before the first comma to
        // taskLoadUp, waits, then redraws from the database.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    hideKeyBoard(view);

                    // The cast requires the host activity to be a HomeActivity; any other host
                    // throws ClassCastException, which the NullPointerException catch around this
                    // block does not cover.
                    Boolean isConnected = ((HomeActivity) getActivity()).isNetworkConnected();

                    // Offline: a toast built from R.layout.toast with the thunder image is shown
                    // and nothing else happens. The other handlers build the same toast with other
                    // messages.
                    if (isConnected == false) {
                        LayoutInflater inflater = getLayoutInflater();

                        View layout = inflater.inflate(R.layout.toast,
                                view.findViewById(R.id.toast_layout_root));

                        ImageView image = layout.findViewById(R.id.image);
                        image.setImageResource(R.drawable.introthunder);
                        TextView text = layout.findViewById(R.id.text);
                        text.setText("Network Unavailable.");

                        Toast toast = new Toast(getActivity().getApplicationContext());
                        toast.setDuration(Toast.LENGTH_LONG);
                        toast.setView(layout);
                        // Centred horizontally at the top, 100 pixels down from the top edge.
                        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);
                        toast.show();
                    } else{

                        city = dbHelper.getCity(dbRead);

                        int f = city.indexOf(',');
                        // Keeps the text before the first comma: a stored "Oslo, NO" gives "Oslo".
                        city = city.substring(0, f);

                        ((HomeActivity) getActivity()).taskLoadUp(city);
                        // The 700 ms pause sits between taskLoadUp and the row reads, and it
                        // blocks the main thread, so the screen does not respond for that time.
                        try {
                            Thread.sleep(700);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        }
                        // loadRows comes first so screenRefresh draws the rows just read rather
                        // than the arrays from the previous load.
                        loadRows();
                        screenRefresh();

                    }
                } catch (NullPointerException e){

                }

            }
        });

        // Finds the device's place, hands its name to taskLoadUp and reads row 0, retrying with
        // other place names when the status contains "e", then redraws and records the name. Every
        // wait here is a Thread.sleep on the main thread.
        locationFind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // Called before any check, so the pager is told of a change even when the
                    // lookup below fails.
                    swipeAdapter.notifyDataSetChanged();

                    hideKeyBoard(view);
                    Boolean isConnected = ((HomeActivity) getActivity()).isNetworkConnected();

                    if (isConnected == false) {
                        LayoutInflater inflater = getLayoutInflater();

                        View layout = inflater.inflate(R.layout.toast,
                                view.findViewById(R.id.toast_layout_root));

                        ImageView image = layout.findViewById(R.id.image);
                        image.setImageResource(R.drawable.introthunder);
                        TextView text = layout.findViewById(R.id.text);
                        text.setText("Network Unavailable.");

                        Toast toast = new Toast(getActivity().getApplicationContext());
                        toast.setView(layout);
                        toast.setDuration(Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);
                        toast.show();

                    } else {

                        // Checked after the network, so with both off only the network toast
                        // appears.
                        Boolean isLocationActive = ((HomeActivity) getActivity()).isLocationEnabled();

                        if (isLocationActive) {

                            // A null result shows a toast at once; this handler does not wait for
                            // a fix, unlike executeAll, which polls refresh every 1.5 s until it
                            // returns a Location.
                            Location location = ((HomeActivity) getActivity()).refresh();

                            if (location == null) {
                                LayoutInflater inflater = getLayoutInflater();

                                View layout = inflater.inflate(R.layout.toast,
                                        view.findViewById(R.id.toast_layout_root));

                                ImageView image = layout.findViewById(R.id.image);
                                image.setImageResource(R.drawable.introthunder);
                                TextView text = layout.findViewById(R.id.text);
                                text.setText("Android could not find your location..");

                                Toast toast = new Toast(getActivity().getApplicationContext());
                                toast.setDuration(Toast.LENGTH_LONG);
                                toast.setView(layout);
                                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);
                                toast.show();
                            } else {

                                // The locality name is tried first; cityBySubAdminArea and
                                // cityByAdminArea are used only if the status after this load
                                // contains "e".
                                city = ((HomeActivity) getActivity()).cityByLocality(location);

                                ((HomeActivity) getActivity()).taskLoadUp(city);

                                try {
                                    // 1.1 s for the load before row 0 is read.
                                    Thread.sleep(1100);
                                } catch (InterruptedException e) {
                                    Thread.currentThread().interrupt();
                                }

                                data = dbHelper.getWeather(dbRead, 0);


                                // Repeats location lookup and load, 1.1 s apart, until row 0
                                // exists, for at most two rounds. Then it says so and stops.
                                int rounds = 0;
                                while ((data == null) && rounds++ < 2){
                                    locationData();
                                    try {
                                        Thread.sleep(1100);
                                    } catch (InterruptedException e) {
                                        Thread.currentThread().interrupt();
                                    }
                                    data = dbHelper.getWeather(dbRead, 0);
                                }
                                // Still no row 0: return skips loadRows and screenRefresh, so the
                                // page keeps showing what it showed before the tap.
                                if (data == null) {
                                    LayoutInflater inflater = getLayoutInflater();

                                    View layout = inflater.inflate(R.layout.toast,
                                            view.findViewById(R.id.toast_layout_root));

                                    ImageView image = layout.findViewById(R.id.image);
                                    image.setImageResource(R.drawable.introthunder);
                                    TextView text = layout.findViewById(R.id.text);
                                    text.setText("Network takes too long to respond.");

                                    Toast toast = new Toast(getActivity().getApplicationContext());
                                    toast.setView(layout);
                                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);
                                    toast.show();
                                    return;
                                }

                                // A status containing "e" after the first lookup retries with
                                // cityBySubAdminArea's name, and then with cityByAdminArea's name
                                // below. Each retry gets 1.2 s before row 0 is read again.
                                if (data[7].contains("e")) {
                                    city = ((HomeActivity) getActivity()).cityBySubAdminArea(location);

                                    ((HomeActivity) getActivity()).taskLoadUp(city);

                                    try {
                                        Thread.sleep(1200);
                                    } catch (InterruptedException e) {
                                        Thread.currentThread().interrupt();
                                    }
                                }
                                // Read again whether or not the retry ran, so the checks below see
                                // the latest row.
                                data = dbHelper.getWeather(dbRead, 0);

                                // No row 0 while the retry's load rewrites the rows: look up and
                                // load once more, then read the row again.
                                if (data == null || data[7] == null){
                                    locationData();
                                    data = dbHelper.getWeather(dbRead, 0);
                                }

                                // If row 0 is still missing here, data[7] throws
                                // NullPointerException, the outer catch drops it, and the redraw
                                // below does not happen.
                                if (data[7].contains("e")) {
                                    city = ((HomeActivity) getActivity()).cityByAdminArea(location);

                                    ((HomeActivity) getActivity()).taskLoadUp(city);

                                    try {
                                        Thread.sleep(1200);
                                    } catch (InterruptedException e) {
                                        Thread.currentThread().interrupt();
                                    }
                                }


                                // loadRows refreshes all four arrays for this page before
                                // setAdapter and screenRefresh; getContext() here is the same host
                                // activity that other calls reach through getActivity().
                                loadRows();
                                ((HomeActivity) getContext()).setAdapter(pageValue);

                                screenRefresh();

                                // Row 0 is read fresh for the status check: a status containing
                                // "1" adds data[0] to the searched list, and any other status
                                // leaves the list alone.
                                data = dbHelper.getWeather(dbRead, 0);

                                if (data[7].contains("1"))
                                dbHelper.insertSearched(data[0]);


                            }

                        } else {
                            // The network is up but the location service is off.
                            LayoutInflater inflater = getLayoutInflater();

                            View layout = inflater.inflate(R.layout.toast,
                                    view.findViewById(R.id.toast_layout_root));

                            ImageView image = layout.findViewById(R.id.image);
                            image.setImageResource(R.drawable.introthunder);
                            TextView text = layout.findViewById(R.id.text);
                            text.setText("Please activate the location service.");

                            Toast toast = new Toast(getActivity().getApplicationContext());
                            toast.setView(layout);
                            toast.setDuration(Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);
                            toast.show();
                        }
                    }
                } catch (NullPointerException e){

                }

            }
        });



        // Runs the typed-city lookup when ENTER is pressed in the search field; every other key
        // event returns false so the field handles it as normal input.
        selectCity.setOnKeyListener(new View.OnKeyListener() {

            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        try {


                            // Focus moves to cityField before the keyboard is hidden, here and
                            // again below, because hideKeyBoard hides it from whichever view is
                            // focused at that moment.
                            cityField.requestFocus();
                            hideKeyBoard(view);


                            Boolean isConnected = ((HomeActivity) getActivity()).isNetworkConnected();

                            if (isConnected == false) {
                                LayoutInflater inflater = getLayoutInflater();

                                View layout = inflater.inflate(R.layout.toast,
                                        view.findViewById(R.id.toast_layout_root));

                                ImageView image = layout.findViewById(R.id.image);
                                image.setImageResource(R.drawable.introthunder);
                                TextView text = layout.findViewById(R.id.text);
                                text.setText("Network Unavailable.");

                                Toast toast = new Toast(getActivity().getApplicationContext());
                                toast.setView(layout);
                                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);
                                toast.show();
                                // Returning false leaves the ENTER event unconsumed.
                                return false;
                            } else {


                                city = selectCity.getText().toString();
                                // toUpperCase uses the default locale, and trim drops outer
                                // spaces, so "  paris " becomes "PARIS".
                                city = city.toUpperCase().trim();
                                // The pattern is case-insensitive. "ST. LOUIS" becomes "SAINT
                                // LOUIS".
                                city = city.replaceAll("(?i)st\\. ", "SAINT ");




                                cityField.requestFocus();
                                hideKeyBoard(view);

                                ((HomeActivity) getActivity()).taskLoadUp(city);




                                try {
                                    // loadRows runs between the two pauses so that data holds a
                                    // row before stored is derived from data[0] below.
                                    Thread.sleep(400);
                                } catch (InterruptedException e) {
                                    Thread.currentThread().interrupt();
                                }

                                loadRows();

                                try {
                                    Thread.sleep(200);
                                } catch (InterruptedException e) {
                                    Thread.currentThread().interrupt();
                                }


                                // Turning focusability off clears the search field's focus, and
                                // turning it back on lets the next tap focus it again.
                                selectCity.setFocusableInTouchMode(false);
                                selectCity.setFocusable(false);
                                selectCity.setFocusableInTouchMode(true);
                                selectCity.setFocusable(true);


                                // stored is what the typed name is matched against. When the typed
                                // name has no comma, only the part of data[0] before its first
                                // comma is used, plus a space: "Paris, FR" gives "Paris ".
                                String stored = data[0];

                                if (!city.contains(",")) {
                                    stored = data[0].substring(0, data[0].indexOf(",")) + " ";
                                }
                                // counter counts finished rounds; found records whether the last
                                // round matched.
                                int counter = 0;
                                boolean found = false;
                                // Waits in 500 ms steps until the loaded name contains what was
                                // typed, or the status reports an error, or 7 rounds pass, which
                                // is about 3.5 s. All of this runs on the main thread, so the
                                // screen does not respond meanwhile, and with the 600 ms above it
                                // stays under the 5 s after which Android reports the app as not
                                // responding.
                                while (true) {

                                    try {
                                        Thread.sleep(500);
                                    } catch (InterruptedException e) {
                                        Thread.currentThread().interrupt();
                                    }

                                    city = city.toUpperCase(Locale.US);

                                    stored = stored + "  ";

                                    // Each round rereads all four rows, so data[0] and data[7]
                                    // below reflect whatever the database holds at that moment.
                                    loadRows();

                                    // A status containing "e" ends the loop with a toast. counter
                                    // is at most 6 at this break, since it is raised only after
                                    // this check, so the timeout branch below is skipped and the
                                    // else branch still redraws the page.
                                    if (data[7].contains("e")){

                                        LayoutInflater inflater = getLayoutInflater();

                                        View layout = inflater.inflate(R.layout.toast,
                                                view.findViewById(R.id.toast_layout_root));

                                        ImageView image = layout.findViewById(R.id.image);
                                        image.setImageResource(R.drawable.introthunder);
                                        TextView text = layout.findViewById(R.id.text);
                                        text.setText("Please Check City Name");

                                        Toast toast = new Toast(getActivity().getApplicationContext());
                                        toast.setView(layout);
                                        toast.setDuration(Toast.LENGTH_LONG);
                                        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);
                                        toast.show();

                                        break;
                                    }



                                    // stored is rebuilt from the row just read, replacing the
                                    // padded value from the top of the round.
                                    stored = data[0];
                                    if (!city.contains(",")) {
                                        stored = data[0].substring(0, data[0].indexOf(",")) + " ";
                                    }

                                    counter += 1;

                                    // Both sides are uppercase, and spaces are not compared. Typed
                                    // "PARIS" against stored "Paris, FR" compares "PARIS " with
                                    // "PARIS" and matches. Typed "PARIS,FR" compares the full
                                    // stored name.
                                    found = stored.toUpperCase().replace(" ", "").contains(city.replace(" ", ""));
                                    if (found || (counter >= 7)) {
                                        break;
                                    }
                                }

                                // The rounds ran out with no row 0 of the typed name, such as the
                                // earlier city while the load is still on its way.
                                if (counter >= 7 && !found) {

                                    LayoutInflater inflater = getLayoutInflater();

                                    View layout = inflater.inflate(R.layout.toast,
                                            view.findViewById(R.id.toast_layout_root));

                                    ImageView image = layout.findViewById(R.id.image);
                                    image.setImageResource(R.drawable.introthunder);
                                    TextView text = layout.findViewById(R.id.text);
                                    text.setText("Network takes too long to respond.");

                                    Toast toast = new Toast(getActivity().getApplicationContext());
                                    toast.setView(layout);
                                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);
                                    toast.show();
                                    // Returns without screenRefresh, so the screen keeps its old
                                    // text even though the arrays already hold the latest rows
                                    // from the loop.
                                    return false;

                                } else {
                                    // Selecting all the text lets the next typed name replace the
                                    // old one at once.
                                    selectCity.setSelectAllOnFocus(true);
                                    selectCity.selectAll();


                                    ((HomeActivity) getContext()).setAdapter(pageValue);

                                    loadRows();
                                    screenRefresh();

                                    // Row 0 is read again so the status check sees the latest row;
                                    // a status containing "1" stores data[0] through
                                    // insertSearched.
                                    data = dbHelper.getWeather(dbRead, 0);

                                    if (data[7].contains("1"))
                                        dbHelper.insertSearched(data[0]);

                                }

                            }
                        } catch (NullPointerException e){
                            // A NullPointerException anywhere above, such as data still null, ends
                            // here with the event unconsumed.
                            return false;
                        }
                        // Handled ENTER presses, including those ended by the error-status break,
                        // report the event as consumed.
                        return true;
                    }
                }
                return false;
            }
        });

        return view;
    }


    /**
     * Forwards uri to mListener only when one is set.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }



    /**
     * Clearing mListener here keeps onButtonPressed from calling a listener after the fragment
     * leaves its activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Name in use: screenRefresh writes data[0] into it, and the handlers overwrite it with the
     * name they pass to taskLoadUp. executeAll uses a local variable instead, except inside the
     * locationData calls it makes.
     */
    String city;


    /**
     * Callback type for mListener; onButtonPressed calls it with the given URI.
     */
    public interface OnFragmentInteractionListener {

        void onFragmentInteraction(Uri uri);
    }

    /**
     * Reads this page's four rows from dbRead into data, data2, data3 and data4: for pageValue 0
     * they are rows 0, 5, 6 and 7, for 2 they are rows 2, 11, 12 and 13. Every caller in this
     * class runs it on the main thread, which its polling blocks.
     */
    public void loadRows(){
        data = dbHelper.getWeather(dbRead, pageValue);
        data2 = dbHelper.getWeather(dbRead, pageValue * 3 + 5);
        data3 = dbHelper.getWeather(dbRead, pageValue * 3 + 6);
        data4 = dbHelper.getWeather(dbRead, pageValue * 3 + 7);

        try {
            // A status containing "error" returns at once with the rows as read, skipping both the
            // polling and notifyDataSetChanged.
            if (data[7].contains("error")) {
                return;
            }

            // Polls every 200 ms, rereading all four rows, while row pageValue has no description.
            // There is no round limit: the loop ends when index 1 is filled, or when a reread row
            // is null and the NullPointerException ends it.
            while (data[1] == null) {

                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                data = dbHelper.getWeather(dbRead, pageValue);
                data2 = dbHelper.getWeather(dbRead, pageValue * 3 + 5);
                data3 = dbHelper.getWeather(dbRead, pageValue * 3 + 6);
                data4 = dbHelper.getWeather(dbRead, pageValue * 3 + 7);
                Log.d("first line", "data1");
            }

            // Reached only after a row with a description, so the pager is told of changes only
            // then.
            swipeAdapter.notifyDataSetChanged();
        } catch (NullPointerException e){
            // A null row, or a null status at index 7, lands here; the arrays keep whatever the
            // last read returned.
            Log.d("first line", "exception1");
        }
    }

    /**
     * Draws the arrays loaded by loadRows into the headline, background and slot views, without
     * reading the database itself.
     */
    public void screenRefresh(){
        try {
            // Runs first, so a null data throws before any text changes.
            backGroundSetter(data[1]);
            city = data[0];
            cityField.setText(city);
            detailsField.setText(data[1]);
            currentTemperatureField.setText(data[2]);
            humidity_field.setText(data[5]);
            pressure_field.setText(data[4]);
            updatedField.setText(data[6]);
            text9am.setText(data2[1]);
            text9amtemp.setText(data2[2]);
            text3pm.setText(data3[1]);
            text3pmtemp.setText(data3[2]);
            text9pm.setText(data4[1]);
            text9pmtemp.setText(data4[2]);



            imageSetter(data2[1], img9am);
            imageSetter(data3[1], img3pm);
            imageSetter(data4[1], img9pm);
        } catch (NullPointerException e) {
            // On a null row, rows are reread and the thread sleeps 1 s, but nothing is redrawn:
            // fields set before the failing line keep their new text and the rest keep their old
            // text until the next call.
            loadRows();
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
                Thread.currentThread().interrupt();
            }

            Log.d("first line", "Exception Caught!");
        }
    }

    /**
     * Only pages above 0 change: slot labels and the heading are set, and the search field and the
     * location and refresh buttons are hidden, so a city can be changed only from page 0.
     */
    public void screenSetter(int page){
        if (page > 0){
            am9.setText("9 AM");
            pm3.setText("3 PM");
            pm9.setText("9 PM");
            during.setText(" During the Day ");
            selectCity.setVisibility(View.GONE);
            locationFind.setVisibility(View.GONE);
            refreshButton.setVisibility(View.GONE);
        }
    }

    /**
     * The view argument is not read; the window token comes from the activity's currently focused
     * view.
     */
    public void hideKeyBoard(View view){
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View focused = getActivity().getCurrentFocus();
        // nothing focused means no keyboard to hide
        if (focused == null) {
            return;
        }
        imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);


    }

    /**
     * Makes the animation image visible and returns view unchanged; animationDrawable is not
     * started here.
     */
    public View startBar(final View view){

            animationDraw.setVisibility(View.VISIBLE);

        return view;
    }

    /**
     * Runs executeAll on a pool thread with the progress bar shown, then calls
     * HomeActivity.setAdapter(pageValue).
     */
    public class WeatherLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute and onPostExecute run on the main thread, so the progress bar can be
            // changed here but not in doInBackground.
            progress.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progress.setVisibility(View.GONE);
            ((HomeActivity) getActivity()).setAdapter(pageValue);
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Pool threads are reused, and Looper.prepare throws if the thread already has a
            // looper, hence the check.
            if ( Looper.myLooper() == null ) {
                Looper.prepare();
            }

            // executeAll's sleeps and polls block this pool thread rather than the main thread.
            executeAll();

            return null;
        }
    }

    /**
     * Draws a picture for a weather description as imageView's background. One of three image sets
     * is chosen at random, the first keyword found in that set's chain picks the picture, and hour
     * picks a day or night variant for most keywords. Keywords are matched case-sensitively in
     * uppercase, so a lowercase description matches none.
     */
    public void imageSetter(String param,  ImageView imageView){

        int imageSet = 1 + rand.nextInt(3);

        // Set 1 runs two chains one after the other, and when both match the second's pick stays:
        // "LIGHT RAIN" gets lightrain or rainnight from the first chain, then heavyrain from the
        // second chain's RAIN branch. A description matching neither chain leaves the background
        // as it was.
        if (imageSet == 1 && param != null) {

            if (param.contains("CLEAR")) {
                // Day for CLEAR is hours 7 to 18; the other keywords test hour <= 19, so their day
                // runs 7 to 19. At 19:00 a clear sky gets the night picture while few clouds gets
                // the day one.
                if (6 < hour && hour < 19)
                    imageView.setBackgroundResource(R.drawable.clearskymorning);
                else
                    imageView.setBackgroundResource(R.drawable.clearskynight);
            } else if (param.contains("FEW CLOUDS")) {
                if (6 < hour && hour <= 19)
                    imageView.setBackgroundResource(R.drawable.fewcloudsmorning);
                else
                    imageView.setBackgroundResource(R.drawable.fewcloudsnight);
            } else if (param.contains("SCATTER")) {
                if (6 < hour && hour <= 19)
                    imageView.setBackgroundResource(R.drawable.scatteredcloudsmorning);
                else
                    imageView.setBackgroundResource(R.drawable.scatteredcloudsnight);
            } else if (param.contains("BROKEN")) {
                if (6 < hour && hour <= 19)
                    imageView.setBackgroundResource(R.drawable.brokencloudsmorning);
                else
                    imageView.setBackgroundResource(R.drawable.scatteredcloudsnight);
            } else if (param.contains("LIGHT RAIN")) {
                if (6 < hour && hour <= 19)
                    imageView.setBackgroundResource(R.drawable.lightrain);
                else
                    imageView.setBackgroundResource(R.drawable.rainnight);
            } else if (param.contains("THUNDER")) {
                if (6 < hour && hour <= 19)
                    imageView.setBackgroundResource(R.drawable.heavyrain);
                else
                    imageView.setBackgroundResource(R.drawable.thunderstorm);
            } else if (param.contains("LIGHT SNOW")) {
                if (6 < hour && hour <= 19)
                    imageView.setBackgroundResource(R.drawable.snowmorning);
                else
                    imageView.setBackgroundResource(R.drawable.snownight);
            }

            if (param.contains("SNOW")) {
                if (6 < hour && hour <= 19)
                    imageView.setBackgroundResource(R.drawable.snowmorning);
                else
                    imageView.setBackgroundResource(R.drawable.snownight);
            } else if (param.contains("MIST")) {
                imageView.setBackgroundResource(R.drawable.mist);
            } else if (param.contains("SHOWER RAIN")) {
                imageView.setBackgroundResource(R.drawable.heavyrain);
            } else if (param.contains("RAIN")) {
                imageView.setBackgroundResource(R.drawable.heavyrain);
            } else if (param.contains("HAZE")) {
                imageView.setBackgroundResource(R.drawable.haze);
            } else if (param.contains("FOG")) {
                imageView.setBackgroundResource(R.drawable.mist);
            }else if (param.contains("CLOUDS")) {
                if (6 < hour && hour <= 19)
                    imageView.setBackgroundResource(R.drawable.brokencloudsmorning);
                else
                    imageView.setBackgroundResource(R.drawable.scatteredcloudsnight);
            } else if (param.contains("RAIN")) {
                if (6 < hour && hour <= 19)
                    imageView.setBackgroundResource(R.drawable.showerrainmorning);
                else
                    imageView.setBackgroundResource(R.drawable.showerrainmorning);

                    }
        } else if(imageSet == 2 && param != null){

            // Set 2 has one chain; a description matching none of its keywords leaves the
            // background as it was.
            if (param.contains("CLEAR")) {
                if (6 < hour && hour < 19)
                    imageView.setBackgroundResource(R.drawable.clearskymorning2);
                else
                    imageView.setBackgroundResource(R.drawable.clearskynigh2);
            } else if (param.contains("FEW CLOUDS")) {
                if (6 < hour && hour <= 19)
                    imageView.setBackgroundResource(R.drawable.fewcloudsmorning);
                else
                    imageView.setBackgroundResource(R.drawable.fewcloudsnight2);
            } else if (param.contains("SCATTER")) {
                if (6 < hour && hour <= 19)
                    imageView.setBackgroundResource(R.drawable.scatteredclouds2);
                else
                    imageView.setBackgroundResource(R.drawable.scatteredcloudsnight2);
            } else if (param.contains("BROKEN")) {
                if (6 < hour && hour <= 19)
                    imageView.setBackgroundResource(R.drawable.brokencloudsmorning);
                else
                    imageView.setBackgroundResource(R.drawable.brokenclouds2);
            } else if (param.contains("LIGHT RAIN")) {
                if (6 < hour && hour <= 19)
                    imageView.setBackgroundResource(R.drawable.lightrain2);
                else
                    imageView.setBackgroundResource(R.drawable.lightrainnight2);
            } else if (param.contains("THUNDER")) {
                if (6 < hour && hour <= 19)
                    imageView.setBackgroundResource(R.drawable.showerrainmorning);
                else
                    imageView.setBackgroundResource(R.drawable.showerrainnight2);
            } else if (param.contains("SNOW")) {
                if (6 < hour && hour <= 19)
                    imageView.setBackgroundResource(R.drawable.snow2);
                else
                    imageView.setBackgroundResource(R.drawable.snow2);
            } else if (param.contains("MIST")) {
                imageView.setBackgroundResource(R.drawable.lightrain2);
            } else if (param.contains("SHOWER RAIN")) {
                imageView.setBackgroundResource(R.drawable.showerrainmorning);
            } else if (param.contains("RAIN")) {
                imageView.setBackgroundResource(R.drawable.lightrain2);
            } else if (param.contains("HAZE")) {
                imageView.setBackgroundResource(R.drawable.haze2);
            } else if (param.contains("FOG")) {
                imageView.setBackgroundResource(R.drawable.mist2);
            }else if (param.contains("CLOUDS")) {
                if (6 < hour && hour <= 19)
                    imageView.setBackgroundResource(R.drawable.brokenclouds2);
                else
                    imageView.setBackgroundResource(R.drawable.brokenclouds2);
            } else if (param.contains("RAIN")) {
                if (6 < hour && hour <= 19)
                    imageView.setBackgroundResource(R.drawable.lightrain2);
                else
                    imageView.setBackgroundResource(R.drawable.lightrainnight2);

            }

        } else if(imageSet == 3 && param != null){

            // Set 3 ends in a clearsky2 default, so any non-null description sets a picture;
            // "SHOWER RAIN" matches none of the keywords before its own and gets showerrainnight3.
            if (param.contains("CLEAR")) {
                if (6 < hour && hour < 19)
                    imageView.setBackgroundResource(R.drawable.clearsky1);
                else
                    imageView.setBackgroundResource(R.drawable.clearskynightx1);
            } else if (param.contains("FEW CLOUDS")) {
                if (6 < hour && hour <= 19)
                    imageView.setBackgroundResource(R.drawable.clouds4);
                else
                    imageView.setBackgroundResource(R.drawable.clouds5);
            } else if (param.contains("SCATTER")) {
                if (6 < hour && hour <= 19)
                    imageView.setBackgroundResource(R.drawable.clouds3);
                else
                    imageView.setBackgroundResource(R.drawable.clouds3);
            } else if (param.contains("BROKEN")) {
                if (6 < hour && hour <= 19)
                    imageView.setBackgroundResource(R.drawable.clouds2);
                else
                    imageView.setBackgroundResource(R.drawable.clouds2);
            } else if (param.contains("LIGHT RAIN")) {
                if (6 < hour && hour <= 19)
                    imageView.setBackgroundResource(R.drawable.rain5);
                else
                    imageView.setBackgroundResource(R.drawable.rain6);
            } else if (param.contains("THUNDER")) {
                if (6 < hour && hour <= 19)
                    imageView.setBackgroundResource(R.drawable.showerrainmorning);
                else
                    imageView.setBackgroundResource(R.drawable.showerrainnight2);
            } else if (param.contains("SNOW")) {
                if (6 < hour && hour <= 19)
                    imageView.setBackgroundResource(R.drawable.snowmorning2);
                else
                    imageView.setBackgroundResource(R.drawable.snowmorning1);
            } else if (param.contains("MIST")) {
                imageView.setBackgroundResource(R.drawable.haze3);
            } else if (param.contains("SHOWER RAIN")) {
                imageView.setBackgroundResource(R.drawable.showerrainnight3);
            } else if (param.contains("RAIN")) {
                imageView.setBackgroundResource(R.drawable.rain3);
            } else if (param.contains("HAZE")) {
                imageView.setBackgroundResource(R.drawable.haze3);
            } else if (param.contains("FOG")) {
                imageView.setBackgroundResource(R.drawable.mist2);
            }else if (param.contains("CLOUDS")) {
                if (6 < hour && hour <= 19)
                    imageView.setBackgroundResource(R.drawable.clouds1);
                else
                    imageView.setBackgroundResource(R.drawable.clouds1);
            } else if (param.contains("RAIN")) {
                if (6 < hour && hour <= 19)
                    imageView.setBackgroundResource(R.drawable.rain2);
                else
                    imageView.setBackgroundResource(R.drawable.rain2);

            } else{
                imageView.setBackgroundResource(R.drawable.clearsky2);
            }

        } else {
            // Reached only when param is null, since imageSet is always 1, 2 or 3.
            imageView.setBackgroundResource(R.drawable.clearsky2);
        }
    }

    /**
     * Same keyword chains and image sets as imageSetter, always drawing into the background field.
     * Unlike imageSetter, a null description leaves the background unchanged instead of drawing
     * clearsky2.
     */
    public void backGroundSetter(String param){



                int imageSet = 1 + rand.nextInt(3);


        if (param != null){

            if (imageSet == 1) {
                if (param.contains("CLEAR")) {
                    if (6 < hour && hour < 19)
                        imageView.setBackgroundResource(R.drawable.clearskymorning);
                    else
                        imageView.setBackgroundResource(R.drawable.clearskynight);
                } else if (param.contains("FEW CLOUDS")) {
                    if (6 < hour && hour <= 19)
                        imageView.setBackgroundResource(R.drawable.fewcloudsmorning);
                    else
                        imageView.setBackgroundResource(R.drawable.fewcloudsnight);
                } else if (param.contains("SCATTER")) {
                    if (6 < hour && hour <= 19)
                        imageView.setBackgroundResource(R.drawable.scatteredcloudsmorning);
                    else
                        imageView.setBackgroundResource(R.drawable.scatteredcloudsnight);
                } else if (param.contains("BROKEN")) {
                    if (6 < hour && hour <= 19)
                        imageView.setBackgroundResource(R.drawable.brokencloudsmorning);
                    else
                        imageView.setBackgroundResource(R.drawable.scatteredcloudsnight);
                } else if (param.contains("LIGHT RAIN")) {
                    if (6 < hour && hour <= 19)
                        imageView.setBackgroundResource(R.drawable.lightrain);
                    else
                        imageView.setBackgroundResource(R.drawable.rainnight);
                } else if (param.contains("THUNDER")) {
                    if (6 < hour && hour <= 19)
                        imageView.setBackgroundResource(R.drawable.heavyrain);
                    else
                        imageView.setBackgroundResource(R.drawable.thunderstorm);
                } else if (param.contains("LIGHT SNOW")) {
                    if (6 < hour && hour <= 19)
                        imageView.setBackgroundResource(R.drawable.snowmorning);
                    else
                        imageView.setBackgroundResource(R.drawable.snownight);
                }

                if (param.contains("SNOW")) {
                    if (6 < hour && hour <= 19)
                        imageView.setBackgroundResource(R.drawable.snowmorning);
                    else
                        imageView.setBackgroundResource(R.drawable.snownight);
                } else if (param.contains("MIST")) {
                    imageView.setBackgroundResource(R.drawable.mist);
                } else if (param.contains("SHOWER RAIN")) {
                    imageView.setBackgroundResource(R.drawable.heavyrain);
                } else if (param.contains("RAIN")) {
                    imageView.setBackgroundResource(R.drawable.heavyrain);
                } else if (param.contains("HAZE")) {
                    imageView.setBackgroundResource(R.drawable.haze);
                } else if (param.contains("FOG")) {
                    imageView.setBackgroundResource(R.drawable.mist);
                }else if (param.contains("CLOUDS")) {
                    if (6 < hour && hour <= 19)
                        imageView.setBackgroundResource(R.drawable.brokencloudsmorning);
                    else
                        imageView.setBackgroundResource(R.drawable.scatteredcloudsnight);
                } else if (param.contains("RAIN")) {
                    if (6 < hour && hour <= 19)
                        imageView.setBackgroundResource(R.drawable.showerrainmorning);
                    else
                        imageView.setBackgroundResource(R.drawable.showerrainmorning);

                }
            } else if(imageSet == 2){

                if (param.contains("CLEAR")) {
                    if (6 < hour && hour < 19)
                        imageView.setBackgroundResource(R.drawable.clearskymorning2);
                    else
                        imageView.setBackgroundResource(R.drawable.clearskynigh2);
                } else if (param.contains("FEW CLOUDS")) {
                    if (6 < hour && hour <= 19)
                        imageView.setBackgroundResource(R.drawable.fewcloudsmorning);
                    else
                        imageView.setBackgroundResource(R.drawable.fewcloudsnight2);
                } else if (param.contains("SCATTER")) {
                    if (6 < hour && hour <= 19)
                        imageView.setBackgroundResource(R.drawable.scatteredclouds2);
                    else
                        imageView.setBackgroundResource(R.drawable.scatteredcloudsnight2);
                } else if (param.contains("BROKEN")) {
                    if (6 < hour && hour <= 19)
                        imageView.setBackgroundResource(R.drawable.brokencloudsmorning);
                    else
                        imageView.setBackgroundResource(R.drawable.brokenclouds2);
                } else if (param.contains("LIGHT RAIN")) {
                    if (6 < hour && hour <= 19)
                        imageView.setBackgroundResource(R.drawable.lightrain2);
                    else
                        imageView.setBackgroundResource(R.drawable.lightrainnight2);
                } else if (param.contains("THUNDER")) {
                    if (6 < hour && hour <= 19)
                        imageView.setBackgroundResource(R.drawable.showerrainmorning);
                    else
                        imageView.setBackgroundResource(R.drawable.showerrainnight2);
                } else if (param.contains("SNOW")) {
                    if (6 < hour && hour <= 19)
                        imageView.setBackgroundResource(R.drawable.snow2);
                    else
                        imageView.setBackgroundResource(R.drawable.snow2);
                } else if (param.contains("MIST")) {
                    imageView.setBackgroundResource(R.drawable.lightrain2);
                } else if (param.contains("SHOWER RAIN")) {
                    imageView.setBackgroundResource(R.drawable.showerrainmorning);
                } else if (param.contains("RAIN")) {
                    imageView.setBackgroundResource(R.drawable.lightrain2);
                } else if (param.contains("HAZE")) {
                    imageView.setBackgroundResource(R.drawable.haze2);
                } else if (param.contains("FOG")) {
                    imageView.setBackgroundResource(R.drawable.mist2);
                }else if (param.contains("CLOUDS")) {
                    if (6 < hour && hour <= 19)
                        imageView.setBackgroundResource(R.drawable.brokenclouds2);
                    else
                        imageView.setBackgroundResource(R.drawable.brokenclouds2);
                } else if (param.contains("RAIN")) {
                    if (6 < hour && hour <= 19)
                        imageView.setBackgroundResource(R.drawable.lightrain2);
                    else
                        imageView.setBackgroundResource(R.drawable.lightrainnight2);

                }
            } else if(imageSet == 3){

                if (param.contains("CLEAR")) {
                    if (6 < hour && hour < 19)
                        imageView.setBackgroundResource(R.drawable.clearsky1);
                    else
                        imageView.setBackgroundResource(R.drawable.clearskynightx1);
                } else if (param.contains("FEW CLOUDS")) {
                    if (6 < hour && hour <= 19)
                        imageView.setBackgroundResource(R.drawable.clouds4);
                    else
                        imageView.setBackgroundResource(R.drawable.clouds5);
                } else if (param.contains("SCATTER")) {
                    if (6 < hour && hour <= 19)
                        imageView.setBackgroundResource(R.drawable.clouds3);
                    else
                        imageView.setBackgroundResource(R.drawable.clouds3);
                } else if (param.contains("BROKEN")) {
                    if (6 < hour && hour <= 19)
                        imageView.setBackgroundResource(R.drawable.clouds2);
                    else
                        imageView.setBackgroundResource(R.drawable.clouds2);
                } else if (param.contains("LIGHT RAIN")) {
                    if (6 < hour && hour <= 19)
                        imageView.setBackgroundResource(R.drawable.rain5);
                    else
                        imageView.setBackgroundResource(R.drawable.rain6);
                } else if (param.contains("THUNDER")) {
                    if (6 < hour && hour <= 19)
                        imageView.setBackgroundResource(R.drawable.showerrainmorning);
                    else
                        imageView.setBackgroundResource(R.drawable.showerrainnight2);
                } else if (param.contains("SNOW")) {
                    if (6 < hour && hour <= 19)
                        imageView.setBackgroundResource(R.drawable.snowmorning2);
                    else
                        imageView.setBackgroundResource(R.drawable.snowmorning1);
                } else if (param.contains("MIST")) {
                    imageView.setBackgroundResource(R.drawable.haze3);
                } else if (param.contains("SHOWER RAIN")) {
                    imageView.setBackgroundResource(R.drawable.showerrainnight3);
                } else if (param.contains("RAIN")) {
                    imageView.setBackgroundResource(R.drawable.rain3);
                } else if (param.contains("HAZE")) {
                    imageView.setBackgroundResource(R.drawable.haze3);
                } else if (param.contains("FOG")) {
                    imageView.setBackgroundResource(R.drawable.mist2);
                }else if (param.contains("CLOUDS")) {
                    if (6 < hour && hour <= 19)
                        imageView.setBackgroundResource(R.drawable.clouds1);
                    else
                        imageView.setBackgroundResource(R.drawable.clouds1);
                } else if (param.contains("RAIN")) {
                    if (6 < hour && hour <= 19)
                        imageView.setBackgroundResource(R.drawable.rain2);
                    else
                        imageView.setBackgroundResource(R.drawable.rain2);

                } else{
                    imageView.setBackgroundResource(R.drawable.clearsky2);
                }

            } else {
                imageView.setBackgroundResource(R.drawable.clearsky2);
            }
        }


    }

    /**
     * Finds a city for the current location, polling every 150 ms until cityByLocality returns
     * one. It then starts the load and waits 3 s. Any NullPointerException, such as a detached
     * fragment, is dropped.
     */
    public void locationData(){
        // Blocks the calling thread throughout: the location button calls it on the main thread,
        // and executeAll on WeatherLoadTask's pool thread.
        try {
            Location location = ((HomeActivity) getActivity()).refresh();
            try {
                // 600 ms between refresh and the first cityByLocality call; later rounds wait only
                // 150 ms.
                Thread.sleep(600);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }

        city = ((HomeActivity) getActivity()).cityByLocality(location);

        // There is no round limit: it stops when a name comes back, or when getActivity() returns
        // null after detachment and the NullPointerException ends the method through the outer
        // catch.
        while (city == null) {
            try {
                Thread.sleep(150);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }


            location = ((HomeActivity) getActivity()).refresh();


            city = ((HomeActivity) getActivity()).cityByLocality(location);
        }

        ((HomeActivity) getActivity()).taskLoadUp(city);
        try {
            // 3 s for the load before the caller reads row 0 again.
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    } catch (NullPointerException e){

        }
    }



    /**
     * onCreateView calls this only on page 0, and only when loadRows found no row 0.
     */
    public void startWeatherLoad(){
        // Off the serial executor, which would hold back the DownloadWeather it waits for.
        new WeatherLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs on WeatherLoadTask's pool thread: polls for a Location, then for a locality name, hands
     * it to taskLoadUp, waits 2.5 s, then follows the same status checks and fallbacks as the
     * location button with longer waits. It writes data from this thread without redrawing;
     * onPostExecute's setAdapter call comes after it.
     */
    public void executeAll(){

        Location location = ((HomeActivity) getActivity()).refresh();

        // Polls refresh every 1.5 s, with no round limit, while it returns null.
        while(location == null){

            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            location = ((HomeActivity) getActivity()).refresh();



        }

        String place = ((HomeActivity) getActivity()).cityByLocality(location);

        // Each round takes about 1 s: 500 ms, a fresh Location, 500 ms more, then a new lookup.
        while (place == null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }


            location = ((HomeActivity) getActivity()).refresh();
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }

            place = ((HomeActivity) getActivity()).cityByLocality(location);
        }

        ((HomeActivity) getActivity()).taskLoadUp(place);
        try {
            Thread.sleep(2500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }

        // Row 0 is first read 2.5 s after taskLoadUp.
        data = dbHelper.getWeather(dbRead, 0);

        // No row 0 yet, when the load is slower than the wait: look up and load once more.
        if (data == null || data[7] == null) {
            locationData();
        }

        data = dbHelper.getWeather(dbRead, 0);
        // A status containing "e" retries with cityBySubAdminArea's name, and then with
        // cityByAdminArea's name below, the same fallback as the location button.
        if (data[7].contains("e")) {
            // Here the name is fetched 2 s before taskLoadUp is called, while the location button
            // calls it at once.
            place = ((HomeActivity) getActivity()).cityBySubAdminArea(location);
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }

            ((HomeActivity) getActivity()).taskLoadUp(place);

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        // Read again so the second status check sees the row after the first fallback.
        data = dbHelper.getWeather(dbRead, 0);

        if (data == null || data[7] == null) {
            locationData();
            data = dbHelper.getWeather(dbRead, 0);
        }
        // Last fallback; after its 1 s wait the method ends without reading row 0 again.
        if (data[7].contains("e")) {
            place = ((HomeActivity) getActivity()).cityByAdminArea(location);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }

            ((HomeActivity) getActivity()).taskLoadUp(place);

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

}
