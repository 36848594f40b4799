package fr.dralavo.caravane2014;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import fr.dralavo.caravane2014.activity.LiveActivity;
import fr.dralavo.caravane2014.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class LiveActivityTest {

	private LiveActivity activity;
	private ListView list;

	@Before
	public void openLive() {
		activity = Robolectric.setupActivity(LiveActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		list = (ListView) activity.findViewById(R.id.timeline_listview);
	}

	@Test
	public void afterTheRaceTheLastStageIsShown() {
		assertEquals(20, ((Spinner) activity.findViewById(R.id.steps_spinner)).getSelectedItemPosition());
		assertEquals("26/07/2015 - 109.5KM\nSèvres / Paris Champs-Élysées", text(R.id.title_textview));
		assertEquals(4, list.getCount());
		assertEquals("Hauts-de-Seine", rowText(0, R.id.step_list_item_name));
		assertEquals("Sèvres", rowText(1, R.id.step_list_item_name));
	}

	@Test
	public void choosingAStageLoadsItsFile() {
		((Spinner) activity.findViewById(R.id.steps_spinner)).setSelection(3);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("07/07/2015 - 223.5KM\nSeraing / Cambrai", text(R.id.title_textview));
		assertEquals(4, list.getCount());
		assertEquals("Cambrai", rowText(3, R.id.step_list_item_name));
	}

	@Test
	public void kmAreToTheFinishOrFromTheStart() {
		assertEquals("109.5", rowText(1, R.id.step_list_item_km));

		activity.findViewById(R.id.button_km_end).performClick();
		assertEquals("0", rowText(1, R.id.step_list_item_km));
		assertEquals("109.5", rowText(3, R.id.step_list_item_km));

		activity.findViewById(R.id.button_km_go).performClick();
		assertEquals("109.5", rowText(1, R.id.step_list_item_km));
	}

	@Test
	public void pelotonTimesShowTheThreeSpeeds() {
		assertEquals("14:35", rowText(1, R.id.step_list_item_time1));
		assertEquals("", rowText(1, R.id.step_list_item_time2));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.km1_textview).getVisibility());

		activity.findViewById(R.id.button_peloton_time).performClick();
		assertEquals("19:19", rowText(3, R.id.step_list_item_time1));
		assertEquals("19:11", rowText(3, R.id.step_list_item_time2));
		assertEquals("19:04", rowText(3, R.id.step_list_item_time3));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.km1_textview).getVisibility());
		assertEquals("40\nkm/h", text(R.id.km1_textview));
		assertEquals("44\nkm/h", text(R.id.km3_textview));

		// They stay with the peloton times through a km toggle or another stage.
		activity.findViewById(R.id.button_km_end).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.km2_textview).getVisibility());
		((Spinner) activity.findViewById(R.id.steps_spinner)).setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("14:21", rowText(2, R.id.step_list_item_time1));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.km3_textview).getVisibility());

		activity.findViewById(R.id.button_caravane_time).performClick();
		assertEquals("12:20", rowText(2, R.id.step_list_item_time1));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.km3_textview).getVisibility());
	}

	@Test
	public void theRouteScrollsToItsEndAndBack() {
		activity.findViewById(R.id.button_itinerary_end).performClick();
		assertEquals(4, shadowOf(list).getSmoothScrolledPosition());

		activity.findViewById(R.id.button_itinerary_go).performClick();
		assertEquals(0, shadowOf(list).getSmoothScrolledPosition());
	}

	@Test
	public void twitterAndMapOpenInTheBrowserAndUpGoesHome() {
		Intent twitter = MainActivityTest.clickAndGetStarted(activity, R.id.button_twitter);
		assertEquals(Intent.ACTION_VIEW, twitter.getAction());
		assertEquals(CaravaneApplication.getInstance().getConfig().getProperty("caravane.www.twitter_url"), twitter.getDataString());

		Intent map = MainActivityTest.clickAndGetStarted(activity, R.id.button_map);
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		assertTrue(map.getDataString().startsWith("http://tdf2015.webgeoservices.com/wgsportal/mapviewers/423/"));

		assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private String rowText(int position, int id) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
