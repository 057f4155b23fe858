/*
 * Opens the pharmacy's popup from a query search and follows its two buttons. Comments must list
 * its one review; photos must fill a grid that keeps an empty slot for a photo the service does
 * not know. GetComments_Task must show a progress dialog while it loads, then hand back the built
 * comments.
 */
package com.ixdalix.placesearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ixdalix.placesearch.objects.Comment;
import com.ixdalix.placesearch.objects.Photo;
import com.ixdalix.placesearch.objects.Place;
import com.ixdalix.placesearch.task.GetComments_Task;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The comments and photos screens, from a place's popup, and GetComments_Task. */
public class CommentsPhotosTest extends ScreenTestCase {

	/** Opens the popup of a place with a review and photos but no website. */
	private void openPharmacy() {
		start();
		// Submitting the query starts the search; idle lets its background work finish before the
		// marker is looked up.
		main.svSearch.setQuery("kadikoy pharmacy", true);
		idle();
		openPopup("Kadikoy Pharmacy");
	}

	@Test
	public void seeCommentsListsThePlacesComments() {
		openPharmacy();
		assertTrue(main.findViewById(R.id.bSeeComments).isShown());
		click(R.id.bSeeComments);
		// The click only records the started intent; the screen is then built by hand from that
		// intent.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(CommentsActivity.class.getName(), intent.getComponent().getClassName());
		CommentsActivity comments = Robolectric.buildActivity(CommentsActivity.class, intent).setup().get();
		ListAdapter list = ((ListView) comments.findViewById(R.id.lvComments)).getAdapter();
		assertEquals(1, list.getCount());
		// Each row joins author, rating, text and date, so checking that the row contains the
		// review text is enough.
		assertTrue(list.getItem(0).toString().contains("Open late, helpful staff."));
	}

	@Test
	public void seePhotosFillsTheGridAndLeavesUnknownPhotoEmpty() {
		openPharmacy();
		assertTrue(main.findViewById(R.id.bSeePhotos).isShown());
		Photo unknown = new Photo();
		// Inserted at index 1 of the marker's Place before the click, so the photos screen sees
		// three photos with the unknown one between two known ones.
		unknown.setPhotoReference("photo-nobody-knows");
		Place place = MainActivity.hmPlaceMarkerRelations.get(marker("Kadikoy Pharmacy"));
		place.getPhotos().add(1, unknown);
		click(R.id.bSeePhotos);
		// Building the activity runs onCreate, which starts GetPhotos_Task; idle lets the
		// downloads finish.
		Robolectric.buildActivity(PhotosActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		idle();

		assertEquals(3, PhotosActivity.gvPhotos.getAdapter().getCount());
		assertEquals(300, PhotosActivity.bitmaps[0].getWidth());
		// The unknown reference leaves a null slot, which the adapter shows as an empty image.
		assertNull(PhotosActivity.bitmaps[1]);
		assertNotNull(PhotosActivity.bitmaps[2]);
	}

	@SuppressWarnings("deprecation")
	@Test
	public void getCommentsTaskBuildsCommentsBehindProgressDialog() throws Exception {
		start();
		GetComments_Task task = new GetComments_Task(main, "ref-pudding-shop");
		task.execute();
		// execute runs onPreExecute on the calling thread, so the dialog is already showing here;
		// idle then runs the rest of the task.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ProgressDialog && dialog.isShowing());
		idle();
		assertTrue(!dialog.isShowing());
		// get returns the list built in the background; index 3 is the last of the four comments.
		ArrayList<Comment> comments = task.get();
		assertEquals(4, comments.size());
		assertEquals("User 15", comments.get(3).getAuthorName());
	}
}
