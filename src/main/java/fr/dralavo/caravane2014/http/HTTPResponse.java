package fr.dralavo.caravane2014.http;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @param <T>
 */
public class HTTPResponse<T> {

	/**
	 * Every method is empty or forwards to a shorter overload. Subclasses override only what they
	 * need.
	 */
	public void onStart() {
	}
	
	public void onFinish() {
	}
	
	/**
	 * @param response
	 */
	public void onSuccess(T response) {		
	}
	
	/**
	 * @param response
	 * @param total
	 */
	public void onSuccess(T response, int total) {
		// The total, status code or JSON are dropped, so unless overridden, each onSuccess variant
		// ends in onSuccess(T).
		onSuccess(response);
	}
	
	/**
	 * @param response
	 * @param json
	 */
	public void onSuccess(T response, JSONObject json) {		
		onSuccess(response);
	}
	
	/**
	 * @param response
	 * @param jsonArray
	 */
	public void onSuccess(T response, JSONArray jsonArray) {		
		onSuccess(response);
	}
	
	/**
	 * @param statusCode
	 * @param response
	 */
	public void onSuccess(int statusCode, T response) {
		onSuccess(response);		
	}
	
	/**
	 * @param statusCode
	 * @param response
	 * @param total
	 */
	public void onSuccess(int statusCode, T response, int total) {
		onSuccess(response, total);
	}
	
	/**
	 * @param statusCode
	 * @param response
	 * @param json
	 */
	public void onSuccess(int statusCode, T response, JSONObject json) {
		onSuccess(response, json);		
	}
	
	/**
	 * @param statusCode
	 * @param response
	 * @param jsonArray
	 */
	public void onSuccess(int statusCode, T response, JSONArray jsonArray) {	
		onSuccess(response, jsonArray);		
	}
	
	/**
	 * @param throwable
	 */
	public void onFailure(Throwable throwable) {
	}
	
	/**
	 * @param throwable
	 * @param errorResponse
	 */
	public void onFailure(Throwable throwable, JSONObject errorResponse) {
		// The error body is dropped, so every failure reaches onFailure(Throwable).
		onFailure(throwable);
	}
	
	/**
	 * @param throwable
	 * @param errorResponse
	 */
	public void onFailure(Throwable throwable, JSONArray errorResponse) {
		onFailure(throwable);
	}

}
