/*
 * The final step of the photo flow. It reuses PhotoValidationActivity's onCreate sequence by
 * overriding initViews, initPhoto and initListeners. On start it uploads at once when the photo
 * and the stored username and email are valid; otherwise it opens the preferences modal, whose
 * button starts the upload once both pass. The upload runs as a PostFile AsyncTask that sends a
 * multipart form, and the result on the main thread chooses between a success modal, an error
 * modal plus a reminder alarm, or only the alarm. Three modals share one container frame, and
 * hideModals resets all of them before one is shown.
 */
package fr.dralavo.caravane2014.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import fr.dralavo.caravane2014.CaravaneApplication;
import fr.dralavo.caravane2014.R;
import fr.dralavo.caravane2014.http.Client;
import fr.dralavo.caravane2014.model.Photo;
import fr.dralavo.caravane2014.receiver.PhotoSheduledNotification;
import fr.dralavo.caravane2014.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoSendActivity extends PhotoValidationActivity {

	private Button validateButton;
	private Button validateSuccessButton;
	private Button validateErrorButton;
	private TextView successTitleTextView;
	private TextView successContentTextView;
	private TextView errorTitleTextView;
	private TextView errorContentTextView;
	private FrameLayout prefsFragment;
	private Button validatePrefsButton;
	private CaravaneApplication application;

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_photo_send);
		imageView = (ImageView) findViewById(R.id.photo_validation_image_view);
		validateButton = (Button) findViewById(R.id.validate);
		validatePrefsButton = (Button) findViewById(R.id.validate_prefs);
		validateSuccessButton = (Button) findViewById(R.id.validate_success);
		validateErrorButton = (Button) findViewById(R.id.validate_error);
		successTitleTextView = (TextView) findViewById(R.id.success_msg_title_textview);
		successContentTextView = (TextView) findViewById(R.id.success_msg_content_textview);
		errorTitleTextView = (TextView) findViewById(R.id.error_msg_title_textview);
		errorContentTextView = (TextView) findViewById(R.id.error_msg_content_textview);
		
		Typeface regularFont = Typeface.createFromAsset(getAssets(), "dinnextltproregular.otf");
		successContentTextView.setTypeface(regularFont);
		errorContentTextView.setTypeface(regularFont);
		Typeface boldFont = Typeface.createFromAsset(getAssets(), "dinnextltprobold.otf");
		successTitleTextView.setTypeface(boldFont);
		errorTitleTextView.setTypeface(boldFont);
		
		prefsFragment = (FrameLayout) findViewById(R.id.prefs_fragment_layout);
		// This needs prefsFragment to be assigned just above, because hideModals makes the
		// container invisible as well as each modal.
		hideModals();
		
		application = CaravaneApplication.getInstance();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void initPhoto() {
		// The parent reads the photo from the intent and shows its image; the code below then
		// decides what happens next.
		super.initPhoto();
		
		if (photo != null) {
			// With a valid photo and valid preferences the upload starts at once, with the stored
			// username as author. Otherwise the preferences modal asks for them first.
			if (photo.isValid() && validatePreference()) {
				upload();
			} else {
				showModal(R.id.prefs_fragment_modal);
			}
		}
	}

	/**
	 * Both upload paths: the stored username becomes the photo's author, then the upload starts
	 * behind the progress dialog.
	 */
	private void upload() {
		photo.setAuthor(CaravaneApplication.getInstance().getSharedPreferences().getString("prefUsername", ""));
		application.showProgressDialog(this);
		new PostFile().execute(photo);
	}
	
	private boolean validatePreference() {
		// The username is checked before the email, and both must pass.
		return validateUsernamePreference() && validateEmailPreference();
	}
	
	private boolean validateUsernamePreference() {
		// The stored username must be at least 4 characters; for example, "abc" fails and "abcd"
		// passes. A missing preference reads as "" and fails.
		return !CaravaneApplication.getInstance().getSharedPreferences().getString("prefUsername", "").isEmpty() &&
				CaravaneApplication.getInstance().getSharedPreferences().getString("prefUsername", "").length() >= 4;
	}
	
	private boolean validateEmailPreference() {
		String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
		Pattern pattern = Pattern.compile(EMAIL_PATTERN);
		Matcher matcher = pattern.matcher(CaravaneApplication.getInstance().getSharedPreferences().getString("prefEmail", ""));
		return matcher.matches();
	}
	
	private void showModal(int id) {
		// All modals are hidden first, so at most one of the three is visible inside the shared
		// container.
		hideModals();
		LinearLayout modal = (LinearLayout) findViewById(id);
		modal.setVisibility(View.VISIBLE);
		prefsFragment.setVisibility(View.VISIBLE);
	}
	
	private void hideModals() {
		prefsFragment.setVisibility(View.INVISIBLE);
		int[] modalIds = { R.id.prefs_fragment_modal, R.id.error_msg_fragment_modal, R.id.success_msg_fragment_modal };
		
		for (int id : modalIds) {
			LinearLayout modal = (LinearLayout) findViewById(id);
			modal.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void initListeners() {
		// The preferences are read again from shared preferences at click time. The username error
		// takes precedence over the email error, and only when both pass does the modal close and
		// the upload start.
		validatePrefsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!validateUsernamePreference()) {
					Toast.makeText(
							PhotoSendActivity.this.getApplicationContext(),
							"Ton pseudo est incorrect (min 4 caractères)",
							Toast.LENGTH_LONG).show();
				} else if (!validateEmailPreference()) {
					Toast.makeText(
							PhotoSendActivity.this.getApplicationContext(),
							"Ton email est incorrect",
							Toast.LENGTH_LONG).show();
				} else {
					hideModals();
					upload();
				}
			}
		});
		
		// After a failed upload, this leaves the flow by navigating up to the photo source screen.
		validateErrorButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideModals();
				Intent i = new Intent(PhotoSendActivity.this,
						PhotoSourceActivity.class);
				NavUtils.navigateUpTo(PhotoSendActivity.this, i);
			}
		});
		
		// Only the success modal is closed; the activity stays on screen.
		validateSuccessButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideModals();
			}
		});

		// Returns to the photo source screen so another photo can be taken or chosen.
		validateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(PhotoSendActivity.this,
						PhotoSourceActivity.class);
				NavUtils.navigateUpTo(PhotoSendActivity.this, i);
			}
		});
	}

	/**
	 * The result is the response body as one string, or null when the photo is null or on any
	 * read, encoding or HTTP failure. handlePostFileResult treats null as the error case.
	 */
	private class PostFile extends AsyncTask<Photo, Integer, String> {

		@Override
		protected String doInBackground(Photo... params) {
			Photo photo = params[0];
			if (photo == null) {
				return null;
			}

			byte[] data;
			
			try {
				// The whole image file is loaded into memory and sent as an image/jpeg part named
				// after the file.
				data = FileUtils.readFileToByteArray(new File(photo.getFilePath()));
			} catch (IOException e) {
				Log.e("PostFile doInBackgroud | IOException readFileToByteArray",
						e);
				return null;
			}

			HttpClient httpClient = new DefaultHttpClient();
			HttpPost postRequest = new HttpPost(
					Client.getAbsoluteUrl("uploadPhotoFromApp.php"));
			ByteArrayBody bab = new ByteArrayBody(data, "image/jpeg", new File(
					photo.getFilePath()).getName());

			MultipartEntity reqEntity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
			try {

				reqEntity.addPart("file", bab);
				// The author and caption are encoded explicitly as UTF-8, since they come from
				// free text typed by the user.
				reqEntity.addPart("nom", new StringBody(photo.getAuthor(), Charset.forName("UTF-8")));
				// A missing brand is sent as an empty field; otherwise the brand's server key is
				// sent.
				String brand = "";
				if (photo.getBrand() != null) {
					brand = photo.getBrandKey();
				}
				reqEntity.addPart("marque", new StringBody(brand));
				// The step is the spinner position set on the description screen, sent as its
				// decimal text.
				reqEntity.addPart("etape", new StringBody(photo.getStep()
						.toString()));
				reqEntity.addPart("caption",
						new StringBody(photo.getDescription(), Charset.forName("UTF-8")));
				// The device identifier, the stored email and the fixed "from" value of "appli"
				// complete the form.
				reqEntity
						.addPart(
								"id_tel",
								new StringBody(CaravaneApplication
										.getInstance().getDeviseUUID()));
				reqEntity
						.addPart(
								"email",
								new StringBody(CaravaneApplication.getInstance().getSharedPreferences().getString("prefEmail", "")));
				reqEntity.addPart("from", new StringBody("appli"));
			} catch (UnsupportedEncodingException e) {
				Log.e("PostFile doInBackgroud | UnsupportedEncodingException",
						e);
				return null;
			}

			StringBuilder builder = new StringBuilder();
			try {
				postRequest.setEntity(reqEntity);
				HttpResponse response = httpClient.execute(postRequest);
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(response.getEntity().getContent(),
								"UTF-8"));

				String sResponse;
				// readLine drops line breaks, so a multi-line body is joined without separators
				// before it is parsed.
				while ((sResponse = reader.readLine()) != null) {
					builder.append(sResponse);
				}
			} catch (ClientProtocolException e) {
				Log.e("PostFile doInBackgroud | ClientProtocolException", e);
				return null;
			} catch (IOException e) {
				Log.e("PostFile doInBackgroud | IOException", e);
				return null;
			} finally {
				// This closes the response's connection too.
				httpClient.getConnectionManager().shutdown();
			}

			return builder.toString();
		}

		@Override
		protected void onPostExecute(String result) {
			// This runs on the main thread, where the dialog and modals can be changed.
			handlePostFileResult(result);
			super.onPostExecute(result);
		}
	}

	private void handlePostFileResult(String result) {
		// The progress dialog is hidden first, in all three outcomes.
		application.hideProgressDialog();
		// There are three outcomes. A null result shows the error modal and schedules a reminder.
		// A body such as {"resultats":{"statut":true}} shows the success modal. A false status,
		// missing keys or unparsable text fall through to only scheduling the reminder, with no
		// modal shown.
		if (result == null) {
			showModal(R.id.error_msg_fragment_modal);
			scheduleNotification();
			Log.e("Upload photos failed! ");
			return;
		}

		try {
			JSONObject json = new JSONObject(result);
			if (json.getJSONObject("resultats").getBoolean("statut")) {
				showModal(R.id.success_msg_fragment_modal);
				return;
			}
		} catch (JSONException e) {
			Log.e("handlePostFileResult | handlePostFileResult", e);
		}
		
		scheduleNotification();
	}
	
	private void scheduleNotification() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// Adding 2 hours to HOUR_OF_DAY rolls the date over when needed; for example, 23:30
		// becomes 01:30 on the next day.
		calendar.add(Calendar.HOUR_OF_DAY, 2);

		AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		// The request code is the current time in milliseconds truncated to int. Reminders
		// scheduled at different milliseconds therefore get distinct PendingIntents, so
		// FLAG_UPDATE_CURRENT does not fold them into one.
		int id = (int)System.currentTimeMillis();

		Intent intent = new Intent(this, PhotoSheduledNotification.class);

		PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// RTC uses wall-clock time and does not wake the device. When the alarm fires, the
		// broadcast goes to PhotoSheduledNotification.
		alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntent);
	} 
}
