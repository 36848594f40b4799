/*
 * Shows one stage's timeline screen: it reads a stage JSON file from the assets, passes its
 * "etapes" rows to a StepArrayAdapter list, and fills a header from the same file. onCreate binds
 * the views, applies the font and sets the default modes, then init picks a stage and map link
 * from today's date; after that, the spinner reloads whichever stage the user picks. Two pairs of
 * toggle buttons work as exclusive choices for the distance mode and the time mode. Each change is
 * stored in kmType or timeType and rebuilds the list without losing the scroll position. The
 * remaining buttons scroll the list or open external links.
 */
package fr.dralavo.caravane2014.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import fr.dralavo.caravane2014.CaravaneApplication;
import fr.dralavo.caravane2014.R;
import fr.dralavo.caravane2014.view.StepArrayAdapter;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen state lives in the fields: path names the stage file shown now, urlmap the map link, and
 * kmType/timeType the current modes passed to every loadListView call.
 */
public class LiveActivity extends Activity {

	private Spinner spinner;
	private ListView listView;

	private ToggleButton pelotonTimeButton;
	private ToggleButton caravaneTimeButton;

	private ToggleButton kmEndButton;
	private ToggleButton kmGoButton;

	private Button itineraryEndButton;
	private Button itineraryGoButton;

	private TextView titleTextView;
	private TextView km1TextView;
	private TextView km2TextView;
	private TextView km3TextView;

	private Button twitterButton;
	private Button mapButton;

	private TextView itineraryTextView;
	private TextView kmTextView;
	private TextView timeTextView;

	/**
	 * Always one of the KM_* values; changed only by the km toggle listeners.
	 */
	private Types kmType;
	/**
	 * Always one of the *_TIME_TYPE values; changed only by the time toggle listeners.
	 */
	private Types timeType;

	/**
	 * path is set by init and by the spinner listener and reused by every toggle reload. urlmap is
	 * set only in init's date chain, so picking another stage in the spinner does not change the
	 * map link.
	 */
	private String path, urlmap;

	/**
	 * The four values form two groups: KM_GO_TYPE/KM_END_TYPE fill kmType and the two time values
	 * fill timeType, and the adapter receives one of each.
	 */
	public enum Types {
		KM_GO_TYPE, KM_END_TYPE, CARAVANE_TIME_TYPE, PELOTON_TIME_TYPE
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The views must be looked up after setContentView, and the modes must be set before
		// init(), since init ends by calling loadListView with kmType and timeType.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_live);

		getActionBar().setDisplayHomeAsUpEnabled(true);

		spinner = (Spinner) findViewById(R.id.steps_spinner);
		listView = (ListView) findViewById(R.id.timeline_listview); 

		titleTextView = (TextView) findViewById(R.id.title_textview);
		pelotonTimeButton = (ToggleButton) findViewById(R.id.button_peloton_time);
		caravaneTimeButton = (ToggleButton) findViewById(R.id.button_caravane_time);
		kmEndButton = (ToggleButton) findViewById(R.id.button_km_end);
		kmGoButton = (ToggleButton) findViewById(R.id.button_km_go);
		itineraryEndButton = (Button) findViewById(R.id.button_itinerary_end);
		itineraryGoButton = (Button) findViewById(R.id.button_itinerary_go);
		km1TextView = (TextView) findViewById(R.id.km1_textview);
		km2TextView = (TextView) findViewById(R.id.km2_textview);
		km3TextView = (TextView) findViewById(R.id.km3_textview);
		twitterButton = (Button) findViewById(R.id.button_twitter);
		mapButton = (Button) findViewById(R.id.button_map);
		itineraryTextView = (TextView) findViewById(R.id.itinerary_textview);
		kmTextView = (TextView) findViewById(R.id.km_textview);
		timeTextView = (TextView) findViewById(R.id.time_textview);

		// The font file is read from the assets root; if it is missing, createFromAsset throws and
		// the screen fails to open.
		Typeface font = Typeface.createFromAsset(getAssets(), "dinnextltproheavy.otf");
		titleTextView.setTypeface(font);
		itineraryTextView.setTypeface(font);
		kmTextView.setTypeface(font);
		timeTextView.setTypeface(font);
		pelotonTimeButton.setTypeface(font);
		caravaneTimeButton.setTypeface(font);
		kmEndButton.setTypeface(font);
		kmGoButton.setTypeface(font);
		itineraryEndButton.setTypeface(font);
		itineraryGoButton.setTypeface(font);
		km1TextView.setTypeface(font);
		km2TextView.setTypeface(font);
		km3TextView.setTypeface(font);
		twitterButton.setTypeface(font);
		mapButton.setTypeface(font);

