/*
 * Adds, removes, checks and lists favorite places through DatabaseHelper. A caller must open it
 * for read or write first, make its calls, then close it: every query uses the database field,
 * which is null before opening and after closing. Places go in through toJSON and come back out
 * through Place(JSONObject).
 */
package com.ixdalix.placesearch.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.ixdalix.placesearch.objects.Comment;
import com.ixdalix.placesearch.objects.Photo;
import com.ixdalix.placesearch.objects.Place;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the favorite places. Each is stored as the JSON that Place(JSONObject) reads back, so a
 * favorite returns with the same fields, its details included.
 */
public class Datasource {

	private final DatabaseHelper helper;
	private SQLiteDatabase database;

	public Datasource(Context context) {
		helper = new DatabaseHelper(context);
	}

	public void openForRead() {
		database = helper.getReadableDatabase();
	}

	public void openForWrite() {
		database = helper.getWritableDatabase();
	}

	/**
	 * Closing the helper closes the database, and clearing the field makes isOpen false at once.
	 */
	public void close() {
		helper.close();
		database = null;
	}

	public boolean isOpen() {
		return database != null && database.isOpen();
	}

	/** Returns the new row id, or -1 when the insert fails. */
	public long addNewFavoritePlace(Place place) {
		ContentValues values = new ContentValues();
		// The reference gets its own column so lookups and deletes need no JSON parsing; a null
		// reference breaks the NOT NULL rule, and insert then returns -1.
		values.put(DatabaseHelper.COLUMN_REFERENCE, place.getReference());
		try {
			values.put(DatabaseHelper.COLUMN_JSON, toJSON(place).toString());
		} catch (JSONException e) {
			e.printStackTrace();
			return -1;
		}
		return database.insert(DatabaseHelper.TABLE_FAVORITES, null, values);
	}

	public boolean removePlaceByReferenceId(String reference) {
		// Deletes every row with that reference and returns true if at least one went, false for a
		// reference that was never stored.
		return database.delete(DatabaseHelper.TABLE_FAVORITES, DatabaseHelper.COLUMN_REFERENCE + " = ?", new String[] { reference }) > 0;
	}

	/** The searching-center marker's place has a null reference: it is never stored. */
	public boolean isPlaceAddedBefore(String reference) {
		// Short-circuits on null, so the query never binds a null argument.
		return reference != null && DatabaseUtils.queryNumEntries(database, DatabaseHelper.TABLE_FAVORITES,
				DatabaseHelper.COLUMN_REFERENCE + " = ?", new String[] { reference }) > 0;
	}

	public ArrayList<Place> getAllPlaces() throws JSONException {
		ArrayList<Place> places = new ArrayList<Place>();
		// Reads only the JSON column, ordered by id, which is the order the favorites were added.
		Cursor cursor = database.query(DatabaseHelper.TABLE_FAVORITES, new String[] { DatabaseHelper.COLUMN_JSON }, null, null, null, null, DatabaseHelper.COLUMN_ID);
		try {
			// A row whose JSON fails to parse throws out of the method and no partial list is
			// returned; the finally block still closes the cursor.
			while (cursor.moveToNext())
				places.add(new Place(new JSONObject(cursor.getString(0))));
		} finally {
			cursor.close();
		}
		return places;
	}

	/**
	 * Uses the service's own field names, so Place reads a stored favorite the way it reads a
	 * fresh answer. org.json's put drops the key when the value is null, so missing fields stay
	 * missing when read back.
	 */
	private static JSONObject toJSON(Place place) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("name", place.getName());
		json.put("reference", place.getReference());
		json.put("id", place.getId());
		json.put("vicinity", place.getVicinity());
		json.put("formatted_address", place.getFormattedAdress());
		json.put("formatted_phone_number", place.getFormattedPhoneNumber());
		json.put("url", place.getURL());
		json.put("website", place.getWebSite());
		json.put("rating", place.getRating());
		// The coordinates are nested as geometry.location.lat and lng, the shape of a service
		// answer.
		json.put("geometry", new JSONObject().put("location",
				new JSONObject().put("lat", place.getLocation().latitude).put("lng", place.getLocation().longitude)));
		// Types, reviews and photos are written only when present, so a place without them reads
		// back without them.
		if (place.getTypes() != null)
			json.put("types", new JSONArray(Arrays.asList(place.getTypes())));
		if (place.getComments() != null) {
			JSONArray reviews = new JSONArray();
			for (Comment comment : place.getComments())
				reviews.put(comment.getJSONObject());
			json.put("reviews", reviews);
		}
		if (place.getPhotos() != null) {
			JSONArray photos = new JSONArray();
			for (Photo photo : place.getPhotos())
				photos.put(photo.getJSONObject());
			json.put("photos", photos);
		}
		// An empty address_components is written only for a place with details; the favorites test
		// shows the stored copy then reads back with isHaveDetails true, so its popup needs no new
		// request.
		if (place.isHaveDetails())
			json.put("address_components", new JSONArray());
		return json;
	}
}
