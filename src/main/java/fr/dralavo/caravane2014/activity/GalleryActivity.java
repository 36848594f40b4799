package fr.dralavo.caravane2014.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import fr.dralavo.caravane2014.CaravaneApplication;
import fr.dralavo.caravane2014.R;
import fr.dralavo.caravane2014.http.HTTPResponse;
import fr.dralavo.caravane2014.http.Photos;
import fr.dralavo.caravane2014.model.Photo;
import fr.dralavo.caravane2014.util.Log;

import java.util.ArrayList;

/**
 * The photo grid: the spinner chooses the filter (sort, stage, brand or edition), the menu
 * reloads it, a tap opens the photo.
 */
public class GalleryActivity extends Activity {

	private Spinner orderBySpinner;
	private GridView gridView;
	private ArrayAdapter<Photo> gridAdapter;
	private String[] filterValues;
	private CaravaneApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);

		application = (CaravaneApplication) getApplication();
		orderBySpinner = (Spinner) findViewById(R.id.orderBy_spinner);
		gridView = (GridView) findViewById(R.id.gallery_grid_view);
		filterValues = getResources().getStringArray(R.array.gallery_filters_orderBy_values);

		initSpinner();
		initGrid();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_gallery, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			loadPhotos(orderBySpinner.getSelectedItemPosition());
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void initSpinner() {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.gallery_filters_orderBy_keys, R.layout.spinner_label_gallery);
		adapter.setDropDownViewResource(R.layout.spinner_item);
		orderBySpinner.setAdapter(adapter);

		// The first selection, made by the spinner's first layout, loads the default filter.
		orderBySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				loadPhotos(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	private void initGrid() {
		gridAdapter = new ArrayAdapter<Photo>(this, R.layout.grid_image_gallery) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = convertView;
				if (view == null) {
					view = getLayoutInflater().inflate(R.layout.grid_image_gallery, parent, false);
				}
				ImageView imageView = (ImageView) view.findViewById(R.id.gallery_imageView);
				ImageLoader.getInstance().displayImage(getItem(position).getFileThumnailUrl(), imageView, application.getImageLoaderOptions());
				return view;
			}
		};
		gridView.setAdapter(gridAdapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("photo", gridAdapter.getItem(position));
				Intent intent = new Intent(GalleryActivity.this, GalleryDetailActivity.class);
				intent.putExtra("bundle", bundle);
				startActivity(intent);
			}
		});
	}

	/**
	 * Asks the web API for the photos of the filter at that position of the spinner; without
	 * network, only tells so.
	 */
	private void loadPhotos(int position) {
		if (!CaravaneApplication.NETWORK_STATE) {
			Toast.makeText(getApplicationContext(), R.string.no_network, Toast.LENGTH_LONG).show();
			return;
		}

		application.showProgressDialog(this);
		Photos.findAll(filterValues[position], position, new HTTPResponse<ArrayList<Photo>>() {

			@Override
			public void onSuccess(ArrayList<Photo> photos) {
				gridAdapter.clear();
				gridAdapter.addAll(photos);
			}

			@Override
			public void onFailure(Throwable e) {
				Toast.makeText(getApplicationContext(), R.string.loading_error, Toast.LENGTH_LONG).show();
				Log.e("Loading the photos failed", e);
			}

			@Override
			public void onFinish() {
				application.hideProgressDialog();
			}
		});
	}
}