		// These checked states match the modes set just below and the unclickable states set at
		// the end of initButtons, so the screen opens in go-distance and caravane-time mode.
		kmGoButton.setChecked(true);
		caravaneTimeButton.setChecked(true);

		kmType = Types.KM_GO_TYPE;
		timeType = Types.CARAVANE_TIME_TYPE;

		init();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_live, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		// The home item navigates up to the parent activity declared for this one in the manifest;
		// other items go to the default handling.
		switch (item.getItemId()) {
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	private void init() {

		// First element on spinner is by default
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.live_steps, R.layout.spinner_label_live);
		// The adapter must be attached before setSelection is called further down, or the
		// selection would have no items to index.
		adapter.setDropDownViewResource(R.layout.spinner_item);
		spinner.setAdapter(adapter);

		// Listeners are installed before the date chain sets the selection, so the spinner
		// listener is already in place when the default stage is chosen.
		initButtons();

		initSpinner();

		try {
			// Formatting today and parsing the result back drops the time of day, so d is
			// midnight, and each compareTo against a parsed date string is a plain day comparison.
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			String s = sdf.format(new Date());
			Date d = sdf.parse(s);



			// Any day before the earliest listed date opens stage 1 with its own map link. Each
			// later branch matches one exact day, and some consecutive days share a stage and map.
			// Within every branch the spinner index is the step number minus one, which matches
			// the spinner listener's position + 1 mapping.
			if(d.compareTo(sdf.parse("04/07/2015"))<0){
				urlmap="http://tdf2015.webgeoservices.com/wgsportal/mapviewers/63/?format=embed&language=fr";
				path = "steps/step1.json";//si avant le 04/07 step1
				spinner.setSelection(0);
			}
			else if(d.compareTo(sdf.parse("04/07/2015"))==0) {
				//Si le 04/07/2015
				urlmap="http://tdf2015.webgeoservices.com/wgsportal/mapviewers/81/?format=embed&language=fr&hidden=78,74#%2Fnodes%2F172059%2F";

				//Set default step
				path = "steps/step1.json";
				spinner.setSelection(0);
			}
			else if(d.compareTo(sdf.parse("05/07/2015"))==0) {
				//Si le 05/07/2015
				urlmap="http://tdf2015.webgeoservices.com/wgsportal/mapviewers/101/?format=embed&language=fr&hidden=99,95#/maps/94/?format=node";

				//Set default step
				path = "steps/step2.json";
				spinner.setSelection(1);
			}
			else if(d.compareTo(sdf.parse("06/07/2015"))==0) {
				//Si le 06/07/2015
				urlmap="http://tdf2015.webgeoservices.com/wgsportal/mapviewers/123/?format=embed&language=fr#%2Fmaps%2F114%2F%3Fformat%3Dnode";

				//Set default step
				path = "steps/step3.json";
				spinner.setSelection(2);
			}

			else if(d.compareTo(sdf.parse("07/07/2015"))==0) {
				//SI le 07/07/2015
				urlmap="http://tdf2015.webgeoservices.com/wgsportal/mapviewers/444/?format=embed&language=fr#%2Fmaps%2F434%2F%3Fformat%3Dnode";

				//Set default step
				path = "steps/step4.json";
				spinner.setSelection(3);
			}

			else if(d.compareTo(sdf.parse("08/07/2015"))==0) {
				//SI le 08/07/2015
				urlmap="http://tdf2015.webgeoservices.com/wgsportal/mapviewers/143/?format=embed&language=fr#%2Fmaps%2F134%2F%3Fformat%3Dnode";

				//Set default step
				path = "steps/step5.json";
				spinner.setSelection(4);
			}

			else if(d.compareTo(sdf.parse("09/07/2015"))==0) {
				//SI le 09/07/2015
				urlmap="http://tdf2015.webgeoservices.com/wgsportal/mapviewers/163/?format=embed&language=fr#%2Fmaps%2F154%2F%3Fformat%3Dnode";

				//Set default step
				path = "steps/step6.json";
				spinner.setSelection(5);
			}

			else if(d.compareTo(sdf.parse("10/07/2015"))==0) {
				//SI le 10/07/2015
				urlmap="http://tdf2015.webgeoservices.com/wgsportal/mapviewers/183/?format=embed&language=fr&hidden=179,175#/maps/174/?format=node";

				//Set default step
				path = "steps/step7.json";
				spinner.setSelection(6);
			}

			else if(d.compareTo(sdf.parse("11/07/2015"))==0) {
				//SI le 11/07/2015
				urlmap="http://tdf2015.webgeoservices.com/wgsportal/mapviewers/203/?format=embed&language=fr#%2Fmaps%2F194%2F%3Fformat%3Dnode";

				//Set default step
				path = "steps/step8.json";
				spinner.setSelection(7);
			}

			else if(d.compareTo(sdf.parse("12/07/2015"))==0) {
				//SI le 12/07/2015
				urlmap="http://tdf2015.webgeoservices.com/wgsportal/mapviewers/223/?format=embed&language=fr&hidden=219,215#/maps/214/?format=node";

				//Set default step
				path = "steps/step9.json";
				spinner.setSelection(8);
			}

			else if(d.compareTo(sdf.parse("13/07/2015"))==0) {
				//SI le 13/07/2015
				urlmap="http://tdf2015.webgeoservices.com/wgsportal/mapviewers/223/?format=embed&language=fr&hidden=219,215#/maps/214/?format=node";

				//Set default step
				path = "steps/step9.json";
				spinner.setSelection(8);
			}

			else if(d.compareTo(sdf.parse("14/07/2015"))==0) {
				//SI le 14/07/2015
				urlmap="http://tdf2015.webgeoservices.com/wgsportal/mapviewers/243/?format=embed&language=fr#%2Fmaps%2F234%2F%3Fformat%3Dnode";

				//Set default step
				path = "steps/step10.json";
				spinner.setSelection(9);
			}

			else if(d.compareTo(sdf.parse("15/07/2015"))==0) {
				//SI le 15/07/2015
				urlmap="http://tdf2015.webgeoservices.com/wgsportal/mapviewers/263/?format=embed&language=fr&hidden=259,255#/maps/254/?format=node";

				//Set default step
				path = "steps/step11.json";
				spinner.setSelection(10);
			}

			else if(d.compareTo(sdf.parse("16/07/2015"))==0) {
				//SI le 16/07/2015
				urlmap="http://tdf2015.webgeoservices.com/wgsportal/mapviewers/283/?format=embed&language=fr&hidden=279,275#/maps/274/?format=node";

				//Set default step
				path = "steps/step12.json";
				spinner.setSelection(11);
			}

			else if(d.compareTo(sdf.parse("17/07/2015"))==0) {
				//SI le 17/07/2015
				urlmap="http://tdf2015.webgeoservices.com/wgsportal/mapviewers/303/?format=embed&language=fr#%2Fmaps%2F294%2F%3Fformat%3Dnode";

				//Set default step
				path = "steps/step13.json";
				spinner.setSelection(12);
			}


			else if(d.compareTo(sdf.parse("18/07/2015"))==0) {
				//SI le 18/07/2015
				urlmap="http://tdf2015.webgeoservices.com/wgsportal/mapviewers/323/?format=embed&language=fr#%2Fmaps%2F314%2F%3Fformat%3Dnode";

				//Set default step
				path = "steps/step14.json";
				spinner.setSelection(13);
			}


			else if(d.compareTo(sdf.parse("19/07/2015"))==0) {
				//SI le 19/07/2015
				urlmap="http://tdf2015.webgeoservices.com/wgsportal/mapviewers/343/?format=embed&language=fr&hidden=339,335#/maps/334/?format=node";

				//Set default step
				path = "steps/step15.json";
				spinner.setSelection(14);
			}

			else if(d.compareTo(sdf.parse("20/07/2015"))==0) {
				//SI le 20/07/2015
				urlmap="http://tdf2015.webgeoservices.com/wgsportal/mapviewers/363/?format=embed&language=fr&hidden=359,355#/maps/354/?format=node";

				//Set default step
				path = "steps/step16.json";
				spinner.setSelection(15);
			}


			else if(d.compareTo(sdf.parse("21/07/2015"))==0) {
				//SI le 21/07/2015
				urlmap="http://tdf2015.webgeoservices.com/wgsportal/mapviewers/363/?format=embed&language=fr&hidden=359,355#/maps/354/?format=node";

				//Set default step
				path = "steps/step16.json";
				spinner.setSelection(15);
			}

			else if(d.compareTo(sdf.parse("22/07/2015"))==0) {
				//SI le 22/07/2015
				urlmap="http://tdf2015.webgeoservices.com/wgsportal/mapviewers/463/?format=embed&language=fr&hidden=459,455#/maps/454/?format=node";

				//Set default step
				path = "steps/step17.json";
				spinner.setSelection(16);
			}

			else if(d.compareTo(sdf.parse("23/07/2015"))==0) {
				//SI le 23/07/2015
				urlmap="http://tdf2015.webgeoservices.com/wgsportal/mapviewers/40/?format=embed&language=fr#%2Fmaps%2F41%2F%3Fformat%3Dnode";

				//Set default step
				path = "steps/step18.json";
				spinner.setSelection(17);
			}

			else if(d.compareTo(sdf.parse("24/07/2015"))==0) {
				//SI le 24/07/2015
				urlmap="http://tdf2015.webgeoservices.com/wgsportal/mapviewers/383/?format=embed&language=fr#%2Fmaps%2F374%2F%3Fformat%3Dnode";

				//Set default step
				path = "steps/step19.json";
				spinner.setSelection(18);
			}

			else if(d.compareTo(sdf.parse("25/07/2015"))==0) {
				//SI le 25/07/2015
				urlmap="http://tdf2015.webgeoservices.com/wgsportal/mapviewers/403/?format=embed&language=fr#%2Fmaps%2F394%2F%3Fformat%3Dnode";

				//Set default step
				path = "steps/step20.json";
				spinner.setSelection(19);
			}

			else if(d.compareTo(sdf.parse("26/07/2015"))==0) {
				//SI le 26/07/2015
				urlmap="http://tdf2015.webgeoservices.com/wgsportal/mapviewers/423/?format=embed&language=fr&hidden=419,415#/maps/414/?format=node";

				//Set default step
				path = "steps/step21.json";
				spinner.setSelection(20);
			}

			else{
				// Any day past the last listed one falls here and keeps the final stage.
				urlmap="http://tdf2015.webgeoservices.com/wgsportal/mapviewers/423/?format=embed&language=fr&hidden=419,415#/maps/414/?format=node";
				path = "steps/step21.json";
				spinner.setSelection(20);
			}
		} catch (ParseException e) {
			// If parsing fails, path and urlmap keep their earlier values, which are null on the
			// first run.
			e.printStackTrace();
		}

		// Loads the chosen stage directly with the starting modes, whatever the spinner listener
		// does with the selection set above.
		loadListView(path, kmType, timeType);
	}

