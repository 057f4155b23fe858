/*
 * Holds one photo entry of a place: the constructor copies width, height, attributions, reference
 * and image URL from a JSON object when each key is present, and getJSONObject writes them back
 * under the same keys so a Photo can be stored and rebuilt.
 */
package com.ixdalix.placesearch.objects;

import org.json.JSONException;
import org.json.JSONObject;

public class Photo {
	int	Width;
	int	Height;
	String	HTMLAttributions;
	/**
	 * GetPhotos_Task passes this to Functions.createPhotoDetailRequestURL to request the image.
	 */
	String	PhotoReference;
	String  PhotoImgURL;
	
	public Photo() {
	}
	
	public Photo(JSONObject jsonObject) throws JSONException 
	{	
		// Missing keys leave Width and Height at 0 and the strings null; a null object gives an
		// all-default photo.
		if(jsonObject != null)
		{
			if(jsonObject.has("width"))
				Width 			= jsonObject.getInt("width");
			if(jsonObject.has("height"))
				Height 			= jsonObject.getInt("height");
			if(jsonObject.has("html_attributions"))
				HTMLAttributions= jsonObject.getString("html_attributions");
			if(jsonObject.has("photo_reference"))
				PhotoReference 	= jsonObject.getString("photo_reference");
			if(jsonObject.has("photo_img_url"))
				PhotoImgURL 		= jsonObject.getString("photo_img_url");
		}
	}
	
	public JSONObject getJSONObject()
	{	
		// JSONObject.put drops null strings, so reading the result back restores them as null.
		JSONObject jb = new JSONObject();
		try {
			jb.put("width", Width);
			jb.put("height",Height);
			jb.put("html_attributions", HTMLAttributions);
			jb.put("photo_reference", PhotoReference);
			jb.put("photo_img_url", PhotoImgURL);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jb;
	}
	
	public String getPhotoImgURL() {
		return PhotoImgURL;
	}
	public void setPhotoImgURL(String photoImgURL) {
		PhotoImgURL = photoImgURL;
	}
	public int getWidth() {
		return Width;
	}
	public void setWidth(int width) {
		Width = width;
	}
	public int getHeight() {
		return Height;
	}
	public void setHeight(int height) {
		Height = height;
	}
	public String getHTMLAttributions() {
		return HTMLAttributions;
	}
	public void setHTMLAttributions(String hTMLAttributions) {
		HTMLAttributions = hTMLAttributions;
	}
	public String getPhotoReference() {
		return PhotoReference;
	}
	public void setPhotoReference(String photoReference) {
		PhotoReference = photoReference;
	}	
}
