/*
 * Builds a place from a Places API result object. The constructor reads each optional key, nests
 * Comment and Photo objects for the "reviews" and "photos" arrays, turns "geometry.location" into
 * a LatLng and copies "types" into an array. The other members are getters and setters, including
 * those for the AddedBefore and HaveDetails flags, which the constructor sets first and callers
 * may change later. A missing key leaves its field at the Java default, so list and array fields
 * can be null and numbers 0.
 */
package com.ixdalix.placesearch.objects;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Places API Detail'da dönen JSON ile Nesne elde edilir. Bu platform için yazılmış olan JSONObject'i kullanıyoruz.  
 */	
public class Place {
	/**
	 * The constructor sets this to false; only setAddedBefore changes it afterwards.
	 */
	boolean	AddedBefore;
	/**
	 * True when the source had "address_components"; callers read it through isHaveDetails to tell
	 * such results apart from ones without that key.
	 */
	boolean			HaveDetails;
	String	FormattedAdress;
	String	FormattedPhoneNumber;
	/**
	 * Null unless the source had "reviews"; an empty array gives an empty list.
	 */
	ArrayList<Comment> Comments;
	String	URL;
	String	WebSite;
	LatLng Location;
	String	IconURL;
	String	Id;
	String	Name;
	boolean			OpenNow;
	ArrayList<Photo> Photos;
	int		PriceLevel;
	double		Rating;
	String	Reference;
	/**
	 * Null when "types" is absent or empty; the constructor never leaves a zero-length array here.
	 */
	String[]	Types;
	String	Vicinity;
	
	
	public Place() {
	}
	
	public Place(JSONObject jsonObject) throws JSONException {
		// A null object leaves every field at its default, with both flags false.
		if(jsonObject!=null)
		{
			// JSONObject Result
			HaveDetails = false;
			AddedBefore = false;
			// JSONArray address_components
			if(jsonObject.has("address_components") && jsonObject.get("address_components")!=null)
				HaveDetails = true;
		
			if(jsonObject.has("formatted_address"))
				FormattedAdress	= jsonObject.getString("formatted_address");
		
			if(jsonObject.has("formatted_phone_number"))
				FormattedPhoneNumber = jsonObject.getString("formatted_phone_number");
		
			// JSONArray reviews
			if (jsonObject.has("reviews") && jsonObject.getJSONArray("reviews") != null) {
				// getJSONArray throws JSONException if "reviews" is not an array, and that aborts
				// the whole constructor.
				JSONArray jsonAarray = jsonObject.getJSONArray("reviews");
				Comments = new ArrayList<Comment>();
				JSONObject jsonObjectToPlace;
				for (int i = 0; i < jsonAarray.length(); i++) {
					jsonObjectToPlace = jsonAarray.getJSONObject(i);
					// Each element must be an object, or getJSONObject throws.
					if (jsonObjectToPlace != null) {
						Comments.add(new Comment(jsonObjectToPlace));
					}		
				}
			}
			if(jsonObject.has("url"))
				URL	= jsonObject.getString("url");
			if(jsonObject.has("website"))
				WebSite	= jsonObject.getString("website");
			// JSONObject geometry
			if (jsonObject.has("geometry") && jsonObject.getJSONObject("geometry") != null) {
				// "location" needs both "lat" and "lng", or getDouble throws. For example,
				// {"lat":41.0,"lng":29.0} gives LatLng(41.0, 29.0).
				JSONObject geometry = jsonObject.getJSONObject("geometry");
				if (geometry.has("location")) {
					JSONObject location = geometry.getJSONObject("location");
					this.Location = new LatLng(location.getDouble("lat"),location.getDouble("lng"));
				}
			}	
			
			if(jsonObject.has("icon"))
				IconURL = jsonObject.getString("icon");
			if(jsonObject.has("id"))
				Id 	= jsonObject.getString("id");
			if(jsonObject.has("name"))
				Name = jsonObject.getString("name");
		
			// Once "opening_hours" exists, "open_now" is required, or getBoolean throws; OpenNow
			// stays false when "opening_hours" is absent.
			if (jsonObject.has("opening_hours") && jsonObject.getJSONObject("opening_hours") != null) {
				OpenNow = jsonObject.getJSONObject("opening_hours").getBoolean("open_now");
			}
			
			if (jsonObject.has("photos") && jsonObject.getJSONArray("photos") != null) {
				JSONArray jsonAarray = jsonObject.getJSONArray("photos");
				Photos = new ArrayList<Photo>();
				JSONObject jsonObjectToPlace;
				for (int i = 0; i < jsonAarray.length(); i++) {
					jsonObjectToPlace = jsonAarray.getJSONObject(i);
					if (jsonObjectToPlace != null) {
						Photos.add(new Photo(jsonObjectToPlace));
					}
				}
			}
			// PriceLevel and Rating stay 0 when their keys are absent, so a 0 cannot be told apart
			// from a missing value.
			if(jsonObject.has("price_level"))
				PriceLevel = jsonObject.getInt("price_level");
			if(jsonObject.has("rating"))
				Rating = jsonObject.getDouble("rating");
			if(jsonObject.has("reference"))
				Reference = jsonObject.getString("reference");
		
			if(jsonObject.has("types") && jsonObject.get("types")!=null)
			{
				JSONArray jsonAarray = jsonObject.getJSONArray("types");
				// Skipping the allocation for an empty array keeps Types null, so a null check
				// covers the empty case too; ["cafe","food"] gives a two-element array.
				if (jsonAarray.length() > 0) {
					Types = new String[jsonAarray.length()];
					for (int i = 0; i < jsonAarray.length(); i++) {
						Types[i] = jsonAarray.getString(i);
					}
				}
			}
			if(jsonObject.has("vicinity"))
				Vicinity = jsonObject.getString("vicinity");
		}
		
	}
	
