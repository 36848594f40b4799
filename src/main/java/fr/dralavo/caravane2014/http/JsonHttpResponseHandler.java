/*
 * Adapts the async HTTP library's JSON callbacks to an HTTPResponse, forwarding start and finish,
 * and logging both failure forms before forwarding them. Status-code successes are logged and then
 * routed to the one-argument onSuccess overloads, which do nothing here. A subclass must therefore
 * override the status-code success to turn the JSON into T and call response.
 */
package fr.dralavo.caravane2014.http;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @param <T>
 */
public class JsonHttpResponseHandler<T> extends com.loopj.android.http.JsonHttpResponseHandler {

	protected final HTTPResponse<T> response;
	
	/**
	 * Debug Tag
	 */
	private static String TAG = "HTTPResponse";
	
	/**
	 * @param response
	 */
	public JsonHttpResponseHandler(HTTPResponse<T> response) {
		this.response = response;
	}
	
	@Override
	public void onStart() {		
		response.onStart();
	}
	
	@Override
	public void onFinish() {		
		response.onFinish();
	}
	
	@Override
	public void onSuccess(JSONObject response) {		
	}
	
	@Override
	public void onSuccess(JSONArray response) {		
	}

	@Override
	public void onSuccess(int statusCode, JSONObject response) {
		Log.d(TAG, "Status code: "+statusCode+" | Response"+response.toString());
		
		// This calls the handler's own empty overload, not the HTTPResponse.
		onSuccess(response);
	}

	@Override
	public void onSuccess(int statusCode, JSONArray response) {
		Log.d(TAG, "Status code: "+statusCode+" | Response"+response.toString());
		
		onSuccess(response);
	}

	@Override
	public void onFailure(Throwable e, JSONObject errorResponse) {
		Log.e(TAG, e.getMessage());
		Log.e(TAG, errorResponse != null ? errorResponse.toString() : "");
		response.onFailure(e, errorResponse);
	}
	
	@Override
	public void onFailure(Throwable e, JSONArray errorResponse) {
		Log.e(TAG, e.getMessage());
		Log.e(TAG, errorResponse != null ? errorResponse.toString() : "");
		response.onFailure(e, errorResponse);
	}

}
