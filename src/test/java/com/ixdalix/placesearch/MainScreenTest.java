/*
 * Exercises the main screen's controls. The camera position is kept across restarts; long clicks
 * place and move a single searching-centre marker; the options menu toggles. The search panel
 * clamps its radius and refuses centres that are not available. Back collapses the search view
 * before it leaves, and a GPS search waits for a fix and then centres on it.
 */
package com.ixdalix.placesearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapGestures;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;

/** The main screen's own controls. */
public class MainScreenTest extends ScreenTestCase {

	/**
	 * Turns the GPS provider on or off in Robolectric's location manager before the screen starts,
	 * and returns the manager so a test can feed it locations.
	 */
	private static ShadowLocationManager gps(boolean enabled) {
		ShadowLocationManager gps = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, enabled);
		return gps;
	}

	@Test
	public void cameraMoveIsStoredAndRestoredAtNextStart() {
		start();
		MainActivity.fGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(39.9, 32.8), 9.7f));
		// Finishing the screen lets it store the camera, which the next start reads back.
		main.finish();

		start();
		CameraPosition camera = MainActivity.fGoogleMap.getCameraPosition();
		assertEquals(39.9, camera.target.latitude, 1e-9);
		assertEquals(32.8, camera.target.longitude, 1e-9);
		// A zoom of 9.7 comes back as 9: it is cut down to a whole number, not rounded.
		assertEquals(9f, camera.zoom, 0f);
	}

	@Test
	public void longClickSetsThenMovesSearchingCenterMarker() {
		start();
		MapGestures.longClick(MainActivity.fGoogleMap, new LatLng(41.01, 28.98));
		Marker center = MainActivity.mSearchingCenter;
		assertEquals(41.01, center.getPosition().latitude, 1e-9);

		MapGestures.longClick(MainActivity.fGoogleMap, new LatLng(41.02, 28.99));
		// The second long click moves the same marker instead of adding one, so the map keeps one
		// marker and the camera follows it.
		assertSame(center, MainActivity.mSearchingCenter);
		assertEquals(1, MapGestures.markers(MainActivity.fGoogleMap).size());
		assertEquals(41.02, center.getPosition().latitude, 1e-9);
		assertEquals(41.02, MainActivity.fGoogleMap.getCameraPosition().target.latitude, 1e-9);
		// The centre is listed in the marker map under a Place named from the searching_center
		// string.
		assertEquals(string(R.string.searching_center), MainActivity.hmPlaceMarkerRelations.get(center).getName());

		// a new screen, as after a rotation, puts the marker on its own map
		start();
		MapGestures.longClick(MainActivity.fGoogleMap, new LatLng(41.03, 29.0));
		// The new screen's map must hold the moved centre marker.
		assertTrue(MapGestures.markers(MainActivity.fGoogleMap).contains(MainActivity.mSearchingCenter));
	}

	@Test
	public void optionsButtonTogglesMenu() {
		start();
		click(R.id.ibOptions);
		assertEquals(View.VISIBLE, main.findViewById(R.id.llOptionsMenuInsideContainer).getVisibility());
		click(R.id.ibOptions);
		assertEquals(View.GONE, main.findViewById(R.id.llOptionsMenuInsideContainer).getVisibility());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void searchPanelOpensCancelsAndKeepsItsRules() {
		gps(false);
		start();
		click(R.id.bClickToSearch);
		assertEquals(View.VISIBLE, main.findViewById(R.id.rlSearchAreaContainer).getVisibility());
		// getTextSize and getDimension both give pixels, so the two can be compared directly.
		assertEquals(main.getResources().getDimension(R.dimen.searchview_hint_textsize), main.tvMakeAQuerySearch.getTextSize(), 0f);
		assertEquals(View.GONE, main.findViewById(R.id.bClickToSearch).getVisibility());

		TextView label = (TextView) main.findViewById(R.id.tvSelectRadius);
		// The radius starts at 10 km.
		assertEquals(string(R.string.set_radius) + " (10 km)", label.getText().toString());
		SeekBar radius = (SeekBar) main.findViewById(R.id.sbRadius);
		radius.setProgress(25);
		assertEquals(string(R.string.set_radius) + " (25 km)", label.getText().toString());
		radius.setProgress(0);
		// A progress of 0 is raised to 1, so the radius never goes below 1 km.
		assertEquals(1, radius.getProgress());
		assertEquals(string(R.string.set_radius) + " (1 km)", label.getText().toString());

		// Position 1 asks for the centre marker; with none placed, the choice is refused with a
		// dialog and reset to 0.
		main.spSelectSearchingCenter.setSelection(1);
		idle();
		assertEquals(string(R.string.searching_center_marker_not_added_error), latestDialogMessage());
		assertEquals(0, main.spSelectSearchingCenter.getSelectedItemPosition());
		// Position 2 asks for GPS; with the provider off, it is refused the same way.
		main.spSelectSearchingCenter.setSelection(2);
		idle();
		assertEquals(string(R.string.gps_not_available), latestDialogMessage());
		assertEquals(0, main.spSelectSearchingCenter.getSelectedItemPosition());

		click(R.id.bSearchCancel);
		assertEquals(View.GONE, main.findViewById(R.id.rlSearchAreaContainer).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.bClickToSearch).getVisibility());
	}

	@Test
	public void backCollapsesSearchViewBeforeLeaving() {
		start();
		main.svSearch.setIconified(false);
		// The first back only collapses the open search view; the second finishes the screen.
		main.onBackPressed();
		assertTrue(main.svSearch.isIconified());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void gpsSearchWaitsForFixThenSearchesAroundIt() {
		ShadowLocationManager gps = gps(true);
		start();
		click(R.id.bClickToSearch);
		main.spSelectSearchingCenter.setSelection(2);
		idle();
		// With GPS on, choosing it as the centre raises no dialog.
		assertNull(latestDialogMessage());
		main.spPlaceTypes.setSelection(5); // pharmacy
		click(R.id.bSearchSubmit);
		// Submitting before any fix has arrived is refused with a message.
		assertEquals(string(R.string.gps_not_connected), latestDialogMessage());

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(40.99);
		fix.setLongitude(29.03);
		fix.setTime(System.currentTimeMillis());
		// simulateLocation hands the fix to the screen's listeners, and idle lets it arrive before
		// the second submit.
		gps.simulateLocation(fix);
		idle();
		click(R.id.bSearchSubmit);
		// Finding the pharmacy's marker shows the search ran; the centre marker now sits on the
		// fix.
		marker("Kadikoy Pharmacy");
		assertEquals(40.99, MainActivity.mSearchingCenter.getPosition().latitude, 1e-9);
		assertEquals(29.03, MainActivity.mSearchingCenter.getPosition().longitude, 1e-9);
	}
}
