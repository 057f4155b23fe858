/*
 * Holds one Place on the application object, which outlives single screens, so one screen can set
 * it and a later one can read it; it is null until first set.
 */
package com.ixdalix.placesearch;

import android.app.Application;

import com.ixdalix.placesearch.objects.Place;

/**
 * Hands the place shown in the result popup to the comments and photos screens.
 */
public class PlaceSearchApplication extends Application {

	Place lastPlaceObject;

	public Place getLastPlaceObject() {
		return lastPlaceObject;
	}

	public void setLastPlaceObject(Place lastPlaceObject) {
		this.lastPlaceObject = lastPlaceObject;
	}
}
