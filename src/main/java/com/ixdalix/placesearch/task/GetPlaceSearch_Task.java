/*
 * Runs a place search request off the main thread and draws the results on the map held in static
 * fields of MainActivity. The constructor stores the request and picks a camera zoom from the
 * radius. onPreExecute shows a progress dialog, doInBackground fetches the response text, and
 * onPostExecute parses that text as JSON. On an OK status with results, the map and the
 * marker-to-place table are cleared and refilled with one blue marker per result plus a draggable
 * red marker for the search center. It also installs click and info-window handlers that read that
 * same table.
 */
package com.ixdalix.placesearch.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ixdalix.placesearch.MainActivity;
import com.ixdalix.placesearch.R;
import com.ixdalix.placesearch.custom.Functions;
import com.ixdalix.placesearch.database.Datasource;
import com.ixdalix.placesearch.objects.Place;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The String result is the response text, which onPostExecute either matches against two error
 * strings or parses as JSON.
 */
public class GetPlaceSearch_Task extends AsyncTask<Void, Void, String> {
	Activity activity;
	ProgressDialog dialog;

	/**
	 * Used exactly as given by doInBackground; this class does no URL building.
	 */
	String requestURL;
	/**
	 * Camera target and red marker position, unless a text search replaces them with the first
	 * result's location.
	 */
	double centerLatitude;
	double centerLongitude;
	int radius;
	/**
	 * When true, the center moves to the first result and the search-cancel button is not clicked
	 * after drawing.
	 */
	boolean isTextSearch;
	int zoomLevel;

