package com.ixdalix.placesearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.view.View;

import com.google.android.gms.maps.MapGestures;
import com.google.android.gms.maps.model.CameraPosition;
import com.ixdalix.placesearch.custom.Functions;
import com.ixdalix.placesearch.task.GetPlaceSearch_Task;

import org.junit.Test;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The area search and the text search, against the places replacement. */
public class SearchTest extends ScreenTestCase {

	@Test
	public void areaSearchAroundMapCentrePutsResultsAndCentreOnMap() {
		start();
		areaSearch(0); // restaurant, 10 km around the map centre

		assertEquals(3, MapGestures.markers(MainActivity.fGoogleMap).size());
		marker("Pudding Shop Cafe");
		marker("Galata Fish Restaurant");
		assertEquals(41.0082, MainActivity.mSearchingCenter.getPosition().latitude, 1e-9);
		CameraPosition camera = MainActivity.fGoogleMap.getCameraPosition();
		assertEquals(11f, camera.zoom, 0f);
		assertEquals(28.9784, camera.target.longitude, 1e-9);
		assertEquals(View.GONE, main.findViewById(R.id.rlSearchAreaContainer).getVisibility());
	}

	@Test
	public void areaSearchFailuresShowTheirDialogs() {
		start();
		areaSearch(6); // museum: none within 10 km
		assertEquals(string(R.string.no_search_result), latestDialogMessage());
		assertTrue(MapGestures.markers(MainActivity.fGoogleMap).isEmpty());

		// a request the service refuses: no location
		new GetPlaceSearch_Task(main, service + "nearbysearch/json?radius=1000", 0, 0, 1000, false).execute();
		idle();
		assertEquals(string(R.string.error_bad_request), latestDialogMessage());

		// Wi-Fi there but off, then no network at all
		ShadowConnectivityManager network = shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE));
		network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, State.DISCONNECTED));
		click(R.id.bSearchSubmit);
		assertEquals(string(R.string.internet_not_connected), latestDialogMessage());
		network.setActiveNetworkInfo(null);
		click(R.id.bSearchSubmit);
		assertEquals(string(R.string.internet_not_available), latestDialogMessage());
	}

	@Test
	public void textSearchCentresOnFirstResultAndIgnoresEmptyQuery() {
		start();
		main.svSearch.setQuery("", true);
		idle();
		assertNull(latestDialogMessage());
		assertTrue(MapGestures.markers(MainActivity.fGoogleMap).isEmpty());

		main.svSearch.setQuery("galata fish", true);
		idle();
		assertEquals(2, MapGestures.markers(MainActivity.fGoogleMap).size());
		CameraPosition camera = MainActivity.fGoogleMap.getCameraPosition();
		assertEquals(41.0256, camera.target.latitude, 1e-9);
		assertEquals(28.9742, camera.target.longitude, 1e-9);
		assertEquals(View.VISIBLE, main.findViewById(R.id.bClickToSearch).getVisibility());
	}

	@Test
	public void functionsRules() {
		assertEquals("bad_request", Functions.GET("not a url"));
		assertEquals("bad_request", Functions.GET(service + "unknown/json"));
		assertEquals("network_error", Functions.GET("http://127.0.0.1:1/"));
		// 12:00 UTC, the same day in every time zone
		assertEquals("1 April 2014", Functions.converTimestampToDate(1396353600L));
	}
}
