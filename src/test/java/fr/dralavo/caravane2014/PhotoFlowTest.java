package fr.dralavo.caravane2014;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.ToggleButton;

import fr.dralavo.caravane2014.activity.CameraActivity;
import fr.dralavo.caravane2014.activity.PhotoDescriptionActivity;
import fr.dralavo.caravane2014.activity.PhotoSendActivity;
import fr.dralavo.caravane2014.activity.PhotoSourceActivity;
import fr.dralavo.caravane2014.activity.PhotoValidationActivity;
import fr.dralavo.caravane2014.model.Photo;
import fr.dralavo.caravane2014.receiver.PhotoSheduledNotification;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhotoFlowTest {

	@Rule
	public final WebApi webApi = new WebApi();

	@Test
	public void aChosenPictureIsCopiedAndHandedToTheValidation() throws Exception {
		PhotoSourceActivity source = Robolectric.setupActivity(PhotoSourceActivity.class);
		Intent pick = MainActivityTest.clickAndGetStarted(source, R.id.choose_photo);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());

		byte[] picture = WebApi.jpeg();
		Uri uri = Uri.parse("content://media/external/images/media/42");
		shadowOf(source.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(picture));
		shadowOf(source).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));

		Photo photo = startedPhoto(source, PhotoValidationActivity.class);
		assertArrayEquals(picture, Files.readAllBytes(new File(photo.getFilePath()).toPath()));
		assertNull(photo.getBrand());
	}

	@Test
	public void aPhotoTakenWithAFilterIsSavedWithItsBrand() throws Exception {
		assertEquals(CameraActivity.class.getName(), MainActivityTest.clickAndGetStarted(Robolectric.setupActivity(PhotoSourceActivity.class), R.id.take_photo).getComponent().getClassName());
		CameraActivity camera = Robolectric.setupActivity(CameraActivity.class);
		View filters = camera.findViewById(R.id.camera_scroll_filters);
		ArrayList<View> captureButtons = new ArrayList<View>();
		ViewGroup filterButtons = (ViewGroup) camera.findViewById(R.id.camera_scroll_filters_layout);
		assertEquals(Photo.Brand.values().length - 1, filterButtons.getChildCount());

		camera.findViewById(R.id.button_open_filters).performClick();
		assertEquals(View.VISIBLE, filters.getVisibility());
		filterButtons.getChildAt(2).performClick();
		assertNotNull(((ImageView) camera.findViewById(R.id.camera_preview_filter)).getDrawable());

		// The capture button; the camera's shadow hands over its picture.
		camera.findViewById(R.id.button_open_filters).getRootView().findViewsWithText(captureButtons, camera.getString(R.string.button_capture_text), View.FIND_VIEWS_WITH_TEXT);
		captureButtons.get(0).performClick();
		Photo photo = startedPhoto(camera, PhotoValidationActivity.class);
		assertEquals(Photo.Brand.FRANCE, photo.getBrand());
		assertTrue(new File(photo.getFilePath()).length() > 0);

		camera.findViewById(R.id.button_open_filters).performClick();
		assertEquals(View.GONE, filters.getVisibility());
	}

	@Test
	public void theValidatedPhotoGoesOnToItsDescription() throws Exception {
		assertTrue(Robolectric.setupActivity(PhotoValidationActivity.class).isFinishing());
		Photo photo = new Photo().setFilePath(WebApi.picture().getPath());
		PhotoValidationActivity validation = Robolectric.buildActivity(PhotoValidationActivity.class, withPhoto(PhotoValidationActivity.class, photo)).setup().get();
		assertNotNull(((ImageView) validation.findViewById(R.id.photo_validation_image_view)).getDrawable());

		validation.findViewById(R.id.validate).performClick();
		assertEquals(photo.getFilePath(), startedPhoto(validation, PhotoDescriptionActivity.class).getFilePath());
	}

	@Test
	public void theDescriptionNeedsTheCguThenCarriesTextAndStage() throws Exception {
		assertTrue(Robolectric.setupActivity(PhotoDescriptionActivity.class).isFinishing());
		Photo photo = new Photo().setFilePath(WebApi.picture().getPath());
		PhotoDescriptionActivity description = Robolectric.buildActivity(PhotoDescriptionActivity.class, withPhoto(PhotoDescriptionActivity.class, photo)).setup().get();
		View cgu = description.findViewById(R.id.cgu_modal);
		assertEquals(View.INVISIBLE, cgu.getVisibility());
		description.findViewById(R.id.cgu_link).performClick();
		assertEquals(View.VISIBLE, cgu.getVisibility());
		assertTrue(shadowOf((WebView) description.findViewById(R.id.cgu_content)).getLastLoadDataWithBaseURL().data.contains("Conditions générales"));
		description.findViewById(R.id.close_cgu_modal).performClick();
		assertEquals(View.INVISIBLE, cgu.getVisibility());

		((EditText) description.findViewById(R.id.text_description)).setText("Le bidon");
		((Spinner) description.findViewById(R.id.steps_list)).setSelection(5);
		description.findViewById(R.id.validate).performClick();
		assertEquals("Veuillez accepter les conditions générales d'utilisation.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(description).getNextStartedActivity());

		((ToggleButton) description.findViewById(R.id.cgu_checkbox)).setChecked(true);
		description.findViewById(R.id.validate).performClick();
		Photo sent = startedPhoto(description, PhotoSendActivity.class);
		assertEquals("Le bidon", sent.getDescription());
		assertEquals(Integer.valueOf(5), sent.getStep());
	}

	@Test
	public void withoutAValidProfileThePanelAsksForOne() throws Exception {
		PhotoSendActivity send = openSend();
		assertEquals(View.VISIBLE, send.findViewById(R.id.prefs_fragment_modal).getVisibility());

		profile("Jo", "jo@example.com");
		send.findViewById(R.id.validate_prefs).performClick();
		assertEquals("Ton pseudo est incorrect (min 4 caractères)", ShadowToast.getTextOfLatestToast());

		profile("Julie", "julie@example");
		send.findViewById(R.id.validate_prefs).performClick();
		assertEquals("Ton email est incorrect", ShadowToast.getTextOfLatestToast());

		profile("Julie", "julie@example.com");
		send.findViewById(R.id.validate_prefs).performClick();
		waitForModal(send, R.id.success_msg_fragment_modal);
		assertEquals(View.INVISIBLE, send.findViewById(R.id.prefs_fragment_modal).getVisibility());
	}

	@Test
	public void withAValidProfileThePhotoIsUploadedUnderThePseudo() throws Exception {
		profile("Élodie", "julie@example.com");
		PhotoSendActivity send = openSend();
		waitForModal(send, R.id.success_msg_fragment_modal);
		assertNull(CaravaneApplication.getInstance().progressDialog);

		send.findViewById(R.id.validate_success).performClick();
		assertEquals(View.INVISIBLE, send.findViewById(R.id.prefs_fragment_layout).getVisibility());
		// Now listed, under the pseudo of the profile, accents kept.
		ArrayList<Photo> photos = WebApi.findAll();
		assertEquals(1, photos.size());
		assertEquals("Élodie", photos.get(0).getAuthor());
		assertEquals("Un été au Tour", photos.get(0).getDescription());
		assertEquals(Integer.valueOf(4), photos.get(0).getStep());
		assertEquals(Photo.Brand.FRANCE, photos.get(0).getBrand());
	}

	@Test
	public void anUnreachableServerShowsTheErrorAndSchedulesTheReminder() throws Exception {
		webApi.stop();
		profile("Julie", "julie@example.com");
		PhotoSendActivity send = openSend();
		waitForModal(send, R.id.error_msg_fragment_modal);

		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		assertNotNull(alarm);
		assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() + 3600 * 1000L);
		assertEquals(PhotoSheduledNotification.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		send.findViewById(R.id.validate_error).performClick();
		assertEquals(PhotoSourceActivity.class.getName(), shadowOf(send).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theReminderNotifiesAndOpensTheSourceScreen() {
		Context app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(app, PhotoSheduledNotification.class));
		shadowOf(Looper.getMainLooper()).idle();

		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(notifications).size());
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals(PhotoSourceActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	private static PhotoSendActivity openSend() throws Exception {
		Photo photo = new Photo().setFilePath(WebApi.picture().getPath()).setDescription("Un été au Tour").setStep(4).setBrand(Photo.Brand.FRANCE);
		return Robolectric.buildActivity(PhotoSendActivity.class, withPhoto(PhotoSendActivity.class, photo)).setup().get();
	}

	private static void profile(String pseudo, String email) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("prefUsername", pseudo).putString("prefEmail", email).commit();
	}

	private static void waitForModal(PhotoSendActivity send, int id) throws InterruptedException {
		WebApi.waitFor(() -> send.findViewById(id).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, send.findViewById(R.id.prefs_fragment_layout).getVisibility());
	}

	private static Intent withPhoto(Class<?> activity, Photo photo) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("photo", photo);
		return new Intent(RuntimeEnvironment.getApplication(), activity).putExtra("bundle", bundle);
	}

	private static Photo startedPhoto(Activity from, Class<?> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return (Photo) intent.getBundleExtra("bundle").getSerializable("photo");
	}
}
