/*
 * Opens the app through AppCase and checks what a user meets first: five pages with the search
 * controls on page 0 only, suggestions from the seeded city list, the keyboard closing on a
 * background tap, and the popup menu's three screens. The notification tests follow HomeActivity
 * starting W5Service with row 0, through to the posted notification and a repeating alarm whose
 * interval comes from the sync preference. Tests that need a city on screen call store before
 * open.
 */
package com.dratelin.mac.w5;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class AppTest extends AppCase {

    @Test
    public void opensOnFivePagesWithSeededSuggestions() throws InterruptedException {
        open();
        assertTrue(activity.getApplication() instanceof W5);
        assertNotNull(app().getSystemService(NotificationManager.class).getNotificationChannel(W5.CHANNEL_ID));
        assertEquals(5, ((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter().getCount());
        // The search box, location button and refresh button show on page 0 only; page 1 hides
        // them with GONE, so they take no space.
        for (int id : new int[]{R.id.selectCity, R.id.findLocation, R.id.refreshB}) {
            assertEquals(View.VISIBLE, page(0).findViewById(id).getVisibility());
            assertEquals(View.GONE, page(1).findViewById(id).getVisibility());
        }
        assertEquals("", text(0, R.id.am9));
        assertEquals("9 AM", text(1, R.id.am9));
        assertEquals("3 PM", text(1, R.id.pm3));
        assertEquals("9 PM", text(1, R.id.pm9));
        // With nothing searched yet, the suggestion table holds its 102 seeded names.
        assertEquals(102, new DBHelper(activity).getSearched().size());

        AutoCompleteTextView box = page(0).findViewById(R.id.selectCity);
        // Filtering runs off the main thread, so the loop polls up to 100 times 50 ms, 5 s in all,
        // while all 102 names are still offered, idling the main looper so the result is
        // published.
        box.setText("O");
        ListAdapter offered = box.getAdapter();
        for (int i = 0; i < 100 && offered.getCount() == 102; i++) {
            Thread.sleep(50);
            idle();
        }
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < offered.getCount(); i++) {
            items.add(offered.getItem(i));
        }
        // The filter keeps Oslo and Osaka and drops London, GB, which does not start with O.
        assertTrue(items.contains("Oslo, NO"));
        assertTrue(items.contains("Osaka, JP"));
        assertFalse(items.contains("London, GB"));
    }

    @Test
    public void tappingTheBackgroundHidesTheKeyboard() {
        // A stored row 0 keeps the app off the first-launch path that waits for a location.
        store("Oslo, NO", "CLEAR SKY");
        open();
        View box = page(0).findViewById(R.id.selectCity);
        assertTrue(box.requestFocus());
        // Makes the activity report the box as its focused view, as a device would after the focus
        // request.
        shadowOf(activity).setCurrentFocus(box);
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(box, 0);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        page(0).findViewById(R.id.filter).performClick();
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }

    @Test
    public void menuOpensSettingsHelpAndAbout() {
        store("Oslo, NO", "CLEAR SKY");
        open();
        click(R.id.settings);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu menu = popup.getMenu();
        Class<?>[] screens = {SettingsActivity.class, Help.class, About.class};
        // The popup items are Settings, Help and About in that order; getNextStartedActivity takes
        // each intent off the queue, so each pass sees only the start made by its own click.
        for (int i = 0; i < screens.length; i++) {
            shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.getItem(i));
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }

        // The sync list offers 1, 3, 6, 12 and 24 hours, and notifications start switched on.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertArrayEquals(new CharSequence[]{"1", "3", "6", "12", "24"},
                ((ListPreference) settings.findPreference("sync")).getEntryValues());
        assertTrue(((CheckBoxPreference) settings.findPreference("notification")).isChecked());
        Help help = Robolectric.buildActivity(Help.class).setup().get();
        assertEquals(help.getString(R.string.help_text), ((TextView) shadowOf(help).getContentView()).getText().toString());
        About about = Robolectric.buildActivity(About.class).setup().get();
        assertEquals(about.getString(R.string.about_text), ((TextView) shadowOf(about).getContentView()).getText().toString());
    }

    @Test
    public void openingWithAForecastNotifiesAndRepeatsEverySyncPeriod() {
        // Written before open because the alarm is set as the activity starts: 3 hours is 3 ×
        // 3,600,000 = 10,800,000 ms.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("sync", "3").commit();
        store("Oslo, NO", "CLEAR SKY");
        open();
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(W5Service.class.getName(), started.getComponent().getClassName());
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        assertEquals(10_800_000L, shadowOf(alarms).getNextScheduledAlarm().getIntervalMs());

        // Robolectric records a started service without running it, so the captured intent is run
        // by hand; the text is the description, two spaces, then the max temperature that store
        // wrote.
        Robolectric.buildService(W5Service.class, started).create().startCommand(0, 1);
        List<Notification> posted = shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals(W5.CHANNEL_ID, posted.get(0).getChannelId());
        assertEquals("Oslo, NO", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("CLEAR SKY  1.0°C", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void withNothingStoredTheServicePostsNothing() {
        open();
        // Open still starts the service when no row 0 exists, but with no forecast to pass, it
        // posts nothing.
        Robolectric.buildService(W5Service.class, shadowOf(app()).getNextStartedService()).create().startCommand(0, 1);
        assertTrue(shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }

    @Test
    public void notificationTurnedOffInSettingsStopsTheServiceOnResume() {
        store("Oslo, NO", "CLEAR SKY");
        open();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((CheckBoxPreference) settings.findPreference("notification")).setChecked(false);
        // Drops the start made by open, so the last check sees only what resume does.
        shadowOf(app()).clearStartedServices();

        // Resuming rereads the preference and, with it off, stops the service rather than starting
        // it.
        controller.pause().resume();
        assertEquals(W5Service.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertNull(shadowOf(app()).getNextStartedService());
    }
}
