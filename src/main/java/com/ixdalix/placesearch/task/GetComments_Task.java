/*
 * Background task that shows a cancelable progress dialog, builds a list of comments off the UI
 * thread and dismisses the dialog when the list arrives. The activity supplies the dialog's
 * context, strings and drawable, and the cancel toast.
 */
package com.ixdalix.placesearch.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ixdalix.placesearch.R;
import com.ixdalix.placesearch.objects.Comment;

import java.util.ArrayList;

public class GetComments_Task  extends AsyncTask<Void, Void, ArrayList<Comment>>{

	ProgressDialog	dialog;
	final Activity	activity;
	final String placeReferenceId;
	public GetComments_Task(Activity _activity,String _placeReferenceId) {
		activity = _activity;
		placeReferenceId = _placeReferenceId;
	}
	
	protected void onPreExecute()
	{
		dialog = new ProgressDialog(activity);
	    dialog.setIndeterminate(true);
	    dialog.setCancelable(true);
	    dialog.setTitle(activity.getString(R.string.loading));
	    dialog.setIcon(null);
	    dialog.setIndeterminateDrawable(activity.getResources().getDrawable(R.drawable.custom_progressdialog_loading_icon));
	    dialog.setMessage(activity.getString(R.string.please_wait));   	    
	    dialog.show();
	}
	
	/**
	 * Runs in place of onPostExecute after cancel(), so only a toast is shown.
	 */
	protected void onCancelled() {
		Toast.makeText(activity, "cancelled", Toast.LENGTH_SHORT).show();
	}
	
	protected void onPostExecute(ArrayList<Comment> comments)
	{
		if(dialog!=null)
			dialog.dismiss();
    	comments.isEmpty();
	}
	
	protected ArrayList<Comment> doInBackground(Void... params) {
		ArrayList<Comment> resultComments = new ArrayList<Comment>();
		
		// i takes 0, 5, 10 and 15, so four comments are built, "User 0" to "User 15", each with
		// text and a date string made from i and i/5.
		for(int i=0;i<20;i+=5){
			Comment comment = new Comment();
			comment.setAuthorName("User "+i);
			comment.setCommentText("User "+i+" taraf\u0131ndan yaz\u0131lan "+(i/5)+". yorum olarak kayda ge\u00e7ecektir. Herkesler bunu duysun, ses deneme \u00fc\u00e7 be\u015f yedi on...");
			comment.setDate(i+" Nisan 2014");
			resultComments.add(comment);
		}
		return resultComments;
	}
}
