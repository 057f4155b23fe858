// Stand-in for the map library's GoogleMap: it keeps the camera, the markers, the listeners and the
// info window adapter, and renders nothing. Gestures are fired through the package-private fields.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
	CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
	final List<Marker> markers = new ArrayList<Marker>();
	OnCameraChangeListener cameraChangeListener;
	OnMapLongClickListener mapLongClickListener;
	OnMapClickListener mapClickListener;
	OnInfoWindowClickListener infoWindowClickListener;
	InfoWindowAdapter infoWindowAdapter;

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	/** Moves the camera, then tells the camera listener, as the map does after a move. */
	public void animateCamera(CameraUpdate update) {
		camera = new CameraPosition(update.target, update.zoom);
		if (cameraChangeListener != null)
			cameraChangeListener.onCameraChange(camera);
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public void clear() {
		markers.clear();
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		mapLongClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}
}