	/**
	 * Builds a new adapter on each call instead of updating the old one, so callers that want to
	 * keep the scroll position must save it before the call and restore it after.
	 */
	private void loadListView(String path, Types kmType, Types timeType){

		ArrayList<JSONObject> objects = new ArrayList<JSONObject>();
		JSONObject step = null;
		try {
			AssetManager am = getAssets();

			// The path is relative to the assets root, for example "steps/step5.json".
			InputStream is = am.open(path);
			// The whole file is read into memory as UTF-8 before it is parsed.
			String json = IOUtils.toString(is, "UTF-8");
			is.close();

			step = new JSONObject(json);

			// Each element of "etapes" becomes one list row, in file order.
			JSONArray array = step.getJSONArray("etapes");


			if (array!=null) {
				int len = array.length();
				for (int i=0;i<len;i++){
					objects.add((JSONObject)array.get(i));
				}
			}
		} catch (Exception e) {
		}

		// The adapter gets the current modes, so it builds the rows for both modes from the same
		// parsed objects.
		listView.setAdapter(new StepArrayAdapter(this, objects, kmType, timeType));

		try {

			// Header example: a distance of "180" is rendered as "180KM", followed by a line break
			// and "depart / arrivee". If step is null or a key is missing, the throw is caught
			// here and the header and speed texts keep their previous content and visibility.
			titleTextView.setText(step.getString("date") + " - " + step.getString("distance") + "KM\n" + step.getString("depart") + " / " + step.getString("arrivee"));
			km1TextView.setText(step.getString("peloton1") + "\nkm/h");
			km2TextView.setText(step.getString("peloton2") + "\nkm/h");
			km3TextView.setText(step.getString("peloton3") + "\nkm/h");
			// The three speed texts are shown only with the peloton times.
			int speedVisibility = (timeType == Types.PELOTON_TIME_TYPE) ? View.VISIBLE : View.INVISIBLE;
			km1TextView.setVisibility(speedVisibility);
			km2TextView.setVisibility(speedVisibility);
			km3TextView.setVisibility(speedVisibility);
		} catch (Exception e) {
		}
	}

