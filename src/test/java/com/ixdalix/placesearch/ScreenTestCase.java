package com.ixdalix.placesearch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.MapGestures;
import com.google.android.gms.maps.model.Marker;
import com.ixdalix.placesearch.objects.Place;

import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import placeservice.PlacesService;

/** Starts the app as its launcher does, against the places web service replacement. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestCase {
	protected String service;
	protected MainActivity main;

	@Before
	public void startService() throws Exception {
		service = PlacesService.start();
		System.setProperty("places.api.url", service);
		// The tasks' background step runs in place; their results still come through the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		MainActivity.isPopupInitialized = false;
	}

	/** The launcher's intent, resolved through the manifest, started up to a visible screen. */
	protected MainActivity start() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.ixdalix.placesearch");
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		return main;
	}

	/** Runs what is due on the main looper, animations included. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	protected void click(int id) {
		main.findViewById(id).performClick();
		idle();
	}

	/** An area search of the given type from the search panel, as it is set. */
	protected void areaSearch(int typePosition) {
		if (main.findViewById(R.id.rlSearchAreaContainer).getVisibility() != View.VISIBLE)
			click(R.id.bClickToSearch);
		main.spPlaceTypes.setSelection(typePosition);
		click(R.id.bSearchSubmit);
	}

	protected static Marker marker(String name) {
		for (Map.Entry<Marker, Place> entry : MainActivity.hmPlaceMarkerRelations.entrySet()) {
			if (name.equals(entry.getValue().getName()))
				return entry.getKey();
		}
		throw new AssertionError("no marker for " + name);
	}

	/** Clicks the info window of the place's marker. */
	protected static void openPopup(String name) {
		MapGestures.clickInfoWindow(MainActivity.fGoogleMap, marker(name));
		idle();
	}

	protected static String latestDialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	protected String string(int id) {
		return main.getString(id);
	}
}
