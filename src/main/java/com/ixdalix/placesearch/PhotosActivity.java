/*
 * Lays out the photos grid and starts GetPhotos_Task, handing it this activity. The grid and the
 * bitmap array are static, so the task and PhotosAdapter reach them through the class and not
 * through an instance.
 */
package com.ixdalix.placesearch;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.GridView;

import com.ixdalix.placesearch.task.GetPhotos_Task;

/**
 * Shows the photos of the place last shown in the result popup, as GetPhotos_Task downloads them.
 */
public class PhotosActivity extends ActionBarActivity {

	public static GridView gvPhotos;
	/**
	 * Holds one slot per photo of the place; PhotosAdapter takes its length as the grid's count,
	 * and a null slot shows as an empty image.
	 */
	public static Bitmap[] bitmaps;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_photos);

		gvPhotos = (GridView) findViewById(R.id.gvPhotos);
		new GetPhotos_Task(this).execute();
	}
}
