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

    static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /** The app makes a new Geocoder for each lookup; every one answers with the test's address. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        static Address address;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return Collections.singletonList(address);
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
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        PlaceGeocoder.address = new Address(Locale.US);
        PlaceGeocoder.address.setLocality(locality);
        PlaceGeocoder.address.setCountryCode(countryCode);
    }

    @Test
    public void locationButtonLoadsTheForecastOfThePlace() {
        at("Paris", "FR", 48.86, 2.35);
        store("Oslo, NO", "CLEAR SKY");
        open();
        click(R.id.findLocation);
        assertEquals("Paris, FR", text(0, R.id.city_field));
        assertEquals("NOW", text(0, R.id.updated_field));
        assertTrue(new DBHelper(activity).getSearched().contains("Paris, FR"));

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
        assertEquals(10, request.requestCode);
        assertArrayEquals(LOCATION, request.requestedPermissions);
        activity.onRequestPermissionsResult(10, LOCATION,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("Need your location.", toast());

        shadowOf(locationManager()).setLocationEnabled(false);
        click(R.id.findLocation);
        assertEquals("Please activate the location service.", toast());

        offline();
        click(R.id.findLocation);
        assertEquals("Network Unavailable.", toast());
    }

    @Test
    public void firstLaunchLoadsThePlaceBehindTheProgressBar() throws InterruptedException {
        at("Paris", "FR", 48.86, 2.35);
        open();
        View progress = page(0).findViewById(R.id.progress1);
        assertEquals(View.VISIBLE, progress.getVisibility());
        for (int i = 0; i < 300 && progress.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(100);
            idle();
        }
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals("Paris, FR", text(0, R.id.city_field));
        assertEquals("TOMORROW", text(1, R.id.updated_field));
    }
}
