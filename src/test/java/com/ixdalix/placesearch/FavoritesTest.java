/*
 * Drives favorites through the main screen and the database. The popup's one button toggles a
 * place in and out of favorites, shows a toast each time and relabels itself. Listing favorites
 * replaces the map's markers with the stored places, whose popups open from stored details.
 * Datasource must return a stored place with every field it was given.
 */
package com.ixdalix.placesearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.google.android.gms.maps.MapGestures;
import com.google.android.gms.maps.model.LatLng;
import com.ixdalix.placesearch.custom.Functions;
import com.ixdalix.placesearch.database.Datasource;
import com.ixdalix.placesearch.objects.Place;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Adding and removing favorites, and listing them, from the main screen. */
public class FavoritesTest extends ScreenTestCase {

	/**
	 * Tests read the button's label as the place's favorite state.
	 */
	private String addButton() {
		return ((TextView) main.findViewById(R.id.bResultAddFavorites)).getText().toString();
	}

	@Test
	public void addThenRemoveFavoriteFromPopup() {
		start();
		areaSearch(0);
		openPopup("Pudding Shop Cafe");

		// The first click adds the place and relabels the button to remove; the second click
		// undoes both.
		click(R.id.bResultAddFavorites);
		assertEquals(string(R.string.added_to_favorites), ShadowToast.getTextOfLatestToast());
		assertEquals(string(R.string.action_remove_favorites), addButton());

		click(R.id.bResultAddFavorites);
		assertEquals(string(R.string.removed_from_favorites), ShadowToast.getTextOfLatestToast());
		assertEquals(string(R.string.action_add_favorites), addButton());
	}

	@Test
	public void favoritesComeBackAsMarkersWhosePopupOffersRemove() {
		start();
		click(R.id.ibOptions);
		click(R.id.rlOptionFavorites);
		// With nothing stored, the list option shows a message instead of markers.
		assertEquals(string(R.string.no_favorites_found_or_error_occurred), latestDialogMessage());

		areaSearch(0);
		openPopup("Pudding Shop Cafe");
		click(R.id.bResultAddFavorites);
		openPopup("Galata Fish Restaurant");
		click(R.id.bResultAddFavorites);
		click(R.id.ivClosePopup);

		click(R.id.ibOptions);
		click(R.id.rlOptionFavorites);
		// Listing favorites clears the map and adds one marker per stored place, two here.
		assertEquals(2, MapGestures.markers(MainActivity.fGoogleMap).size());
		// The latest dialog is recorded so the next check can tell whether opening a popup started
		// a request.
		Dialog before = ShadowDialog.getLatestDialog();
		openPopup("Galata Fish Restaurant");
		assertSame(before, ShadowDialog.getLatestDialog()); // from the stored details, no request
		assertEquals("Galata Fish Restaurant", ((TextView) main.findViewById(R.id.tvResultName)).getText().toString());
		// The label offers removal because the stored place reads back with its favorite state.
		assertEquals(string(R.string.action_remove_favorites), addButton());

		// after the favorites cleared the map, a long click adds a searching-center marker on it
		LatLng point = new LatLng(41.03, 28.99);
		MapGestures.longClick(MainActivity.fGoogleMap, point);
		assertTrue(MapGestures.markers(MainActivity.fGoogleMap).contains(MainActivity.mSearchingCenter));
		// assertSame checks that the marker keeps the exact LatLng object passed to the long
		// click.
		assertSame(point, MainActivity.mSearchingCenter.getPosition());
		MapGestures.clickInfoWindow(MainActivity.fGoogleMap, MainActivity.mSearchingCenter); // the centre's window opens nothing
	}

	@Test
	public void storedPlaceKeepsItsFields() throws Exception {
		// Calls the service directly with a detail URL, outside any screen, to get a Place with
		// full details.
		JSONObject details = new JSONObject(Functions.GET(Functions.createPlaceDetailRequestURL("ref-pudding-shop")));
		Place place = new Place(details.getJSONObject("result"));
		Datasource datasource = new Datasource(RuntimeEnvironment.getApplication());
		datasource.openForWrite();
		// insert returns the new row id, and the first autoincrement id is 1, so a positive value
		// means the row was stored.
		assertTrue(datasource.addNewFavoritePlace(place) > 0);
		assertTrue(datasource.isPlaceAddedBefore("ref-pudding-shop"));
		// A null reference short-circuits to false without a query.
		assertFalse(datasource.isPlaceAddedBefore(null));
		assertFalse(datasource.removePlaceByReferenceId("ref-unknown"));

		ArrayList<Place> places = datasource.getAllPlaces();
		// The list is already built, so the database can be closed before the fields are checked.
		datasource.close();
		assertEquals(1, places.size());
		Place stored = places.get(0);
		// Each field below went through toJSON and back: the details flag, contact fields, rating,
		// location, types, and a nested review and photo.
		assertTrue(stored.isHaveDetails());
		assertEquals(place.getFormattedPhoneNumber(), stored.getFormattedPhoneNumber());
		assertEquals(place.getWebSite(), stored.getWebSite());
		assertEquals(place.getURL(), stored.getURL());
		assertEquals(place.getRating(), stored.getRating(), 0);
		assertEquals(place.getLocation().latitude, stored.getLocation().latitude, 0);
		assertEquals("cafe", stored.getTypes()[0]);
		assertEquals("Mehmet", stored.getComments().get(1).getAuthorName());
		assertEquals(place.getComments().get(1).getDate(), stored.getComments().get(1).getDate());
		assertEquals("photo-pudding-2", stored.getPhotos().get(1).getPhotoReference());
	}
}
