/*
 * Builds the places service's request URLs, sends GET requests and reports failure as a plain
 * word, checks the network state, slides the panels in and out, and formats review times. Every
 * request URL goes through api, which adds the base address and the key from system properties.
 * Screens and tasks call GET off the UI thread and compare its answer against the failure words
 * before they parse it as JSON.
 */
package com.ixdalix.placesearch.custom;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;

import com.ixdalix.placesearch.objects.Place;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers shared by the screens and tasks: the places web service's requests, network checks and
 * the panels' slide animations. The service's address and key are the system properties
 * places.api.url and places.api.key.
 */
public class Functions {

	/**
	 * Appends the key as the last query parameter, so every path given here must already end with
	 * "?" or "&". The base is read on each call, so changing the property redirects later
	 * requests.
	 */
	private static String api(String path) throws UnsupportedEncodingException {
		return System.getProperty("places.api.url", "https://maps.googleapis.com/maps/api/place/") + path
				+ "key=" + URLEncoder.encode(System.getProperty("places.api.key", ""), "UTF-8");
	}

	/**
	 * Returns the answer's body, "bad_request" for a malformed URL or an answer other than 200, and
	 * "network_error" when the connection fails.
	 */
	public static String GET(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try {
				// A code other than 200 returns before any body is read; the finally block
				// disconnects on every path, this early return included.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
					return "bad_request";
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				// Copies the stream in 8 KB chunks until read returns -1. The bytes are decoded
				// once, as UTF-8, at the end, so a multibyte character split across two chunks
				// still decodes whole.
				for (int n; (n = in.read(buffer)) != -1;)
					body.write(buffer, 0, n);
				return body.toString("UTF-8");
			} finally {
				connection.disconnect();
			}
		} catch (MalformedURLException e) {
			// Both failure words come back in place of a body, so callers must test for them
			// before parsing, as GetPlaceDetails_Task does.
			return "bad_request";
		} catch (IOException e) {
			return "network_error";
		}
	}

	public static String createSearchPlaceRequestURL(String type, int radius, double lat, double lon) throws UnsupportedEncodingException {
		// The location is encoded as one value, so its comma becomes %2C; for example lat 41.0 and
		// lon 29.0 give location=41.0%2C29.0. The radius is passed on exactly as given.
		return api("nearbysearch/json?location=" + URLEncoder.encode(lat + "," + lon, "UTF-8") + "&radius=" + radius
				+ "&types=" + URLEncoder.encode(type, "UTF-8") + "&");
	}

	public static String createQuerySearchPlaceRequestURL(String query) throws UnsupportedEncodingException {
		return api("textsearch/json?query=" + URLEncoder.encode(query, "UTF-8") + "&");
	}

	public static String createPlaceDetailRequestURL(String reference) throws UnsupportedEncodingException {
		return api("details/json?reference=" + URLEncoder.encode(reference, "UTF-8") + "&");
	}

	public static String createPhotoDetailRequestURL(String photoReference, int maxWidth, int maxHeight) throws UnsupportedEncodingException {
		return api("photo?maxwidth=" + maxWidth + "&maxheight=" + maxHeight + "&photoreference="
				+ URLEncoder.encode(photoReference, "UTF-8") + "&");
	}

	/** The place's name and a link to it: its url when the details gave one, else a map link. */
	public static String createPlaceShareURL(Place place) {
		// Only a place with no url uses its coordinates, so getLocation must not be null in that
		// case.
		String link = (place.getURL() != null) ? place.getURL()
				: "https://maps.google.com/?q=" + place.getLocation().latitude + "," + place.getLocation().longitude;
		return place.getName() + "\n" + link;
	}

	public static boolean isConnectedToInternet(Context context) {
		// getActiveNetworkInfo returns null when no network is active, hence the check before
		// isConnected.
		NetworkInfo active = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return active != null && active.isConnected();
	}

	/** Whether the device has a network it could use, once it is turned on in the settings. */
	@SuppressWarnings("deprecation")
	public static boolean isInternetSettingsAvailable(Context context) {
		// Any network that is available, even one not yet connected, gives true; an empty list
		// gives false.
		for (NetworkInfo info : ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
			if (info.isAvailable())
				return true;
		}
		return false;
	}

	/** Shows a hidden view, or hides a shown one, sliding from the bottom; then runs onEnd. */
	public static void toggleAnimation(Context context, View view, Runnable onEnd) {
		// An edge of 1 puts the off-screen position one full view height below the view's place;
		// -1 puts it one height above.
		slide(view, onEnd, 1f);
	}

	/** As toggleAnimation, sliding from the top. */
	public static void toggleAnimationInverse(Context context, View view, Runnable onEnd) {
		slide(view, onEnd, -1f);
	}

	private static void slide(final View view, final Runnable onEnd, float edge) {
		// show is fixed before the slide starts: a GONE or INVISIBLE view slides in, a VISIBLE one
		// slides out.
		final boolean show = view.getVisibility() != View.VISIBLE;
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, show ? edge : 0, Animation.RELATIVE_TO_SELF, show ? 0 : edge);
		animation.setDuration(300);
		animation.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				// A view that is sliding out is hidden only at the end, so it stays drawn while it
				// moves; onEnd runs in both directions and must not be null.
				if (!show)
					view.setVisibility(View.GONE);
				onEnd.run();
			}
		});
		// A hidden view is made visible before the slide starts, or its slide-in would not be
		// drawn.
		if (show)
			view.setVisibility(View.VISIBLE);
		view.startAnimation(animation);
	}

	/** A review's time, in seconds since 1970, as a date such as 5 April 2014. */
	public static String converTimestampToDate(long timestamp) {
		// The timestamp is in seconds and Date takes milliseconds, so 1500 becomes 1500000. Month
		// names follow the default locale, and a new format object is made on each call.
		return new SimpleDateFormat("d MMMM yyyy", Locale.getDefault()).format(new Date(timestamp * 1000));
	}
}
