package fr.dralavo.caravane2014.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import fr.dralavo.caravane2014.R;
import fr.dralavo.caravane2014.model.Photo;
import fr.dralavo.caravane2014.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;

/**
 * Start of the photo flow: a new photo from the camera, or a picture of the device.
 */
public class PhotoSourceActivity extends Activity {

	private static final int PICK_IMAGE = 1;

	private Button takePhotoButton;
	private Button choosePhotoButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_source);

		takePhotoButton = (Button) findViewById(R.id.take_photo);
		choosePhotoButton = (Button) findViewById(R.id.choose_photo);

		initListeners();
	}

	private void initListeners() {
		takePhotoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(PhotoSourceActivity.this, CameraActivity.class));
			}
		});

		choosePhotoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, PICK_IMAGE);
			}
		});
	}

	/**
	 * The picked picture is copied to a file of the app's, which the next screens read.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}

		File file = new File(getFilesDir(), "photo_" + System.currentTimeMillis() + ".jpg");
		try {
			InputStream input = getContentResolver().openInputStream(data.getData());
			FileUtils.copyInputStreamToFile(input, file);
		} catch (IOException e) {
			Log.e("PhotoSourceActivity | copy of the picked picture failed", e);
			return;
		}

		Bundle b = new Bundle();
		b.putSerializable("photo", new Photo().setFilePath(file.getAbsolutePath()));
		Intent i = new Intent(this, PhotoValidationActivity.class);
		i.putExtra("bundle", b);
		startActivity(i);
	}
}
