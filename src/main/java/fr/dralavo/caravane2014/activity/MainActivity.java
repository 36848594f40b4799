/*
 * The home screen. It opens the live, photo, gallery and credits screens, opens the configured
 * competition URL in a browser, and shows or hides a preferences panel. A horn toggle controls
 * whether a shake, reported by ShakerManager, plays a sound. The toggle listener and the shake
 * listener share the hornActivated flag. The MediaPlayer is created on the first shake that plays
 * the sound, reused after that, and released in onDestroy.
 */
package fr.dralavo.caravane2014.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import fr.dralavo.caravane2014.CaravaneApplication;
import fr.dralavo.caravane2014.R;
import fr.dralavo.caravane2014.util.ShakerManager;

public class MainActivity extends Activity {
	
	private static final int RESULT_SETTINGS = 1;

	private FrameLayout liveButton;
	private ToggleButton hornButton;
	private Button cameraButton;
	private FrameLayout galleryButton;
	private FrameLayout competitionButton;
	private Button preferencesButton;
	private Button validatePrefsButton;
	private Button creditsButton;
	private FrameLayout prefsFragment;

	private MediaPlayer mp;
	/**
	 * Written only by the toggle listener and read only by the shake listener. It starts false, so
	 * shakes stay silent until the toggle is checked.
	 */
	private Boolean hornActivated = false;
	private ShakerManager shakerManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		liveButton = (FrameLayout) findViewById(R.id.button_liveview);
		hornButton = (ToggleButton) findViewById(R.id.button_horn);
		cameraButton = (Button) findViewById(R.id.button_camera);
		galleryButton = (FrameLayout) findViewById(R.id.button_gallery);
		competitionButton = (FrameLayout) findViewById(R.id.button_competition);
		preferencesButton = (Button) findViewById(R.id.button_preferences);
		validatePrefsButton = (Button) findViewById(R.id.validate_prefs);
		creditsButton = (Button) findViewById(R.id.credits_button);
		prefsFragment = (FrameLayout) findViewById(R.id.prefs_fragment_layout);
		// This runs after setContentView because hideModal looks up the modal view. Running it
		// before the listeners means the preferences panel always starts hidden.
		hideModal();

		initButtonListeners();
		initShaker();
	}
	
	private void initButtonListeners() {
		liveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, LiveActivity.class));
			}
		});

		hornButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				hornActivated = isChecked;
			}
		});

		cameraButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MainActivity.this,
						PhotoSourceActivity.class);
				startActivity(i);
			}
		});

		galleryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this,
						GalleryActivity.class));
			}
		});

		competitionButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The URL is read from the application config each time the button is clicked, not
				// once at startup.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(
						CaravaneApplication.getInstance().getConfig().getProperty("caravane.www.competition_url")));
				startActivity(browserIntent);
			}
		});

		preferencesButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showModal();
			}
		});

		validatePrefsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideModal();
			}
		});
		
		creditsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, CreditsActivity.class));
			}
		});
	}
	
	private void initShaker() {
		shakerManager = new ShakerManager(this, 8f);
		// The listener stays registered for the activity's whole life. Muting works through the
		// flag checked on each shake, not by unregistering.
		shakerManager.setOnShakeListener(new ShakerManager.OnShakeListener() {
			@Override
			public void onShake(float acceleration) {
				if (hornActivated) {
					playHorn();
				}
			}
		});
	}

	private void playHorn() {
		// The player is created lazily and then kept, so later shakes reuse the same prepared
		// sound.
		if (mp == null) {
			mp = MediaPlayer.create(this, R.raw.horn_sound);
		}
		// A shake during playback is ignored rather than restarting the sound. Once the sound has
		// finished, start plays it again from the beginning.
		if (!mp.isPlaying()) {
			mp.start();
		}
	}

	@Override
	protected void onDestroy() {
		// The horn's player holds native resources until it is released.
		if (mp != null) {
			mp.release();
		}
		super.onDestroy();
	}

	private boolean stopHorn() {
		if (mp != null && mp.isPlaying()) {
			mp.stop();
			return true;
		}

		return false;
	}
	
	private void showModal() {
		// Everything is reset to hidden first, then the modal and its container frame are made
		// visible together.
		hideModal();
		LinearLayout modal = (LinearLayout) findViewById(R.id.prefs_fragment_modal);
		modal.setVisibility(View.VISIBLE);
		prefsFragment.setVisibility(View.VISIBLE);
	}
	
	private void hideModal() {
		prefsFragment.setVisibility(View.INVISIBLE);
		LinearLayout modal = (LinearLayout) findViewById(R.id.prefs_fragment_modal); 
		modal.setVisibility(View.INVISIBLE);
	}
}
