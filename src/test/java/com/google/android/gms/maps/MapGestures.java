/*
 * Lets tests reach the listeners and the marker list that GoogleMap keeps in package-visible
 * fields. A test can fire a long click, a click or an info window click, build a marker's info
 * window and read the markers, all as if a user had touched the map. Each listener must already
 * have been set by the screen, or its field is null when fired.
 */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

/** Fires on the map stand-in the gestures that a user makes on a real map, and reads its markers. */
public final class MapGestures {
	private MapGestures() {
	}

	public static void longClick(GoogleMap map, LatLng point) {
		map.mapLongClickListener.onMapLongClick(point);
	}

	public static void click(GoogleMap map, LatLng point) {
		map.mapClickListener.onMapClick(point);
	}

	public static void clickInfoWindow(GoogleMap map, Marker marker) {
		map.infoWindowClickListener.onInfoWindowClick(marker);
	}

	public static View infoWindow(GoogleMap map, Marker marker) {
		return map.infoWindowAdapter.getInfoWindow(marker);
	}

	public static List<Marker> markers(GoogleMap map) {
		return map.markers;
	}
}
