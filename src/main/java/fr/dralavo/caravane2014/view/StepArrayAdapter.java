/*
 * Fills each list row with one JSON step record: the place name, a distance and up to three time
 * columns. The constructor stores the two display choices and sets a shared inflater, and getView
 * reads both for every row. Rows alternate background colour by position. Rows whose "type" is
 * "departement" are styled as full-width bold headers. A missing JSON key ends filling for that
 * row without any error being reported.
 */
package fr.dralavo.caravane2014.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import fr.dralavo.caravane2014.R;
import fr.dralavo.caravane2014.activity.LiveActivity;

import java.util.List;

import org.json.JSONObject;

/**
 * Renders one JSON step per row; kmType picks the distance column and timeType picks the time columns.
 */
public class StepArrayAdapter extends ArrayAdapter<JSONObject> {
 
    private final Activity context;
    private final List<JSONObject> list;
    /**
     * Static, so every adapter instance shares it, and each constructor call replaces it.
     */
    private static LayoutInflater inflater = null;
    private final LiveActivity.Types kmType;
    private final LiveActivity.Types timeType;
    
    public StepArrayAdapter(Activity context, List<JSONObject> list, LiveActivity.Types kmType, LiveActivity.Types timeType) {
        super(context, R.layout.step_list_item, list);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.list = list;
        this.kmType = kmType;
        this.timeType = timeType;
    }
    
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	JSONObject entity = list.get(position);
    	View view = convertView;

    	// The list passes back a recycled row when it has one, so inflation happens only when none
    	// is available.
    	if (view == null)
    		view = inflater.inflate(R.layout.step_list_item, null);

    	TextView name = (TextView) view.findViewById(R.id.step_list_item_name);
    	TextView km = (TextView) view.findViewById(R.id.step_list_item_km);
    	TextView time1 = (TextView) view.findViewById(R.id.step_list_item_time1);
    	TextView time2 = (TextView) view.findViewById(R.id.step_list_item_time2);
    	TextView time3 = (TextView) view.findViewById(R.id.step_list_item_time3);
    	
    	// The asset font is loaded again on every getView call and set on the distance and time
    	// fields only, not on the name.
    	Typeface tf = Typeface.createFromAsset(context.getAssets(),"dinnextltproheavy.otf");
    	
    	km.setTypeface(tf);
    	time1.setTypeface(tf);
    	time2.setTypeface(tf);
    	time3.setTypeface(tf);
 
    	// Position 0 gets the lighter rgb(18, 65, 64), position 1 the darker rgb(9, 44, 44), and
    	// so on.
    	if (position % 2 == 0)
    		view.setBackgroundColor(Color.rgb(18, 65, 64));
    	else
    		view.setBackgroundColor(Color.rgb(9, 44, 44));

    	try {
    		name.setText(entity.getString("lieu"));
    		// Clearing first means a recycled row cannot keep the previous step's times if a later
    		// key lookup throws.
    		time1.setText("");
    		time2.setText("");
    		time3.setText("");
    		km.setText("");
    		
    		ViewGroup.LayoutParams params = name.getLayoutParams();
    		
    		if (entity.getString("type").equalsIgnoreCase("departement")) {
    			name.setTypeface(null, Typeface.BOLD);
    			name.setTextSize(11);
    			params.width = parent.getWidth();
    			name.setLayoutParams(params);
    		} else {
    			name.setTypeface(null, Typeface.NORMAL);
    			name.setTextSize(9);
    			// Resetting the width to 0 keeps a recycled header row from holding on to the full
    			// parent width.
    			params.width = 0;
    			name.setLayoutParams(params);
    		}

    		// Any kmType other than KM_END_TYPE shows the remaining distance.
    		if (kmType == LiveActivity.Types.KM_END_TYPE)
    			km.setText(entity.getString("km_parcourus"));
    		else
    			km.setText(entity.getString("km_restant"));
 
    		// Caravan mode fills only the first time column, and any other timeType shows all
    		// three peloton times.
    		if (timeType == LiveActivity.Types.CARAVANE_TIME_TYPE) {
    			time1.setText(entity.getString("horaire_caravane"));
    			time2.setText("");
    			time3.setText("");			
    		} else {
    			time1.setText(entity.getString("horaire_peloton1"));
    			time2.setText(entity.getString("horaire_peloton2"));
    			time3.setText(entity.getString("horaire_peloton3"));
    		}
    	} catch (Exception exc) {}

    	return view;
    }
}
