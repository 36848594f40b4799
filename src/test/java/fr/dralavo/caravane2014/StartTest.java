package fr.dralavo.caravane2014;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import fr.dralavo.caravane2014.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void mainActivityStartsWithTheApplicationAndItsConfig() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);

		assertTrue(RuntimeEnvironment.getApplication() instanceof CaravaneApplication);
		assertSame(RuntimeEnvironment.getApplication(), CaravaneApplication.getInstance());
		assertTrue(CaravaneApplication.getInstance().getConfig().getProperty("caravane.www.api_url").startsWith("http://127.0.0.1:"));
		assertTrue(CaravaneApplication.NETWORK_STATE);
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.prefs_fragment_layout).getVisibility());
	}
}
