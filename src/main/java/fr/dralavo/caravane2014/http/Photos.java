/*
 * Static calls to the photo server: each builds request parameters, sends them through the shared
 * Client and attaches a JsonHttpResponseHandler subclass. That subclass reads the JSON reply and
 * reports to the caller's HTTPResponse. Server-side errors and parse exceptions both go through
 * onFailure(e, json), which logs them and forwards them to the caller.
 */
package fr.dralavo.caravane2014.http;

import com.loopj.android.http.RequestParams;

import fr.dralavo.caravane2014.CaravaneApplication;
import fr.dralavo.caravane2014.model.Photo;
import fr.dralavo.caravane2014.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Photos {
	
	/**
	 * @param response
	 */
	public static void findAll(HTTPResponse<ArrayList<Photo>> response) {
		findAll(null, response);
	}
	
	/**
	 * @param response
	 */
	public static void findAll(String sortBy, HTTPResponse<ArrayList<Photo>> response) {			
		// Position -1 sends any filter other than the three sort keys to etape.
		findAll(sortBy, -1, response);
	}
	
	/**
	 * @param position 
	 * @param response
	 */
	public static void findAll(String nom_filtre, int position, HTTPResponse<ArrayList<Photo>> response) {			
		final RequestParams params = new RequestParams();
		
		params.put("offset", "0");
		params.put("limit", "0");
		 		
		// The brace-less if guards only the next put, so the device id is added for "mesphotos"
		// alone.
		if("mesphotos".equalsIgnoreCase(nom_filtre))
		params.put("id_tel", CaravaneApplication.getInstance().getDeviseUUID());
		
		// Precedence: the three sort keys go to tri. Otherwise position 32 goes to edition,
		// position above 23 to marque, and anything else to etape. For example, position 5 with
		// "3" sends etape=3. A null filter puts nothing (RequestParams drops null values), so all
		// photos are listed.
		if("date".equalsIgnoreCase(nom_filtre) || "votes".equalsIgnoreCase(nom_filtre) || "mesphotos".equalsIgnoreCase(nom_filtre)){
			params.put("tri", nom_filtre);
		}else if(position == 32) {
			params.put("edition", nom_filtre);
		}
		
		else if (position > 23) {	
			params.put("marque", nom_filtre);	
	     } else {	        	
	        params.put("etape", nom_filtre);
	     }
		
		
		Client.getInstance().get("getPhotosAPI.php", params, new JsonHttpResponseHandler<ArrayList<Photo>>(response){
			
			
			@Override
			public void onSuccess(int statusCode, JSONObject json) {
				try {
					ArrayList<Photo> photos = new ArrayList<Photo>();

					// A missing or null photos key yields an empty list and still counts as
					// success.
					if (!json.isNull("photos")) {

						JSONArray array = json.getJSONArray("photos");
						for (int i = 0; i < array.length(); i++) {

							// One entry the Photo constructor cannot parse makes the whole call
							// fail, and the photos read so far are dropped.
							Photo photo = new Photo(array.getJSONObject(i));
							photos.add(photo);
						}
					}
					
					response.onSuccess(statusCode, photos, json);
				} catch (Exception e) {
					onFailure(e, json);
				}
			}
			
		});
		
	}
	
	/**
	 * @param response
	 */
	public static void postPhoto(final Photo photo, HTTPResponse<Boolean> response) {	
		// The photo's own fields come first: author, brand key, step, caption, and the file if a
		// path is set. The device id, the stored email or an empty string, and the source marker
		// are added on top.
		final RequestParams params = photo.toRequestParams();

		params.put("id_tel", CaravaneApplication.getInstance().getDeviseUUID());
		params.put("email", CaravaneApplication.getInstance().getSharedPreferences().getString("prefEmail",""));
		params.put("from", "appli");				
				
		Client.getInstance().post("uploadPhotoFromApp.php", params, new JsonHttpResponseHandler<Boolean>(response){
			
			@Override
			public void onSuccess(int statusCode, JSONObject json) {
				try {
					JSONObject res = json.getJSONObject("resultats");
					
					// If resultats.statut is false, the reply becomes a failure carrying the
					// server's error text. A missing resultats or statut key throws instead and
					// ends in the catch.
					if(!res.getBoolean("statut")){						
						Exception e = new Exception(res.getString("error"));
						onFailure(e, json);
						return;
					}
					response.onSuccess(true);
				} catch (Exception e) {
					onFailure(e, json);
				}
			}
			
		});
		
		
	}
	
	public static void votePhoto(final Photo photo, HTTPResponse<Boolean> response) {			
		JSONObject params = new JSONObject();	
		
		try {
			params.put("id_tel", CaravaneApplication.getInstance().getDeviseUUID());
			// A JSONException here is only logged, and the post still goes out with whatever was
			// put.
			params.put("id_photo", photo.getId().toString());	
		} catch (JSONException e) {
			Log.e("postPhoto JSONException", e);
		}
				
		Client.getInstance().post("votesAPI.php", params, new JsonHttpResponseHandler<Boolean>(response){
			
			@Override
			public void onSuccess(int statusCode, JSONObject json) {
				try {
					// Vote replies carry the status under votes rather than resultats, and the
					// same false-status rule applies.
					JSONObject res = json.getJSONObject("votes");
					Log.d("tessst    "+json.toString());
					if(!res.getBoolean("statut")){						
						Exception e = new Exception(res.getString("error"));
						onFailure(e, json);
						return;
					}
					response.onSuccess(true);
				} catch (Exception e) {
					onFailure(e, json);
				}
			}
			
		});
		
		
	}
	
}
