package fr.dralavo.caravane2014.http;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import fr.dralavo.caravane2014.CaravaneApplication;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * The web API's client: one AsyncHttpClient for every call, the base URL read from
 * config.properties (caravane.www.api_url).
 */
public class Client {

	private static Client instance;

	private final AsyncHttpClient client = new AsyncHttpClient();

	public static synchronized Client getInstance() {
		if (instance == null) {
			instance = new Client();
		}
		return instance;
	}

	/**
	 * The base URL followed by the path; the config is read on each call.
	 */
	public static String getAbsoluteUrl(String path) {
		return CaravaneApplication.getInstance().getConfig().getProperty("caravane.www.api_url") + path;
	}

	public void get(String path, RequestParams params, AsyncHttpResponseHandler handler) {
		client.get(getAbsoluteUrl(path), params, handler);
	}

	public void post(String path, RequestParams params, AsyncHttpResponseHandler handler) {
		client.post(getAbsoluteUrl(path), params, handler);
	}

	/**
	 * Sends the object as a JSON body.
	 */
	public void post(String path, JSONObject json, AsyncHttpResponseHandler handler) {
		StringEntity entity = new StringEntity(json.toString(), "UTF-8");
		client.post(null, getAbsoluteUrl(path), entity, "application/json", handler);
	}
}
