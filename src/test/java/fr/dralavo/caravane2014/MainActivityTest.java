package fr.dralavo.caravane2014;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import fr.dralavo.caravane2014.activity.CreditsActivity;
import fr.dralavo.caravane2014.activity.GalleryActivity;
import fr.dralavo.caravane2014.activity.LiveActivity;
import fr.dralavo.caravane2014.activity.MainActivity;
import fr.dralavo.caravane2014.activity.PhotoSourceActivity;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void homeButtonsOpenTheirScreens() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);

		assertEquals(LiveActivity.class.getName(), clickAndGetStarted(activity, R.id.button_liveview).getComponent().getClassName());
		assertEquals(GalleryActivity.class.getName(), clickAndGetStarted(activity, R.id.button_gallery).getComponent().getClassName());
		assertEquals(PhotoSourceActivity.class.getName(), clickAndGetStarted(activity, R.id.button_camera).getComponent().getClassName());
		assertEquals(CreditsActivity.class.getName(), clickAndGetStarted(activity, R.id.credits_button).getComponent().getClassName());

		Intent browser = clickAndGetStarted(activity, R.id.button_competition);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(CaravaneApplication.getInstance().getConfig().getProperty("caravane.www.competition_url"), browser.getDataString());
	}

	@Test
	public void aShakePlaysTheHornOnlyWhileTheToggleIsOn() {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(100, 0));
		final AtomicReference<MediaPlayer> horn = new AtomicReference<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> horn.set(player));
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		float[] shake = { 0f, 25f, 0f };

		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, shake).build());
		assertNull(horn.get());

		activity.findViewById(R.id.button_horn).performClick();
		// Gravity alone, and a move below the threshold, are no shake.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 0f, 9.8f, 0f }).build());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 0f, 15f, 0f }).build());
		assertNull(horn.get());

		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, shake).build());
		assertNotNull(horn.get());
		assertTrue(horn.get().isPlaying());
		assertEquals(R.raw.horn_sound, shadowOf(horn.get()).getSourceResId());
	}

	@Test
	public void theProfilePanelShowsThePreferencesAndKeepsWhatWasTyped() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		View panel = activity.findViewById(R.id.prefs_fragment_layout);
		assertEquals(View.INVISIBLE, panel.getVisibility());

		activity.findViewById(R.id.button_preferences).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.prefs_fragment_modal).getVisibility());

		PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.prefs_fragment);
		EditTextPreference username = (EditTextPreference) fragment.findPreference("prefUsername");
		EditTextPreference email = (EditTextPreference) fragment.findPreference("prefEmail");
		assertEquals(activity.getString(R.string.pref_user_name), username.getTitle());
		assertEquals(activity.getString(R.string.pref_user_mail), email.getTitle());
		username.setText("Julie");
		email.setText("julie@example.com");

		activity.findViewById(R.id.validate_prefs).performClick();
		assertEquals(View.INVISIBLE, panel.getVisibility());
		assertEquals("Julie", PreferenceManager.getDefaultSharedPreferences(activity).getString("prefUsername", null));
		assertEquals("julie@example.com", PreferenceManager.getDefaultSharedPreferences(activity).getString("prefEmail", null));
	}

	@Test
	public void creditsShowTheVersionAndGoUpHome() {
		CreditsActivity activity = Robolectric.setupActivity(CreditsActivity.class);

		assertEquals(activity.getString(R.string.title_credits), ((TextView) activity.findViewById(R.id.textviewTitleCredit)).getText().toString());
		assertEquals(activity.getString(R.string.text_credits), ((TextView) activity.findViewById(R.id.textviewTextCredit)).getText().toString());
		assertEquals(activity.getString(R.string.version_credits), ((TextView) activity.findViewById(R.id.textviewVersionCredit)).getText().toString());
		assertEquals("1.0", ((TextView) activity.findViewById(R.id.textviewNumVersionCredit)).getText().toString());

		assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	static Intent clickAndGetStarted(android.app.Activity activity, int id) {
		assertTrue(activity.findViewById(id).performClick());
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertNotNull(started);
		assertFalse(activity.isFinishing());
		return started;
	}
}
