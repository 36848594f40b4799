package fr.dralavo.caravane2014.activity;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import fr.dralavo.caravane2014.R;

/**
 * The profile preferences (prefUsername, prefEmail) in the panels of the home and send screens.
 */
public class UserSettingsFragment extends PreferenceFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}
}