	public GetPlaceSearch_Task(Activity _activity, String _requestURL, double _centerLatitude, double _centerLongitude, int _radius, boolean _isTextSearch) {
		activity = _activity;
		requestURL = _requestURL;
		centerLatitude = _centerLatitude;
		centerLongitude = _centerLongitude;
		radius = _radius;
		isTextSearch = _isTextSearch;
		// The starting 8 is always overwritten, because every radius lands in one of the four
		// branches below. Radius 25000 fails the 30000 test and passes the 20000 test, giving zoom
		// 10. Radius 3000 falls through to 12, so smaller searches zoom in closer.
		zoomLevel = 8;
		if (radius >= 30000) {
			zoomLevel = 9;
		} else if (radius >= 20000) {
			zoomLevel = 10;
		} else if (radius >= 5000) {
			zoomLevel = 11;
		} else {
			zoomLevel = 12;
		}
	}

	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before doInBackground; the dialog is kept in a field so
		// onPostExecute can dismiss it.
		dialog = new ProgressDialog(activity);
		dialog.setIndeterminate(true);
		// Back dismisses only the dialog; no cancel listener is set, so the request keeps running.
		dialog.setCancelable(true);
		dialog.setTitle(activity.getString(R.string.searching));
		dialog.setIcon(null);
		dialog.setIndeterminateDrawable(activity.getResources().getDrawable(R.drawable.custom_progressdialog_loading_icon));
		dialog.setMessage(activity.getString(R.string.please_wait));
		dialog.show();
	}

	@Override
	protected void onPostExecute(String result) {
		if (dialog != null) {
			dialog.dismiss();
		}
		// These two strings are checked first so they are never handed to the JSONObject
		// constructor.
		if (result.equals("bad_request") || result.equals("network_error")) {
			new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.error)).setMessage(activity.getString(R.string.error_bad_request)).setCancelable(true)
					.setPositiveButton(activity.getString(R.string.okay), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		} else {
			try {
				JSONObject resultObject = new JSONObject(result);
				// A response with no status field skips this test, then throws at the getString
				// call in the OK test; the outer catch only prints it, so no dialog is shown.
				if (resultObject.has("status") && resultObject.getString("status").equals("ZERO_RESULTS")) {
					new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.searching)).setMessage(activity.getString(R.string.no_search_result)).setCancelable(true)
							.setPositiveButton(activity.getString(R.string.okay), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).show();
				} else if (resultObject.getString("status").equals("OK")) {
					JSONArray places = null;
					// A missing results array leaves places null, which leads to the no-results
					// alert below.
					try {
						places = resultObject.getJSONArray("results");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					LatLng center = new LatLng(centerLatitude, centerLongitude);
					if (places != null && places.length() > 0) {
						// The map and table are cleared only once there are results, so an empty
						// search leaves the previous markers in place.
						MainActivity.fGoogleMap.clear();
						MainActivity.hmPlaceMarkerRelations.clear();
						MainActivity.isPopupInitialized = true;
						if (isTextSearch) {
							// Parsed outside the per-item try, so a bad first object goes to the
							// outer catch and nothing further is drawn.
							Place place = new Place(places.getJSONObject(0));
							center = new LatLng(place.getLocation().latitude, place.getLocation().longitude);
						}
						for (int i = 0; i < places.length(); i++) {
							try {
								JSONObject placeObject = places.getJSONObject(i);
								if (placeObject != null) {
									Place place = new Place(placeObject);
									MarkerOptions options = new MarkerOptions().position(place.getLocation()).draggable(false).icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.blue_marker))).title(place.getName()).snippet(place.getVicinity());
									Marker marker = MainActivity.fGoogleMap.addMarker(options);
									// Both handlers below find a marker's Place only through this
									// table.
									MainActivity.hmPlaceMarkerRelations.put(marker, place);

									final Datasource datasource = new Datasource(activity);
									// Installed once per result, each call replacing the previous
									// listener; because it looks places up by marker, the last one
									// installed serves every marker.
									MainActivity.fGoogleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
										public void onInfoWindowClick(Marker marker) {
											Place place = MainActivity.hmPlaceMarkerRelations.get(marker);
											// The datasource is opened only when needed and closed
											// right after the lookup, so each click opens and
											// closes it again.
											if (!datasource.isOpen()) {
												datasource.openForRead();
											}
											place.setAddedBefore(datasource.isPlaceAddedBefore(place.getReference()));
											datasource.close();

											// A null reference marks the red center marker, whose
											// window click does nothing.
											if (place.getReference() != null) {
												// Places without loaded details are fetched by
												// GetPlaceDetails_Task, which is given the marker;
												// places that already have details open the popup
												// directly.
												if (!place.isHaveDetails()) {
													try {
														GetPlaceDetails_Task task = new GetPlaceDetails_Task(activity, Functions.createPlaceDetailRequestURL(place.getReference()), marker);
														task.execute();
													} catch (UnsupportedEncodingException e) {
														e.printStackTrace();
													}
												} else {
													MainActivity.openResultPopup(activity, place, marker);
												}
											}
										}
									});
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						// One view is inflated once and reused for every marker's window, so each
						// callback must reset both the text and the visibility in both branches.
						final View infoPopupView = activity.getLayoutInflater().inflate(R.layout.custom_info_popup_window, null);
						MainActivity.fGoogleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
							// Because this returns a non-null view, the Maps API uses it as the
							// whole window and does not call getInfoContents.
							public View getInfoWindow(Marker marker) {
								Place place = MainActivity.hmPlaceMarkerRelations.get(marker);
								// Result markers show name, vicinity and rating; the rating is
								// scaled by ten into progress, so a 4.3 rating becomes 43.
								if (place.getReference() != null) {
									infoPopupView.findViewById(R.id.tvWindowPlaceAddress).setVisibility(View.VISIBLE);
									infoPopupView.findViewById(R.id.rbWindowPlaceRating).setVisibility(View.VISIBLE);
									infoPopupView.findViewById(R.id.ivWindowClickToDetailsIcon).setVisibility(View.VISIBLE);
									((TextView) infoPopupView.findViewById(R.id.tvWindowPlaceName)).setText(place.getName());
									((TextView) infoPopupView.findViewById(R.id.tvWindowPlaceAddress)).setText(place.getVicinity());
									((RatingBar) infoPopupView.findViewById(R.id.rbWindowPlaceRating)).setProgress((int) (place.getRating() * 10.0));
								} else {
									((TextView) infoPopupView.findViewById(R.id.tvWindowPlaceName)).setText(place.getName());
									// The center marker shows only its name, so the address,
									// rating and details icon are hidden.
									infoPopupView.findViewById(R.id.tvWindowPlaceAddress).setVisibility(View.GONE);
									infoPopupView.findViewById(R.id.rbWindowPlaceRating).setVisibility(View.GONE);
									infoPopupView.findViewById(R.id.ivWindowClickToDetailsIcon).setVisibility(View.GONE);
								}
								return infoPopupView;
							}

							public View getInfoContents(Marker marker) {
								Place place = MainActivity.hmPlaceMarkerRelations.get(marker);
								if (place.getReference() != null) {
									((TextView) infoPopupView.findViewById(R.id.tvWindowPlaceName)).setText(place.getName());
									infoPopupView.findViewById(R.id.tvWindowPlaceAddress).setVisibility(View.VISIBLE);
									infoPopupView.findViewById(R.id.rbWindowPlaceRating).setVisibility(View.VISIBLE);
									infoPopupView.findViewById(R.id.ivWindowClickToDetailsIcon).setVisibility(View.VISIBLE);
									((TextView) infoPopupView.findViewById(R.id.tvWindowPlaceAddress)).setText(place.getVicinity());
									((RatingBar) infoPopupView.findViewById(R.id.rbWindowPlaceRating)).setProgress((int) (place.getRating() * 10.0));
								} else {
									((TextView) infoPopupView.findViewById(R.id.tvWindowPlaceName)).setText(place.getName());
									infoPopupView.findViewById(R.id.tvWindowPlaceAddress).setVisibility(View.GONE);
									infoPopupView.findViewById(R.id.rbWindowPlaceRating).setVisibility(View.GONE);
									infoPopupView.findViewById(R.id.ivWindowClickToDetailsIcon).setVisibility(View.GONE);
								}
								return infoPopupView;
							}
						});

						// Added after the results so it is not wiped by the clear above; it is
						// stored in mSearchingCenter.
						MarkerOptions options = new MarkerOptions().position(center).icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.red_marker))).draggable(true).title(activity.getString(R.string.searching_center));
						MainActivity.mSearchingCenter = MainActivity.fGoogleMap.addMarker(options);
						Place searchingCenterPlace = new Place();
						searchingCenterPlace.setName(activity.getString(R.string.searching_center));
						// A null reference is how both handlers recognise this marker as the
						// center rather than a result.
						searchingCenterPlace.setReference(null);
						MainActivity.hmPlaceMarkerRelations.put(MainActivity.mSearchingCenter, searchingCenterPlace);

						// Uses the zoom chosen from the radius in the constructor.
						MainActivity.fGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(center, zoomLevel));

						if (!isTextSearch) {
							// Only for nearby searches, this triggers whatever listener is
							// attached to the cancel button.
							MainActivity.bSearchCancel.performClick();
						}
					} else {
						new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.searching)).setMessage(activity.getString(R.string.no_search_result)).setCancelable(true)
								.setPositiveButton(activity.getString(R.string.okay), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).show();
					}
				} else {
					// Any status other than ZERO_RESULTS or OK is reported with the same
					// bad-request message as the two error strings.
					new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.error)).setMessage(activity.getString(R.string.error_bad_request)).setCancelable(true)
							.setPositiveButton(activity.getString(R.string.okay), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected String doInBackground(Void... params) {
		// Runs on a background thread; the returned text is passed to onPostExecute on the UI
		// thread.
		return Functions.GET(requestURL);
	}
}
