// Stand-in for the map library's Marker: it keeps what its options gave, and shows nothing.
package com.google.android.gms.maps.model;

public final class Marker {
	final MarkerOptions options;
	private LatLng position;

	public Marker(MarkerOptions options) {
		this.options = options;
		position = options.position;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public void hideInfoWindow() {
	}
}
