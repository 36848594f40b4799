package fr.dralavo.caravane2014.model;

import com.loopj.android.http.RequestParams;

import fr.dralavo.caravane2014.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * serialVersionUID is fixed, so serialized instances stay readable while the fields stay
 * compatible.
 */
public class Photo implements Serializable {
	
	/**
	 * Permet de sérialiser l'objet 
	 */
	private static final long serialVersionUID = 5975431671850914087L;

	private Integer id;
	
	private String filePath;
	
	private String fileUrl;
	
	private String fileThumnailUrl;
	
	private String description;
	
	// Marque
	private Brand brand;
	
	// Etape
	private Integer step;
	
	// Nombre de vus
	private Integer nbViews;
	
	// Nombre de votes
	private Integer nbVotes;
	
	// Author
	private String author;
	
	public Photo() {
		// step defaults to 0, so a new photo already passes the step check in isValid.
		this.step = 0;
	}
	
	/**
	 * Every key is required. A missing key, or a value of the wrong type, throws JSONException.
	 */
	public Photo(JSONObject json) throws JSONException, ParseException {
		this.id = json.getInt("id");
		this.fileUrl = json.getString("src");
		this.fileThumnailUrl = json.getString("thumbnail");
		this.description = json.getString("caption");
		this.author = json.getString("author");
		this.step = json.getInt("etape");
		// An unknown or empty marque leaves brand null.
		this.brand = this.getBrandFromString(json.getString("marque"));

		// Vote
		this.setNbViews(json.getInt("vues"));
		this.setNbVotes(json.getInt("votes"));
	}


    /**
     * Retourne l'ID de la photo
     * @return
     */
	public Integer getId() {
		return id;
	}

	/**
	 * Définie l'ID de la photo
	 * @param id
	 * @return
	 */
	public Photo setId(Integer id) {
		this.id = id;
		return this;
	}
	
	/**
	 * URL du fichier sur le local store
	 * @return
	 */
	public String getFilePath() {
		return filePath;
	}

	/**
	 * URI du fichier sur le local store
	 * @param filePath
	 * @return
	 */
	public Photo setFilePath(String filePath) {
		this.filePath = filePath;
		return this;
	}
	
	/**
	 * URL du fichier sur le serveur
	 * @return
	 */
	public String getFileUrl() {
		return fileUrl;
	}

	
	/**
	 * URL du fichier sur le serveur
	 * @param fileUrl
	 * @return
	 */
	public Photo setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
		return this;
	}
	
	/**
	 * URL du FileThumnail
	 * @return
	 */
	public String getFileThumnailUrl() {
		return fileThumnailUrl;
	}

	/**
	 * URL du fileThumnail
	 * @param fileThumnailUrl
	 * @return
	 */
	public Photo setFileThumnailUrl(String fileThumnailUrl) {
		this.fileThumnailUrl = fileThumnailUrl;
		return this;
	}

	public String getDescription() {
		return description;
	}

	public Photo setDescription(String description) {
		this.description = description;
		return this;
	}

	public Brand getBrand() {
		return brand;
	}

	public Photo setBrand(Brand brand) {
		this.brand = brand;
		return this;
	}
	
	public Photo setBrand(String brand) {
		this.setBrand(this.getBrandFromString(brand));		
		return this;
	}

	public Integer getStep() {
		return step;
	}

	public Photo setStep(Integer step) {
		this.step = step;
		return this;
	}

	public Integer getNbViews() {
		return nbViews;
	}

	public Photo setNbViews(Integer nbViews) {
		this.nbViews = nbViews;
		return this;
	}

	public Integer getNbVotes() {
		return nbVotes;
	}	
	
	public Photo setNbVotes(Integer votes) {
		this.nbVotes = votes;
		return this;
	}
	
	public String getAuthor() {
		return author;
	}

	public Photo setAuthor(String author) {
		this.author = author;
		return this;
	}		

	public JSONObject toJSONObject() {
		JSONObject json = new JSONObject();
		
		try {			
			json.put("nom", this.getAuthor());
			// The brand's server key is sent, the one getBrandFromString reads back.
			json.put("marque", this.getBrandKey());
			// A null step or description throws here. The catch below then returns the object
			// filled up to that point.
			json.put("etape", this.getStep().toString());
			json.put("caption", this.getDescription().toString());			
			if (this.getFilePath() != null) {
				json.put("file", new File(this.getFilePath()));
			}
		} catch (JSONException e) {
			Log.e("toJSONObject | JSONException", e);			
		} catch (Exception e) {
			Log.e("toJSONObject | Exception", e);			
		}
		
		return json;
	}
	
	public RequestParams toRequestParams() {
		RequestParams params = new RequestParams();
		
		params.put("nom", this.getAuthor());
		params.put("marque", this.getBrandKey());
		// There is no catch here, so a null step or description throws NullPointerException. Check
		// isValid first.
		params.put("etape", this.getStep().toString());
		params.put("caption", this.getDescription().toString());			
					
		if (this.getFilePath() != null) {
			try {
				// If the file is not found, the error is logged and the parameters are sent
				// without the file.
				params.put("file", new File(this.getFilePath()));
			} catch (FileNotFoundException e) {
				Log.e("toRequestParams | FileNotFoundException", e);		
			}
		}
		
		return params;
	}
	
	/**
	 * Retourne vrai si toutes les valeurs sont correctes
	 * @return
	 */
	public Boolean isValid() {
		// Only step and description are required. Author, brand and file may be null.
		return this.getStep() != null
			&& this.getDescription() != null;
	}
	
	/**
	 * Récupération de la marque depuis une chaine
	 * @param brand
	 * @return
	 */

	private Brand getBrandFromString(String brand) {	
				
		// A null or empty string gives no brand.
		if (brand == null || brand.isEmpty()) 
		   return null;
			Map<String , Brand> BrandMap = new HashMap<String , Brand>();
			BrandMap.put("antargaz", Brand.ANTARGAZ);
			BrandMap.put("atoutfrance", Brand.FRANCE);
			BrandMap.put("carrefour", Brand.CARREFOUR);
			BrandMap.put("dimensiondata", Brand.DIMENSIONDATA);
			BrandMap.put("emploisadomicile", Brand.INTERSYNDICATE);
			BrandMap.put("kleber", Brand.KLEBER);
			BrandMap.put("krys", Brand.KRYS);
			BrandMap.put("lcl", Brand.LCL);
			BrandMap.put("mcc", Brand.MCC);
			BrandMap.put("skoda", Brand.SKODA);
			BrandMap.put("vittel", Brand.VITTEL);
			// The lookup is case-sensitive, and unrecognised names give null, never NONE. The map
			// is rebuilt on every call.
			return BrandMap.get(brand);
	}
	
	/**
	 * Clé de la marque sur le serveur, celle que getBrandFromString relit
	 * @return
	 */
	public String getBrandKey() {
		if (this.getBrand() == null)
			return null;
		switch (this.getBrand()) {
		case FRANCE:
			return "atoutfrance";
		case INTERSYNDICATE:
			return "emploisadomicile";
		default:
			return this.getBrand().toString().toLowerCase();
		}
	}

	/**
	 * Marque possible
	 *
	 */
	public enum Brand {
		
		CARREFOUR,
		ANTARGAZ,
		FRANCE,
		DIMENSIONDATA,
		INTERSYNDICATE,
		KLEBER,
		KRYS,
		LCL,
		MCC,
		SKODA,
		VITTEL,
		/**
		 * getBrandFromString never returns NONE. It appears only when set explicitly.
		 */
		NONE
	}
	
}
