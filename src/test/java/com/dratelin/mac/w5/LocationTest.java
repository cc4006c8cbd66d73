/*
 * Checks that the location button and the first launch load the forecast for the device's place,
 * and that each failure along the way shows its toast. at grants the location permissions, turns
 * GPS on with a fresh last-known fix and sets the address that PlaceGeocoder hands every Geocoder,
 * so the app's path from fix to address to city name runs without a real device. Tests with no
 * stored row 0 take the first-launch path, shown by the progress bar on page 0.
 */
package com.dratelin.mac.w5;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationTest.PlaceGeocoder.class)
public class LocationTest extends AppCase {

    /**
     * Same order as the app's request, which the permission test compares element by element.
     */
    static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * The app makes a new Geocoder for each lookup; every one answers with the test's address.
     * With no address set, it finds none, as over open water.
     */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        /**
         * Static, so one value reaches every Geocoder the app makes; at sets it, and a test may
         * clear it afterwards.
         */
        static Address address;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return address == null ? Collections.<Address>emptyList() : Collections.singletonList(address);
        }
    }

    static LocationManager locationManager() {
        return (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
    }

    /** Location permitted, GPS on, and the device at this place. */
    static void at(String locality, String countryCode, double latitude, double longitude) {
        shadowOf(app()).grantPermissions(LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Stamped now, as a fresh fix would be.
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        // The app shows the locality and country code together, as Paris, FR.
        PlaceGeocoder.address = new Address(Locale.US);
        PlaceGeocoder.address.setLocality(locality);
        PlaceGeocoder.address.setCountryCode(countryCode);
    }

    @Test
    public void locationButtonLoadsTheForecastOfThePlace() {
        at("Paris", "FR", 48.86, 2.35);
        store("Oslo, NO", "CLEAR SKY");
        open();
        // The place's forecast replaces Oslo, and its name joins the suggestion table.
        click(R.id.findLocation);
        assertEquals("Paris, FR", text(0, R.id.city_field));
        assertEquals("NOW", text(0, R.id.updated_field));
        assertTrue(new DBHelper(activity).getSearched().contains("Paris, FR"));

        // at replaces both the fix and the address, so the second tap finds Lisbon.
        at("Lisbon", "PT", 38.72, -9.14);
        click(R.id.findLocation);
        assertEquals("Lisbon, PT", text(0, R.id.city_field));
        assertTrue(new DBHelper(activity).getSearched().contains("Lisbon, PT"));
    }

    @Test
    public void refusedPermissionLocationOffAndNoNetworkSaySo() {
        store("Oslo, NO", "CLEAR SKY");
        open();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Opening asks for both permissions under request code 10; answering with both denied
        // gives the toast.
        assertEquals(10, request.requestCode);
        assertArrayEquals(LOCATION, request.requestedPermissions);
        activity.onRequestPermissionsResult(10, LOCATION,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("Need your location.", toast());

        // With location off, the tap stops at the location-service check.
        shadowOf(locationManager()).setLocationEnabled(false);
        click(R.id.findLocation);
        assertEquals("Please activate the location service.", toast());

        // Location is still off here, so the network check runs before the location-service check.
        offline();
        click(R.id.findLocation);
        assertEquals("Network Unavailable.", toast());
    }

    @Test
    public void firstLaunchLoadsThePlaceBehindTheProgressBar() throws InterruptedException {
        at("Paris", "FR", 48.86, 2.35);
        // With no row 0 stored, opening takes the first-launch path.
        open();
        View progress = page(0).findViewById(R.id.progress1);
        assertEquals(View.VISIBLE, progress.getVisibility());
        waitForTheFirstLoad();
        assertEquals("Paris, FR", text(0, R.id.city_field));
        assertEquals("TOMORROW", text(1, R.id.updated_field));
    }

    void waitForTheFirstLoad() throws InterruptedException {
        View progress = page(0).findViewById(R.id.progress1);
        // Polls up to 600 × 100 ms, 60 s, until the progress bar goes.
        for (int i = 0; i < 600 && progress.getVisibility() == View.VISIBLE; i++) {
            pass(100);
        }
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void firstLaunchWaitsOutAnAnswerThatComesAfterItsFirstLook() throws Exception {
        at("Paris", "FR", 48.86, 2.35);
        relay = new Relay();
        // Row 0 is read 2.5 s after the load starts.
        relay.delay = 3000;
        // The held answer lands after that first look, and the load must still end on Paris.
        open();
        waitForTheFirstLoad();
        assertEquals("Paris, FR", text(0, R.id.city_field));
    }

    @Test
    public void aPlaceWithNoAddressFallsBackToLondonAndSaysSo() {
        at("Paris", "FR", 48.86, 2.35);
        // Clearing the address after at makes the lookup find nothing.
        PlaceGeocoder.address = null;
        store("Oslo, NO", "CLEAR SKY");
        open();
        // Searching Oslo first puts a loaded city on screen, so the switch to London shows.
        search("oslo");
        click(R.id.findLocation);
        assertEquals("Unable to find the location.", toast());
        assertEquals("London, GB", text(0, R.id.city_field));
    }

    @Test
    public void locationGivesUpWhenNoLoadEverLands() throws IOException {
        at("Paris", "FR", 48.86, 2.35);
        store("Oslo, NO", "CLEAR SKY");
        open();
        // With row 0 deleted and no load able to land, the location path gives up with the
        // slow-network toast.
        new DBHelper(activity).delete();
        // A port that was opened and then closed has no listener, so every request through the
        // proxy is refused and executeGet gives null; closeApp restores the port.
        ServerSocket closed = new ServerSocket(0);
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        closed.close();
        click(R.id.findLocation);
        assertEquals("Network takes too long to respond.", toast());
    }
}
