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

/** Jobs 15, 16 and 19: the comments and photos screens, from a place's popup, and GetComments_Task. */
public class CommentsPhotosTest extends ScreenTestCase {

	@Test
	public void seeCommentsListsThePlacesComments() {
		start();
		areaSearch(0);
		openPopup("Pudding Shop Cafe");
		click(R.id.bSeeComments);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(CommentsActivity.class.getName(), intent.getComponent().getClassName());
		CommentsActivity comments = Robolectric.buildActivity(CommentsActivity.class, intent).setup().get();
		ListAdapter list = ((ListView) comments.findViewById(R.id.lvComments)).getAdapter();
		assertEquals(2, list.getCount());
		assertTrue(list.getItem(0).toString().contains("Lovely lemon pudding."));
		assertTrue(list.getItem(1).toString().contains("Busy at noon, worth the wait."));
	}

	@Test
	public void seePhotosFillsTheGridAndLeavesUnknownPhotoEmpty() {
		start();
		areaSearch(0);
		openPopup("Pudding Shop Cafe");
		Photo unknown = new Photo();
		unknown.setPhotoReference("photo-nobody-knows");
		Place place = MainActivity.hmPlaceMarkerRelations.get(marker("Pudding Shop Cafe"));
		place.getPhotos().add(1, unknown);
		click(R.id.bSeePhotos);
		Robolectric.buildActivity(PhotosActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		idle();

		assertEquals(3, PhotosActivity.gvPhotos.getAdapter().getCount());
		assertEquals(300, PhotosActivity.bitmaps[0].getWidth());
		assertNull(PhotosActivity.bitmaps[1]);
		assertNotNull(PhotosActivity.bitmaps[2]);
	}

	@SuppressWarnings("deprecation")
	@Test
	public void getCommentsTaskBuildsCommentsBehindProgressDialog() throws Exception {
		start();
		GetComments_Task task = new GetComments_Task(main, "ref-pudding-shop");
		task.execute();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ProgressDialog && dialog.isShowing());
		idle();
		assertTrue(!dialog.isShowing());
		ArrayList<Comment> comments = task.get();
		assertEquals(4, comments.size());
		assertEquals("User 15", comments.get(3).getAuthorName());
	}
}
