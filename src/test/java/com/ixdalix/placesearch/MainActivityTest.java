/*
 * Starts the main screen and checks its first state. The map fragment exists, and its camera sits
 * at the start position and zoom. The search panel and the result popup are hidden, and the ad
 * view is shown.
 */
package com.ixdalix.placesearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;

import org.junit.Test;

/** The start: the launcher opens the main screen. */
public class MainActivityTest extends ScreenTestCase {

	@Test
	public void launcherOpensMainScreenAtStoredPosition() {
		start();

		SupportMapFragment fragment = (SupportMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.fGoogleMap);
		assertNotNull(fragment);
		// The camera is read from the fragment's own map, not from the screen's static map field.
		CameraPosition camera = fragment.getMap().getCameraPosition();
		assertEquals(41.0082, camera.target.latitude, 1e-9);
		assertEquals(28.9784, camera.target.longitude, 1e-9);
		// Compared exactly: the other screen test shows a stored zoom comes back as a whole
		// number.
		assertEquals(12f, camera.zoom, 0f);
		assertEquals(View.GONE, main.findViewById(R.id.rlSearchAreaContainer).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.rlSearchResultPopup).getVisibility());
		assertTrue(main.findViewById(R.id.adView3) instanceof AdView);
		assertTrue(main.findViewById(R.id.adView3).isShown());
	}
}
