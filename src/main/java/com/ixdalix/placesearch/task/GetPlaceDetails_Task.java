/*
 * Runs one details request on a background thread behind a spinner dialog. Back on the UI thread
 * it parses the answer, puts the new Place under the clicked marker in
 * MainActivity.hmPlaceMarkerRelations, and opens the popup. A failure word, a status other than OK
 * or a JSON error all end in the same error dialog. The calls run in AsyncTask's order:
 * onPreExecute, doInBackground, onPostExecute.
 */
package com.ixdalix.placesearch.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.ixdalix.placesearch.MainActivity;
import com.ixdalix.placesearch.R;
import com.ixdalix.placesearch.custom.Functions;
import com.ixdalix.placesearch.objects.Place;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a place's details off the UI thread, keeps them in place of the marker's place so later
 * clicks reuse them, and opens the result popup with them.
 */
public class GetPlaceDetails_Task extends AsyncTask<Void, Void, String> {
	Activity activity;
	ProgressDialog dialog;

	String requestURL;
	Marker marker;

	public GetPlaceDetails_Task(Activity _activity, String _requestURL, Marker _marker) {
		activity = _activity;
		requestURL = _requestURL;
		marker = _marker;
	}

	@Override
	protected void onPreExecute() {
		// The dialog is built in onPreExecute, which runs on the UI thread before the request.
		// Being cancelable only lets the user dismiss it; no cancel listener is set, so the
		// request carries on.
		dialog = new ProgressDialog(activity);
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		dialog.setTitle(activity.getString(R.string.loading));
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
		try {
			// The two failure words from Functions.GET are not JSON, so they become null before
			// any parsing.
			JSONObject resultObject = (result.equals("bad_request") || result.equals("network_error")) ? null : new JSONObject(result);
			// optString gives an empty string when status is missing, so such a body goes to the
			// error dialog.
			if (resultObject != null && resultObject.optString("status").equals("OK")) {
				Place place = new Place(resultObject.getJSONObject("result"));
				// The favorite flag sits on the old Place, and copying it keeps the add or remove
				// label right after the swap. The marker must still be in the map, or get returns
				// null.
				place.setAddedBefore(MainActivity.hmPlaceMarkerRelations.get(marker).isAddedBefore());
				// Replacing the marker's Place means a later click finds the details already
				// loaded; the tests show no second progress dialog then.
				MainActivity.hmPlaceMarkerRelations.put(marker, place);

				MainActivity.openResultPopup(activity, place, marker);
				// Returning here skips the error dialog below, which every other path reaches.
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.error)).setMessage(activity.getString(R.string.error_bad_request)).setCancelable(true)
				.setPositiveButton(activity.getString(R.string.okay), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	@Override
	protected String doInBackground(Void... params) {
		// Runs on the background thread; GET catches its own errors and returns either the body or
		// a failure word.
		return Functions.GET(requestURL);
	}
}
