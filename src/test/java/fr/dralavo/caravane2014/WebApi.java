package fr.dralavo.caravane2014;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.Settings;

import com.sun.net.httpserver.HttpServer;

import fr.dralavo.caravane2014.http.HTTPResponse;
import fr.dralavo.caravane2014.http.Photos;
import fr.dralavo.caravane2014.model.Photo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

/**
 * The tests' web API (a rule): the stand-in of stubs/ on a free port of 127.0.0.1, with the app pointed at it.
 */
final class WebApi extends ExternalResource {

	static final String DEVICE = "device-under-test";

	private HttpServer server;

	@Override
	protected void before() throws Exception {
		// Robolectric's device has no id of its own; a real one always has.
		Settings.Secure.putString(CaravaneApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
		server = (HttpServer) Class.forName("WebApiStub").getMethod("start", int.class).invoke(null, 0);
		CaravaneApplication.getInstance().getConfig().setProperty("caravane.www.api_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	@Override
	protected void after() {
		stop();
	}

	/** From now on the server can't be reached. */
	void stop() {
		server.stop(0);
	}

	/** Runs the main looper, its clock too, until done; 10 s at most. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	/** Sends the photo through Photos.postPhoto; the result is "ok" or the failure's message. */
	static String post(Photo photo) throws InterruptedException {
		final AtomicReference<String> result = new AtomicReference<String>();
		Photos.postPhoto(photo, new HTTPResponse<Boolean>() {
			@Override
			public void onSuccess(Boolean ok) {
				result.set("ok");
			}

			@Override
			public void onFailure(Throwable e) {
				result.set(String.valueOf(e.getMessage()));
			}
		});
		waitFor(() -> result.get() != null);
		return result.get();
	}

	/** The photos that Photos.findAll lists without filter. */
	static ArrayList<Photo> findAll() throws InterruptedException {
		final AtomicReference<ArrayList<Photo>> result = new AtomicReference<ArrayList<Photo>>();
		Photos.findAll(new HTTPResponse<ArrayList<Photo>>() {
			@Override
			public void onSuccess(ArrayList<Photo> photos) {
				result.set(photos);
			}
		});
		waitFor(() -> result.get() != null);
		return result.get();
	}

	static Photo photo(String author, String description, int step, Photo.Brand brand) throws IOException {
		return new Photo().setAuthor(author).setDescription(description).setStep(step).setBrand(brand).setFilePath(picture().getPath());
	}

	/** A small JPEG file of the app's. */
	static File picture() throws IOException {
		File file = File.createTempFile("photo", ".jpg", CaravaneApplication.getInstance().getFilesDir());
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(jpeg());
		}
		return file;
	}

	static byte[] jpeg() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}
}
