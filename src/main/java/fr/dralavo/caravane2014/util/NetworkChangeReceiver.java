package fr.dralavo.caravane2014.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import fr.dralavo.caravane2014.CaravaneApplication;

/**
 * Keeps CaravaneApplication.NETWORK_STATE up to date on every connectivity change.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		processStatusChange(context);
	}

	/**
	 * The network is up when an active network is connected.
	 */
	public static void processStatusChange(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		CaravaneApplication.NETWORK_STATE = info != null && info.isConnected();
		Log.d("Network state: " + CaravaneApplication.NETWORK_STATE);
	}
}
