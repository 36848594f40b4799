package fr.dralavo.caravane2014;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fr.dralavo.caravane2014.model.Photo;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebApiTest {

	@Rule
	public final WebApi webApi = new WebApi();

	@Test
	public void aPostedPhotoIsStoredThenListedWithoutFilter() throws Exception {
		assertEquals("ok", WebApi.post(WebApi.photo("Julie", "Le bidon", 7, Photo.Brand.INTERSYNDICATE)));
		assertEquals("ok", WebApi.post(WebApi.photo("Marc", "La casquette", 0, null)));

		ArrayList<Photo> photos = WebApi.findAll();

		assertEquals(2, photos.size());
		Photo photo = photos.get(1);
		assertEquals("Julie", photo.getAuthor());
		assertEquals("Le bidon", photo.getDescription());
		assertEquals(Integer.valueOf(7), photo.getStep());
		assertEquals(Photo.Brand.INTERSYNDICATE, photo.getBrand());
		// Its JSON form gives the brand back too.
		assertEquals(Photo.Brand.INTERSYNDICATE, new Photo().setBrand(photo.toJSONObject().getString("marque")).getBrand());
		assertEquals(Integer.valueOf(0), photo.getNbVotes());
		assertTrue(photo.getFileUrl().startsWith("http://127.0.0.1:"));
	}

	@Test
	public void theFailureCallbackGetsTheServersError() throws Exception {
		// No file: the server answers statut false.
		Photo photo = WebApi.photo("Julie", "Sans fichier", 1, null).setFilePath(null);

		assertEquals("Aucun fichier reçu", WebApi.post(photo));
		assertEquals(0, WebApi.findAll().size());
	}
}