	private void initSpinner() {
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 maps to step1.json and position 20 to step21.json, so the spinner's
				// array order must match the step file numbering.
				path = "steps/step" + (position + 1) + ".json";
				// Reloads with the current modes, so the toggles keep their state across stage
				// changes.
				loadListView(path, kmType, timeType);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	private void initButtons() {
		itineraryGoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Scrolls back to the first row of the timeline.
				listView.smoothScrollToPosition(0);
			}
		});
		itineraryEndButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Scrolls toward the end of the list using the adapter's current row count.
				listView.smoothScrollToPosition(listView.getCount());
			}
		});
		kmGoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The pair works like a radio group: the other button is unchecked and made
				// clickable again, and this one is made unclickable so a second tap cannot uncheck
				// it and leave neither mode chosen.
				kmEndButton.setChecked(false);
				kmEndButton.setClickable(true);
				kmGoButton.setClickable(false);

				// The first visible row and its pixel offset are saved because setting a new
				// adapter resets the scroll. For example, row 7 scrolled 30px out of view gives
				// index 7 and top -30, which restores the same view below.
				int index = listView.getFirstVisiblePosition();
				View v = listView.getChildAt(0);
				// With an empty list there is no child, so the offset falls back to 0.
				int top = (v == null) ? 0 : v.getTop();

				kmType = Types.KM_GO_TYPE;
				loadListView(path, kmType, timeType);

				// Restores the saved position against the rebuilt rows.
				listView.setSelectionFromTop(index, top);
			}
		});
		kmEndButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Mirror of kmGo's listener: the same radio behaviour and scroll preservation,
				// with the distance mode switched to the end variant.
				kmGoButton.setChecked(false);
				kmGoButton.setClickable(true);
				kmEndButton.setClickable(false);

				int index = listView.getFirstVisiblePosition();
				View v = listView.getChildAt(0);
				int top = (v == null) ? 0 : v.getTop();

				kmType = Types.KM_END_TYPE;
				loadListView(path, kmType, timeType);

				listView.setSelectionFromTop(index, top);
			}
		});
		pelotonTimeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Same radio pattern as the km pair, applied to the time mode.
				caravaneTimeButton.setChecked(false);
				caravaneTimeButton.setClickable(true);
				pelotonTimeButton.setClickable(false);

				int index = listView.getFirstVisiblePosition();
				View v = listView.getChildAt(0);
				int top = (v == null) ? 0 : v.getTop();

				timeType = Types.PELOTON_TIME_TYPE;
				loadListView(path, kmType, timeType);
				// loadListView sets them only when the stage has loaded; these show them either way.
				km1TextView.setVisibility(View.VISIBLE);
				km2TextView.setVisibility(View.VISIBLE);
				km3TextView.setVisibility(View.VISIBLE);

				listView.setSelectionFromTop(index, top);
			}
		});
		caravaneTimeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				pelotonTimeButton.setChecked(false);
				pelotonTimeButton.setClickable(true);
				caravaneTimeButton.setClickable(false);

				int index = listView.getFirstVisiblePosition();
				View v = listView.getChildAt(0);
				int top = (v == null) ? 0 : v.getTop();

				timeType = Types.CARAVANE_TIME_TYPE;
				loadListView(path, kmType, timeType);
				// Hides the three speed texts even when the reload failed and loadListView skipped
				// its own visibility update.
				km1TextView.setVisibility(View.INVISIBLE);
				km2TextView.setVisibility(View.INVISIBLE);
				km3TextView.setVisibility(View.INVISIBLE);

				listView.setSelectionFromTop(index, top);
			}
		});

		twitterButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(CaravaneApplication.getInstance().getConfig().getProperty("caravane.www.twitter_url")));
				startActivity(browserIntent);
			}
		});
		mapButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Opens the map link chosen by date in init, regardless of which stage the spinner
				// shows now.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlmap));
				startActivity(browserIntent);
			}
		});

		// The initially checked button of each pair starts unclickable, the same state its
		// listener would leave it in.
		kmGoButton.setClickable(false);
		caravaneTimeButton.setClickable(false);
	}
}
