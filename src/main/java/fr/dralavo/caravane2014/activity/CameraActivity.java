package fr.dralavo.caravane2014.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import fr.dralavo.caravane2014.R;
import fr.dralavo.caravane2014.activity.widget.CameraPreview;
import fr.dralavo.caravane2014.model.Photo;
import fr.dralavo.caravane2014.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes a new photo, with a brand filter over it when one is chosen.
 */
@SuppressWarnings("deprecation")
public class CameraActivity extends Activity implements Camera.PictureCallback {

	private Camera camera;
	private CameraPreview cameraPreview;
	private ImageView filterImageView;
	private HorizontalScrollView filtersScrollView;
	private LinearLayout filtersLayout;
	private Button openFiltersButton;

	private Photo photo = new Photo();
	// The drawable of the chosen filter, 0 for none.
	private int filterResource = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera);

		cameraPreview = (CameraPreview) findViewById(R.id.camera_preview);
		filterImageView = (ImageView) findViewById(R.id.camera_preview_filter);
		filtersScrollView = (HorizontalScrollView) findViewById(R.id.camera_scroll_filters);
		filtersLayout = (LinearLayout) findViewById(R.id.camera_scroll_filters_layout);
		openFiltersButton = (Button) findViewById(R.id.button_open_filters);

		cameraPreview.setActivity(this);
		filtersScrollView.setVisibility(View.GONE);

		initFilters();
		initListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		camera = Camera.open();
		cameraPreview.setCamera(camera);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * R.array.array_filters holds one filter per brand, in the order of Photo.Brand.
	 */
	private void initFilters() {
		TypedArray filters = getResources().obtainTypedArray(R.array.array_filters);
		for (int i = 0; i < filters.length(); i++) {
			final int resource = filters.getResourceId(i, 0);
			final Photo.Brand brand = Photo.Brand.values()[i];
			ImageButton filterButton = new ImageButton(this);
			filterButton.setImageResource(resource);
			filterButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					filterResource = resource;
					filterImageView.setImageResource(resource);
					photo.setBrand(brand);
				}
			});
			filtersLayout.addView(filterButton);
		}
		filters.recycle();
	}

	private void initListeners() {
		openFiltersButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				filtersScrollView.setVisibility(filtersScrollView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
	}

	/**
	 * The capture button (android:onClick in the layout).
	 */
	public void takePicture(View view) {
		camera.takePicture(null, null, this);
	}

	/**
	 * Saves the JPEG with the chosen filter drawn over it, then hands the photo to the validation.
	 */
	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		Bitmap picture = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (picture == null) {
			Log.e("CameraActivity | the camera gave no picture");
			return;
		}
		picture = picture.copy(Bitmap.Config.ARGB_8888, true);
		if (filterResource != 0) {
			Drawable filter = getResources().getDrawable(filterResource);
			filter.setBounds(0, 0, picture.getWidth(), picture.getHeight());
			filter.draw(new Canvas(picture));
		}

		File file = new File(getFilesDir(), "photo_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream output = new FileOutputStream(file);
			picture.compress(Bitmap.CompressFormat.JPEG, 90, output);
			output.close();
		} catch (IOException e) {
			Log.e("CameraActivity | saving the photo failed", e);
			return;
		}

		photo.setFilePath(file.getAbsolutePath());
		Bundle b = new Bundle();
		b.putSerializable("photo", photo);
		Intent i = new Intent(this, PhotoValidationActivity.class);
		i.putExtra("bundle", b);
		startActivity(i);
	}
}
