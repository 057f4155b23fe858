/*
 * Turns the reviews of the place held in PlaceSearchApplication into one text row each and shows
 * them in the lvComments list. Each row holds the author and a rating out of five, then the review
 * text, then its date. The screen relies on the popup having stored that place before it starts.
 */
package com.ixdalix.placesearch;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixdalix.placesearch.objects.Comment;

import java.util.ArrayList;

/**
 * Lists the comments of the place last shown in the result popup.
 */
public class CommentsActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_comments);

		ArrayList<String> items = new ArrayList<String>();
		// The place and its comment list are read with no null check, so the popup must have set a
		// place that carries comments before this screen is created.
		for (Comment comment : ((PlaceSearchApplication) getApplication()).getLastPlaceObject().getComments()) {
			items.add(comment.getAuthorName() + " (" + comment.getRating() + "/5)\n" + comment.getCommentText() + "\n" + comment.getDate());
		}
		((ListView) findViewById(R.id.lvComments)).setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items));
	}
}
