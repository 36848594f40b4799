/*
 * Shows the photo passed in the "bundle" extra and forwards it to the description screen. onCreate
 * runs initViews, init, initPhoto and initListeners in that order. Subclasses override these steps
 * to change the layout and behaviour, so each step can rely on the ones before it.
 */
package fr.dralavo.caravane2014.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import fr.dralavo.caravane2014.R;
import fr.dralavo.caravane2014.model.Photo;
import fr.dralavo.caravane2014.util.MediaHelper;

public class PhotoValidationActivity extends Activity {

	protected ImageView imageView;
	protected Photo photo;
	private Button validateButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initViews();
		init();
		// init finishes the screen when the photo is missing; nothing after it can run then.
		if (isFinishing()) {
			return;
		}
		initPhoto();
		initListeners();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
	    switch (item.getItemId()) {
	    case android.R.id.home:
	        NavUtils.navigateUpFromSameTask(this);
	        return true;
	    default:
	        return super.onOptionsItemSelected(item);
	    } 
	}
	
	protected void initViews() {
		setContentView(R.layout.activity_photo_validation);
		imageView = (ImageView) findViewById(R.id.photo_validation_image_view);
		validateButton = (Button) findViewById(R.id.validate);
	}
	
	protected void init() {
		// finish only marks the activity as closing and does not stop onCreate, so onCreate checks
		// isFinishing before reading the bundle.
		if (!getIntent().hasExtra("bundle")) {
			finish();
		}
	}

	protected void initPhoto() {
		// The bundle is expected to hold the Photo under "photo". The image is decoded only when
		// the photo has a non-empty file path.
		photo = (Photo) getIntent().getBundleExtra("bundle").getSerializable(
				"photo");

		if (photo != null && photo.getFilePath() != null
				&& !photo.getFilePath().isEmpty()) {
			Bitmap bm = MediaHelper.decodeFile(photo.getFilePath());
			imageView.setImageBitmap(bm);
		}
	}

	protected void initListeners() {
		validateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The photo is forwarded under the same keys, so the description screen can read
				// it.
				Bundle b = new Bundle();
				b.putSerializable("photo", photo);
				Intent i = new Intent(PhotoValidationActivity.this,
						PhotoDescriptionActivity.class);
				i.putExtra("bundle", b);
				startActivity(i);
			}
		});
	}

}
