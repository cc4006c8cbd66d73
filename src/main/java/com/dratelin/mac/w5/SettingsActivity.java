package com.dratelin.mac.w5;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Writes "sync" (hours between notification updates, as text) and "notification" (on/off) to the
 * default shared preferences, where HomeActivity reads them.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
