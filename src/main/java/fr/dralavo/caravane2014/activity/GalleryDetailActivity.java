/*
 * Shows one photo handed over in the launching intent: its image, an HTML description built from
 * an asset template, and its vote count. onCreate reads the intent extras and looks up the views,
 * then initListeners wires the camera, like and share buttons. The like and share handlers both
 * use the photo field set in onCreate. Liking sends a vote request and, on success, raises the
 * shown count by one without asking the server again.
 */
package fr.dralavo.caravane2014.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import fr.dralavo.caravane2014.CaravaneApplication;
import fr.dralavo.caravane2014.R;
import fr.dralavo.caravane2014.activity.widget.GalleryImageView;
import fr.dralavo.caravane2014.http.HTTPResponse;
import fr.dralavo.caravane2014.http.Photos;
import fr.dralavo.caravane2014.model.Photo;
import fr.dralavo.caravane2014.util.Log;
import fr.dralavo.caravane2014.util.TextFormater;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class GalleryDetailActivity extends Activity {
	
	private Button cameraButton;
	
	private GalleryImageView imageView;
	
	private Bitmap imageViewBitmap;
	
	private Photo photo;
	
	private CaravaneApplication application;
	
	private Button shareButton;
	
	private Button likeButton;
	
	private TextView likeTextview;
	
	private WebView contentWebView;
	
	/**
	 * Set from the is_my_photo extra in onCreate, and false when the extra is absent.
	 */
	private Boolean isMyPhoto = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_gallery_detail);
		
		//Activer le bouton retour dans l'action bar
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		application = (CaravaneApplication) getApplication();
		
		//On prends tout les différents composant de la vue
		imageView = (GalleryImageView)findViewById(R.id.image);
		cameraButton = (Button) findViewById(R.id.button_camera);
		shareButton = (Button) findViewById(R.id.share_button);
		likeButton = (Button) findViewById(R.id.like_button);
		likeTextview = (TextView) findViewById(R.id.like_textview);
		
		contentWebView = (WebView) findViewById(R.id.content_webview);
		
		//On prends l'indicateur "is_my_photo" (false par défaut)
		isMyPhoto = getIntent().getBooleanExtra("is_my_photo", false);
		
		//On prends la photo qui peut être null
		photo = (Photo) getIntent().getBundleExtra("bundle").getSerializable("photo");
		
		//Si on a réussis a prendre l'objet photo
		if (photo != null) {
			//On ajoute l'image a partir de l'url
			if (!photo.getFileUrl().isEmpty()) {
				// The placeholder stays visible until ImageLoader finishes loading the URL and
				// replaces it.
				imageView.setImageResource(R.drawable.no_photo);
				ImageLoader.getInstance().displayImage(photo.getFileUrl(), imageView, application.getImageLoaderOptions());
			}
			
			String descriptiontext = "";
			String authortext = "";
			String steptext = "";
			String tagsText = "";
			
			if (photo.getDescription() != null) {
				descriptiontext = photo.getDescription();
			}
			
			if (photo.getAuthor() != null) {
				authortext = photo.getAuthor();
			}
			
			if (photo.getStep() != null) {
				steptext = photo.getStep().toString();
			}
			
			if (photo.getBrand() != null) {
				tagsText = photo.getBrand().toString();
			}
			
			String stepLabelText = "";
			// A step of null or 0 means the photo is outside any stage: the label becomes Hors
			// Etape and the number is blank. For step 3, the label is Etape and the number is 3.
			if (photo.getStep() == null || photo.getStep() == 0) {
				steptext = "";
				stepLabelText = "Hors Etape";
			} else {
				stepLabelText = "Etape";
			}
			
			//On recupère tout le texte du template de description HTML
	        String data;
			// The template is filled by position, so it must take five values in this order:
			// description, author, step label, step number, brand. Each value is HTML-escaped, so
			// a description such as <b> shows literally. If the asset can't be read, the stack
			// trace is printed and the web view stays empty, but the vote count below is still
			// set.
			try {
				InputStream is = getAssets().open("description_photo.html");
				data = IOUtils.toString(is, "UTF-8");
				is.close();
				
				//On le formate avec les informations de la photo
				 data = String.format(data, TextUtils.htmlEncode(descriptiontext), TextUtils.htmlEncode(authortext),
						 TextUtils.htmlEncode(stepLabelText), TextUtils.htmlEncode(steptext), TextUtils.htmlEncode(tagsText));
				    
				    
				 // Using the asset folder as base URL lets relative links in the template, such as
				 // images or CSS, resolve to files in assets.
				 contentWebView.loadDataWithBaseURL("file:///android_asset/", data, "text/html", "UTF-8", "");
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		   
			
			// The like handler later updates this count.
			likeTextview.setText(photo.getNbVotes().toString());
		
		}
		
		// Listeners are attached even when photo is null.
		initListeners();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnVal = false;
		
	    // The action-bar home item goes up to the parent activity declared for this one. Any other
	    // item is left to the default handling.
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            //On retourne a l'activitée precendente
	            NavUtils.navigateUpFromSameTask(this);
	            returnVal = true;
	            break;
	        default:
	        	returnVal = super.onOptionsItemSelected(item);
	            break;
	    }
	    
	    return returnVal;
	}
	
	private void initListeners() {
		cameraButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(GalleryDetailActivity.this, PhotoSourceActivity.class);
				GalleryDetailActivity.this.startActivity(i);
			}
		});
		
		likeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is hidden in onFinish, so it closes after both success and failure.
				application.showProgressDialog(GalleryDetailActivity.this);
				Photos.votePhoto(photo, new HTTPResponse<Boolean>() {
					
					@Override
					public void onSuccess(Boolean status) {
						// The count is updated locally, so 4 votes becomes 5.
						photo.setNbVotes(photo.getNbVotes() + 1);
						likeTextview.setText(photo.getNbVotes().toString());	
					}
					
					@Override
					public void onFailure(Throwable e) {
						// Every failure is reported to the user as an already-voted message,
						// whatever its cause.
						Toast toast = Toast.makeText(getApplicationContext(), R.string.already_voted, Toast.LENGTH_LONG);
						toast.show();
						
						Log.e("Vote on this photos failed! ", e);
					}
					
					@Override
					public void onFinish() {
						application.hideProgressDialog();
					}
				});
			}
		});
		
		shareButton.setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v){
			    Intent shareIntent = new Intent(Intent.ACTION_SEND);
			    shareIntent.setType("text/plain");
			    // When the task is reset, this flag clears the chosen share target from the task.
			    shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			    
			    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Toutes les photos du Tour sur le site de la Caravane !");
			    shareIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Caravane");
			    shareIntent.putExtra(Intent.EXTRA_TEXT, TextFormater.textForSharePhoto(photo));
			    GalleryDetailActivity.this.startActivity(Intent.createChooser(shareIntent, "Partager"));
			  }
			});
		
		// Setting any WebViewClient keeps link clicks inside this WebView instead of passing them
		// to an external browser.
		contentWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
            	super.onPageFinished(view, url);
            }
        });
	}
	
	
}
