/*
 * Downloads the photos of the last chosen place and shows them in a grid. doInBackground reads the
 * Photo list from PlaceSearchApplication and fetches each image at 300 by 300 into the static
 * PhotosActivity.bitmaps array. onPostExecute then attaches a PhotosAdapter, built from the
 * activity alone, to PhotosActivity.gvPhotos.
 */
package com.ixdalix.placesearch.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.ixdalix.placesearch.PhotosActivity;
import com.ixdalix.placesearch.PlaceSearchApplication;
import com.ixdalix.placesearch.R;
import com.ixdalix.placesearch.adapter.PhotosAdapter;
import com.ixdalix.placesearch.custom.Functions;
import com.ixdalix.placesearch.objects.Photo;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class GetPhotos_Task extends AsyncTask<Void, Void, Bitmap[]> {

	ProgressDialog dialog;
	Activity activity;

	public GetPhotos_Task(Activity _activity) {
		activity = _activity;
	}

	protected void onPreExecute() {
		dialog = new ProgressDialog(activity);
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		dialog.setTitle(activity.getString(R.string.loading));
		dialog.setIcon(null);
		dialog.setIndeterminateDrawable(activity.getResources().getDrawable(
				R.drawable.custom_progressdialog_loading_icon));
		dialog.setMessage(activity.getString(R.string.please_wait));
		dialog.show();
	}

	/**
	 * Cancelling the task also finishes the hosting activity.
	 */
	protected void onCancelled() {
		activity.finish();
	}

	protected void onPostExecute(Bitmap[] photos) {
		if (dialog != null)
			dialog.dismiss();
		// The adapter is set only when the array has at least one slot; an empty photo list leaves
		// the grid without one.
		if (photos != null && photos.length > 0) {
			PhotosAdapter adapter = new PhotosAdapter(activity);
			PhotosActivity.gvPhotos.setAdapter(adapter);
		}
	}

	@Override
	protected Bitmap[] doInBackground(Void... params) {
		// The last place object and its photo list must be non-null, because size() is called on
		// the list at once.
		final ArrayList<Photo> photos = ((PlaceSearchApplication) activity
				.getApplication()).getLastPlaceObject().getPhotos();

		// Slots match list indexes, so a failed download leaves null at its index and later photos
		// keep their places.
		PhotosActivity.bitmaps = new Bitmap[photos.size()];
		for (int i = 0; i < photos.size(); i++) {
			try {
				String imageURL = Functions.createPhotoDetailRequestURL(photos
						.get(i).getPhotoReference(), 300, 300);

				try {
					InputStream is = (InputStream) new URL(imageURL)
							.getContent();
					// decodeStream returns null for data it cannot decode, which also leaves this
					// slot null.
					PhotosActivity.bitmaps[i] = BitmapFactory.decodeStream(is);
					is.close();
				} catch (MalformedURLException e) {
					e.printStackTrace();
					// On a URL or network error, the photo's image URL is cleared and its bitmap
					// slot stays null.
					photos.get(i).setPhotoImgURL(null);
				} catch (IOException e) {
					e.printStackTrace();
					photos.get(i).setPhotoImgURL(null);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				// Thrown while building the request URL; the slot is set to null explicitly.
				PhotosActivity.bitmaps[i] = null;
			}
		}
		return PhotosActivity.bitmaps;
	}
}
