/*
 * Holds one review of a place. The JSON constructor fills the text, rating and time fields from a
 * review object, and getJSONObject writes them back under the same keys. The Date string is
 * derived from the timestamp while parsing. The picture fields are filled only through setters and
 * are never serialized.
 */
package com.ixdalix.placesearch.objects;

import android.graphics.Bitmap;

import com.ixdalix.placesearch.custom.Functions;

import org.json.JSONException;
import org.json.JSONObject;

public class Comment {

	String	AuthorName;
	String	AuthorURL;
	String	Language;
	String	CommentText;
	int		Rating;
	long	Timestamp;
	/**
	 * Display text made from Timestamp by Functions.converTimestampToDate; getJSONObject does not
	 * write it, so a round trip rebuilds it from "time".
	 */
	String	Date;
	Bitmap	AuthorPicture;
	String	AuthorPictureURL;
	/**
	 * Nothing in this class sets this flag; callers set it alongside AuthorPicture.
	 */
	boolean			AuthorPictureLoaded;

	public Comment() {
	}

	/*
	 * JSONObject reviews.
	 * Contains the main details of a review.
	 */
	public Comment(JSONObject jsonObject) throws JSONException {

		// A null object gives an empty comment; every key is optional, and a missing one leaves
		// its field null or 0.
		if (jsonObject != null) {
			if (jsonObject.has("author_name")) {
				AuthorName = jsonObject.getString("author_name");
			}
			if (jsonObject.has("author_url")) {
				AuthorURL = jsonObject.getString("author_url");
			}
			if (jsonObject.has("language")) {
				Language = jsonObject.getString("language");
			}
			if (jsonObject.has("rating")) {
				Rating = jsonObject.getInt("rating");
			}
			if (jsonObject.has("text")) {
				CommentText = jsonObject.getString("text");
			}
			if (jsonObject.has("time")) {
				Timestamp = jsonObject.getLong("time");
				// Date is set only here, so a review without "time" keeps a null Date and
				// Timestamp 0.
				setDate(Functions.converTimestampToDate(Timestamp));
			}
		}
	}
	
	public JSONObject getJSONObject()
	{
		// Android's JSONObject.put removes the key when the value is null, so unset strings are
		// left out; Rating and Timestamp are always written, as 0 if never set.
		JSONObject jb = new JSONObject();
		try {
			jb.put("author_name", AuthorName);
			jb.put("author_url", AuthorURL);
			jb.put("language", Language);
			jb.put("rating", Rating);
			jb.put("text", CommentText);
			jb.put("time", Timestamp);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jb;		
	}

	public long getTimestamp() {
		return Timestamp;
	}

	public void setTimestamp(long timestamp) {
		Timestamp = timestamp;
	}

	public boolean isAuthorPictureLoaded() {
		return AuthorPictureLoaded;
	}

	public void setAuthorPictureLoaded(boolean authorPictureLoaded) {
		AuthorPictureLoaded = authorPictureLoaded;
	}

	public String getAuthorPictureURL() {
		return AuthorPictureURL;
	}

	public void setAuthorPictureURL(String authorPictureURL) {
		AuthorPictureURL = authorPictureURL;
	}

	public Bitmap getAuthorPicture() {
		return AuthorPicture;
	}

	public void setAuthorPicture(Bitmap authorPicture) {
		AuthorPicture = authorPicture;
	}

	public String getAuthorName() {
		return AuthorName;
	}

	public void setAuthorName(String authorName) {
		AuthorName = authorName;
	}

	public String getAuthorURL() {
		return AuthorURL;
	}

	public void setAuthorURL(String authorURL) {
		AuthorURL = authorURL;
	}

	public String getLanguage() {
		return Language;
	}

	public void setLanguage(String language) {
		Language = language;
	}

	public int getRating() {
		return Rating;
	}

	public void setRating(int rating) {
		Rating = rating;
	}

	public String getCommentText() {
		return CommentText;
	}

	public void setCommentText(String commentText) {
		CommentText = commentText;
	}

	public String getDate() {
		return Date;
	}

	public void setDate(String date) {
		Date = date;
	}

}
