/*
 * Adapts the static PhotosActivity.bitmaps array to a grid: each position is one bitmap, its id is
 * the position itself, and each view is an ImageView that is either recycled or made here.
 */
package com.ixdalix.placesearch.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixdalix.placesearch.PhotosActivity;

/**
 * The photos grid's adapter over PhotosActivity.bitmaps: an image a slot, empty where a download
 * failed.
 */
public class PhotosAdapter extends BaseAdapter {

	Activity activity;

	public PhotosAdapter(Activity _activity) {
		activity = _activity;
	}

	public int getCount() {
		// bitmaps must be assigned before the grid asks for a count; the array's length, not the
		// number of finished downloads, fixes the number of slots.
		return PhotosActivity.bitmaps.length;
	}

	public Object getItem(int position) {
		return PhotosActivity.bitmaps[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view was always made here as an ImageView, so the cast holds. Because views
		// are reused, the bitmap is set on every call, null included, which clears the image a
		// slot showed before.
		ImageView imageView = (convertView != null) ? (ImageView) convertView : new ImageView(activity);
		imageView.setImageBitmap(PhotosActivity.bitmaps[position]);
		return imageView;
	}
}