	public boolean isAddedBefore() {
		return AddedBefore;
	}
	public void setAddedBefore(boolean addedBefore) {
		AddedBefore = addedBefore;
	}
	public ArrayList<Comment> getComments() {
		return Comments;
	}
	public void setComments(ArrayList<Comment> comments) {
		Comments = comments;
	}
	public String getURL() {
		return URL;
	}
	public void setURL(String uRL) {
		URL = uRL;
	}
	public String getWebSite() {
		return WebSite;
	}
	public void setWebSite(String webSite) {
		WebSite = webSite;
	}
	public String getFormattedAdress() {
		return FormattedAdress;
	}
	public void setFormattedAdress(String formattedAdress) {
		FormattedAdress = formattedAdress;
	}
	public String getFormattedPhoneNumber() {
		return FormattedPhoneNumber;
	}
	public void setFormattedPhoneNumber(String formattedPhoneNumber) {
		FormattedPhoneNumber = formattedPhoneNumber;
	}
	public boolean isHaveDetails() {
		return HaveDetails;
	}
	public void setHaveDetails(boolean haveDetails) {
		HaveDetails = haveDetails;
	}
	public LatLng getLocation() {
		return Location;
	}
	public void setLocation(LatLng location) {
		Location = location;
	}
	public String getIconURL() {
		return IconURL;
	}
	public void setIconURL(String iconURL) {
		IconURL = iconURL;
	}
	public String getId() {
		return Id;
	}
	public void setId(String id) {
		Id = id;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public boolean isOpenNow() {
		return OpenNow;
	}
	public void setOpenNow(boolean openNow) {
		OpenNow = openNow;
	}
	public ArrayList<Photo> getPhotos() {
		return Photos;
	}
	public void setPhotos(ArrayList<Photo> photos) {
		Photos = photos;
	}
	public int getPriceLevel() {
		return PriceLevel;
	}
	public void setPriceLevel(int priceLevel) {
		PriceLevel = priceLevel;
	}
	public double getRating() {
		return Rating;
	}
	public void setRating(double rating) {
		Rating = rating;
	}
	public String getReference() {
		return Reference;
	}
	public void setReference(String reference) {
		Reference = reference;
	}
	public String[] getTypes() {
		return Types;
	}
	public void setTypes(String[] types) {
		Types = types;
	}
	public String getVicinity() {
		return Vicinity;
	}
	public void setVicinity(String vicinity) {
		Vicinity = vicinity;
	}
}
