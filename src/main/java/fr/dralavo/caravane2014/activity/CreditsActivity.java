package fr.dralavo.caravane2014.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.widget.TextView;

import fr.dralavo.caravane2014.R;
import fr.dralavo.caravane2014.util.Log;

/**
 * Credits, with the version name of the app.
 */
public class CreditsActivity extends Activity {

	private TextView versionTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credits);

		getActionBar().setDisplayHomeAsUpEnabled(true);

		versionTextView = (TextView) findViewById(R.id.textviewNumVersionCredit);
		try {
			versionTextView.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("Version name not found", e);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
