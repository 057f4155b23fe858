/*
 * Runs an area search, then checks the info windows, the result popup and its buttons. A place's
 * window shows its name, address and rating, while the centre's window shows only a name. Details
 * are fetched once and then reused. The popup folds, unfolds and closes. Call, website and share
 * each start the right intent, and a failed details request shows an error.
 */
package com.ixdalix.placesearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.maps.MapGestures;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The info windows, the result popup and its buttons, after an area search. */
public class PlaceDetailsTest extends ScreenTestCase {

	private void searchAndOpen(String name) {
		start();
		areaSearch(0);
		openPopup(name);
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/** Confirms the latest dialog and returns the activity that it started. */
	private Intent confirm() {
		// Presses the dialog's positive button, lets the screen run, and returns the first
		// activity started since the last read.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void infoWindowsShowPlaceOrCentreName() {
		start();
		areaSearch(0);
		View window = MapGestures.infoWindow(MainActivity.fGoogleMap, marker("Pudding Shop Cafe"));
		assertEquals("Pudding Shop Cafe", ((TextView) window.findViewById(R.id.tvWindowPlaceName)).getText().toString());
		assertEquals("Divan Yolu Cd. 6, Fatih", ((TextView) window.findViewById(R.id.tvWindowPlaceAddress)).getText().toString());
		assertEquals(43, ((RatingBar) window.findViewById(R.id.rbWindowPlaceRating)).getProgress());

		window = MapGestures.infoWindow(MainActivity.fGoogleMap, MainActivity.mSearchingCenter);
		assertEquals(string(R.string.searching_center), ((TextView) window.findViewById(R.id.tvWindowPlaceName)).getText().toString());
		// The centre's window hides the address and the rating, since it is not a searched place.
		assertEquals(View.GONE, window.findViewById(R.id.tvWindowPlaceAddress).getVisibility());
		assertEquals(View.GONE, window.findViewById(R.id.rbWindowPlaceRating).getVisibility());
	}

	@Test
	public void infoWindowClickFetchesDetailsOnceThenPopupFoldsAndCloses() {
		start();
		areaSearch(0);
		// Clicking the centre's window opens no popup.
		MapGestures.clickInfoWindow(MainActivity.fGoogleMap, MainActivity.mSearchingCenter);
		idle();
		assertEquals(View.GONE, main.findViewById(R.id.rlSearchResultPopup).getVisibility());

		openPopup("Pudding Shop Cafe");
		assertEquals(View.VISIBLE, main.findViewById(R.id.rlSearchResultPopup).getVisibility());
		assertEquals("Pudding Shop Cafe", text(R.id.tvResultName));
		// The popup shows the fuller address from the details, not the shorter one in the search
		// result's window.
		assertEquals("Divan Yolu Cd. 6, 34122 Fatih/Istanbul", text(R.id.tvResultVicinity));
		assertEquals(View.VISIBLE, main.findViewById(R.id.bResultCall).getVisibility());
		assertEquals("http://pudding-shop.example/", text(R.id.tvResultWeb));
		// Comment and photo counts are appended to the button labels.
		assertEquals(string(R.string.see_comments) + " (2)", text(R.id.bSeeComments));
		assertEquals(string(R.string.see_photos) + " (2)", text(R.id.bSeePhotos));
		assertEquals(string(R.string.action_add_favorites), text(R.id.bResultAddFavorites));

		Dialog progress = ShadowDialog.getLatestDialog();
		openPopup("Pudding Shop Cafe");
		// Opening the popup again shows no new progress dialog, so the stored details were reused.
		assertSame(progress, ShadowDialog.getLatestDialog());
		assertEquals(View.VISIBLE, main.findViewById(R.id.rlResultPopupDetailsContainer).getVisibility());

		// Clicking the popup folds its details away; a click on the map unfolds them again.
		click(R.id.rlSearchResultPopup);
		assertEquals(View.GONE, main.findViewById(R.id.rlResultPopupDetailsContainer).getVisibility());
		MapGestures.click(MainActivity.fGoogleMap, new LatLng(41, 29));
		idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.rlResultPopupDetailsContainer).getVisibility());

		click(R.id.ivClosePopup);
		assertEquals(View.GONE, main.findViewById(R.id.rlSearchResultPopup).getVisibility());
	}

	@Test
	public void failedDetailsRequestShowsError() {
		start();
		areaSearch(0);
		// Pointing the service base at a path that fails makes the details request fail, so the
		// error dialog shows and no popup opens.
		System.setProperty("places.api.url", service + "down/");
		openPopup("Galata Fish Restaurant");
		assertEquals(string(R.string.error_bad_request), latestDialogMessage());
		assertEquals(View.GONE, main.findViewById(R.id.rlSearchResultPopup).getVisibility());
	}

	@Test
	public void callConfirmsThenDials() {
		searchAndOpen("Galata Fish Restaurant");
		click(R.id.bResultCall);
		// The message is the resource text, trimmed, then a space and the number.
		assertEquals(string(R.string.call_number_dialog).trim() + " 0212 245 11 22", latestDialogMessage());
		Intent call = confirm();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0212 245 11 22", call.getData().toString());
	}

	@Test
	public void websiteConfirmsThenViews() {
		searchAndOpen("Galata Fish Restaurant");
		click(R.id.tvResultWeb);
		assertEquals(string(R.string.go_to_website_dialog).trim() + " http://galata-fish.example/", latestDialogMessage());
		Intent view = confirm();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://galata-fish.example/", view.getData().toString());
	}

	@Test
	public void shareSendsChooserWithShareText() {
		searchAndOpen("Pudding Shop Cafe");
		click(R.id.bResultShare);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The share text is the name followed by the url from the details, so the map-link
		// fallback is not used.
		assertEquals("Pudding Shop Cafe\nhttps://maps.google.com/?cid=1001", send.getStringExtra(Intent.EXTRA_TEXT));
		// Only the chooser was started; nothing else follows it.
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
