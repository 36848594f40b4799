/*
 * The second step of the photo flow. It shows the photo passed in the "bundle" extra and lets the
 * user type a caption and pick a step from a spinner. The user must accept terms of use, which are
 * shown in a WebView modal. On validate, the caption and the step position are written into the
 * Photo, which is forwarded to PhotoSendActivity under the same "bundle"/"photo" keys. Up
 * navigation rebuilds that bundle so that PhotoValidationActivity can show the same photo again.
 */
package fr.dralavo.caravane2014.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.ToggleButton;

import fr.dralavo.caravane2014.R;
import fr.dralavo.caravane2014.model.Photo;
import fr.dralavo.caravane2014.util.MediaHelper;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class PhotoDescriptionActivity extends Activity {

	private ImageView imageView;
	private Photo photo;
	private Button validateButton;
	private EditText textDescription;
	private Spinner stepsList;
	private LinearLayout cguModal;
	private Button cguLink;
	private ToggleButton cguCheckbox;
	private Button cguCloseModalButton;
	private WebView cguContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_description);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		imageView = (ImageView) findViewById(R.id.photo_validation_image_view);
		validateButton = (Button) findViewById(R.id.validate);
		textDescription = (EditText) findViewById(R.id.text_description);
		stepsList = (Spinner) findViewById(R.id.steps_list);
		cguCheckbox = (ToggleButton) findViewById(R.id.cgu_checkbox);
		cguModal = (LinearLayout) findViewById(R.id.cgu_modal);
		cguLink = (Button) findViewById(R.id.cgu_link);
		cguCloseModalButton = (Button) findViewById(R.id.close_cgu_modal);
		cguContent = (WebView) findViewById(R.id.cgu_content);
		cguModal.setVisibility(View.INVISIBLE);
		cguContent.loadUrl("file:///android_asset/cgu.html");

		// Without the extra the screen closes at once and returns, so no photo is read and no
		// listeners are registered.
		if (!getIntent().hasExtra("bundle")) {
			finish();
			return;
		}
		photo = (Photo) getIntent().getBundleExtra("bundle").getSerializable(
				"photo");

		// The bitmap is decoded only when the path is non-null and non-empty; otherwise the image
		// view stays blank.
		if (photo != null && photo.getFilePath() != null
				&& !photo.getFilePath().isEmpty()) {
			Bitmap bm = MediaHelper.decodeFile(photo.getFilePath());
			imageView.setImageBitmap(bm);
		}

		try {
			// The terms asset is read as UTF-8 text and loaded with the asset folder as base URL,
			// so relative references in the page resolve against the app's assets. On IOException
			// only the stack trace is printed, and the WebView keeps whatever loadUrl loaded.
			InputStream is = getAssets().open("cgu.html");
			String data = IOUtils.toString(is, "UTF-8");
			is.close();
			cguContent.loadDataWithBaseURL("file:///android_asset/", data,
					"text/html", "UTF-8", "");
		} catch (IOException e) {
			e.printStackTrace();
		}

		init();
		initListeners();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handle item selection
		switch (item.getItemId()) {
		case android.R.id.home:
			// The photo is packed under the same keys that PhotoValidationActivity.initPhoto
			// reads, so the previous screen can rebuild itself.
			Bundle b = new Bundle();
			b.putSerializable("photo", this.photo);
			Intent i = new Intent(PhotoDescriptionActivity.this,
					PhotoValidationActivity.class);
			i.putExtra("bundle", b);
			NavUtils.navigateUpTo(this, i);

			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void init() {
		// The spinner entries come from the steps string array. The collapsed label and the
		// dropdown rows use separate layouts.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.steps, R.layout.spinner_label_live);

		adapter.setDropDownViewResource(R.layout.spinner_item);

		stepsList.setAdapter(adapter);
	}

	/**
	 * This is the zero-based position in the steps array; for example, the third entry gives 2.
	 * That number is later sent as the "etape" field.
	 */
	private int getSelectedStep() {
		return stepsList.getSelectedItemPosition();
	}

	private void initListeners() {
		cguCloseModalButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cguModal.setVisibility(View.INVISIBLE);
			}
		});

		cguLink.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cguModal.setVisibility(View.VISIBLE);
			}
		});

		validateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Nothing is saved and no navigation happens until the terms toggle is checked.
				if (!cguCheckbox.isChecked()) {
					Toast.makeText(
							PhotoDescriptionActivity.this
									.getApplicationContext(),
							"Veuillez accepter les conditions générales d'utilisation.", Toast.LENGTH_LONG)
							.show();
					return;
				}

				// The caption and step are set on this activity's copy of the photo, which is then
				// serialized into a fresh bundle for the send screen.
				photo.setDescription(textDescription.getText().toString());
				photo.setStep(getSelectedStep());

				Bundle b = new Bundle();
				b.putSerializable("photo", photo);
				Intent i = new Intent(PhotoDescriptionActivity.this,
						PhotoSendActivity.class);
				i.putExtra("bundle", b);
				startActivity(i);
			}
		});
	}
}
