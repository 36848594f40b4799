package fr.dralavo.caravane2014;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import fr.dralavo.caravane2014.activity.GalleryActivity;
import fr.dralavo.caravane2014.activity.GalleryDetailActivity;
import fr.dralavo.caravane2014.activity.PhotoSourceActivity;
import fr.dralavo.caravane2014.model.Photo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

	@Rule
	public final WebApi webApi = new WebApi();

	@Before
	public void storeTwoPhotos() throws Exception {
		assertEquals("ok", WebApi.post(WebApi.photo("Julie", "Le bidon", 3, Photo.Brand.KRYS)));
		assertEquals("ok", WebApi.post(WebApi.photo("Marc", "La casquette", 5, Photo.Brand.LCL)));
	}

	@Test
	public void eachKindOfFilterListsItsPhotos() throws Exception {
		GalleryActivity gallery = openGallery(2);
		assertEquals(List.of("Marc", "Julie"), authors(gallery));

		Photo julie = gridPhoto(gallery, 1);
		vote(openDetail(gallery, julie), 1);
		filter(gallery, 1, "Julie", "Marc"); // votes
		filter(gallery, 2, "Marc", "Julie"); // mes photos: this device's
		filter(gallery, 3 + 2, "Julie"); // Etape 3
		filter(gallery, 24 + 7, "Marc"); // LCL
		filter(gallery, 32); // Edition 2014
	}

	@Test
	public void refreshReloadsTheCurrentFilter() throws Exception {
		GalleryActivity gallery = openGallery(2);
		assertEquals("ok", WebApi.post(WebApi.photo("Léa", "Le chapeau", 1, null)));

		assertTrue(gallery.onOptionsItemSelected(new RoboMenuItem(R.id.menu_refresh)));
		WebApi.waitFor(() -> grid(gallery).getCount() == 3);
		assertEquals("Léa", gridPhoto(gallery, 0).getAuthor());
	}

	@Test
	public void withoutNetworkTheGalleryOnlySaysSo() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		WebApi.waitFor(() -> !CaravaneApplication.NETWORK_STATE);

		GalleryActivity gallery = Robolectric.setupActivity(GalleryActivity.class);
		WebApi.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(gallery.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
		assertEquals(0, grid(gallery).getCount());
		assertNull(CaravaneApplication.getInstance().progressDialog);
	}

	@Test
	public void anUnreachableServerGivesTheLoadingError() throws Exception {
		webApi.stop();
		GalleryActivity gallery = Robolectric.setupActivity(GalleryActivity.class);

		WebApi.waitFor(() -> ShadowToast.getTextOfLatestToast() != null && CaravaneApplication.getInstance().progressDialog == null);
		assertEquals(gallery.getString(R.string.loading_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theDetailShowsThePhotoAndCountsOneVotePerDevice() throws Exception {
		GalleryActivity gallery = openGallery(2);
		Photo photo = gridPhoto(gallery, 1);
		GalleryDetailActivity detail = openDetail(gallery, photo);

		String page = shadowOf((WebView) detail.findViewById(R.id.content_webview)).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("<p>Le bidon</p>") && page.contains("Par Julie") && page.contains("Etape 3") && page.contains("KRYS"));
		assertEquals("0", likes(detail));

		vote(detail, 1);
		detail.findViewById(R.id.like_button).performClick();
		WebApi.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(detail.getString(R.string.already_voted), ShadowToast.getTextOfLatestToast());
		assertEquals("1", likes(detail));
	}

	@Test
	public void shareCameraAndUpFromTheDetail() throws Exception {
		GalleryActivity gallery = openGallery(2);
		Photo photo = gridPhoto(gallery, 0);
		GalleryDetailActivity detail = openDetail(gallery, photo);

		Intent chooser = MainActivityTest.clickAndGetStarted(detail, R.id.share_button);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		String text = share.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("Marc") && text.contains("La casquette") && text.contains(photo.getFileUrl()));

		assertEquals(PhotoSourceActivity.class.getName(), MainActivityTest.clickAndGetStarted(detail, R.id.button_camera).getComponent().getClassName());

		assertTrue(detail.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
		assertEquals(GalleryActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	private static GalleryActivity openGallery(int expected) throws InterruptedException {
		GalleryActivity gallery = Robolectric.setupActivity(GalleryActivity.class);
		// The dialog closes once the answer is in.
		WebApi.waitFor(() -> grid(gallery).getCount() == expected && CaravaneApplication.getInstance().progressDialog == null);
		return gallery;
	}

	/** Chooses the filter and waits for its photos, which differ from those shown before. */
	private static void filter(GalleryActivity gallery, int position, String... expected) throws InterruptedException {
		((Spinner) gallery.findViewById(R.id.orderBy_spinner)).setSelection(position);
		WebApi.waitFor(() -> authors(gallery).equals(List.of(expected)));
	}

	private static GalleryDetailActivity openDetail(GalleryActivity gallery, Photo photo) {
		GridView grid = grid(gallery);
		for (int i = 0; i < grid.getCount(); i++) {
			if (gridPhoto(gallery, i).getId().equals(photo.getId())) {
				assertTrue(grid.performItemClick(null, i, i));
			}
		}
		Intent intent = shadowOf(gallery).getNextStartedActivity();
		assertEquals(GalleryDetailActivity.class.getName(), intent.getComponent().getClassName());
		Bundle bundle = intent.getBundleExtra("bundle");
		assertEquals(photo.getId(), ((Photo) bundle.getSerializable("photo")).getId());
		return Robolectric.buildActivity(GalleryDetailActivity.class, intent).setup().get();
	}

	private static void vote(GalleryDetailActivity detail, int expected) throws InterruptedException {
		detail.findViewById(R.id.like_button).performClick();
		WebApi.waitFor(() -> likes(detail).equals(String.valueOf(expected)));
		assertFalse(ShadowToast.shownToastCount() > 0);
	}

	private static String likes(GalleryDetailActivity detail) {
		return ((TextView) detail.findViewById(R.id.like_textview)).getText().toString();
	}

	private static GridView grid(GalleryActivity gallery) {
		return (GridView) gallery.findViewById(R.id.gallery_grid_view);
	}

	private static Photo gridPhoto(GalleryActivity gallery, int position) {
		return (Photo) grid(gallery).getAdapter().getItem(position);
	}

	private static List<String> authors(GalleryActivity gallery) {
		List<String> authors = new ArrayList<String>();
		for (int i = 0; i < grid(gallery).getCount(); i++) {
			authors.add(gridPhoto(gallery, i).getAuthor());
		}
		return authors;
	}
}
