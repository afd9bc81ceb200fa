/*
 * Shows the preference screen built from R.xml.preferences; PreferenceActivity saves each change
 * itself, so nothing here writes values.
 */
package com.cymetra.pipetteplus;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The magnifier switches, stored in the default shared preferences that CustomImageView reads in
 * its onResume.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
