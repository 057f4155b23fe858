/*
 * Shows a map screen for looking up places: a nearby search by place type, radius and centre; a
 * free-text search; and a list of saved favourites. Each of these fills the map with markers
 * linked to Place objects through a static marker-to-place map. A slide-up popup shows the details
 * of the chosen place, and its buttons call, share, open the website, save or remove a favourite,
 * or open the comments and photos screens. The popup's views are kept in static fields so that the
 * static popup methods can fill them. Location updates, the last camera position and zoom, and the
 * local favourites datasource are handled alongside.
 */
package com.ixdalix.placesearch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SearchView.OnCloseListener;
import android.support.v7.widget.SearchView.OnQueryTextListener;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdalix.placesearch.custom.Functions;
import com.ixdalix.placesearch.database.Datasource;
import com.ixdalix.placesearch.objects.Place;
import com.ixdalix.placesearch.task.GetPlaceDetails_Task;
import com.ixdalix.placesearch.task.GetPlaceSearch_Task;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * Handles its own clicks: the views registered with setOnClickListener(this) are sent to the
 * single onClick switch, which picks the action by view id.
 */
public class MainActivity extends ActionBarActivity implements OnClickListener{

	/**
	 * Static handle to the map from the most recent initialize call. Other code reaches the map
	 * through it without an activity reference.
	 */
	public static GoogleMap fGoogleMap;
	/**
	 * Set to true once favourites have been drawn and never reset here. While it is true, a tap on
	 * the map or loading favourites toggles the result popup by simulating a click on it.
	 */
	public static boolean isPopupInitialized = false;
	/**
	 * The one user-placed "searching center" marker, created on the first long press and moved on
	 * later ones. It is null until then and again after the map is cleared for favourites.
	 */
	public static Marker mSearchingCenter;

	/**
	 * Holds the last camera target and zoom between launches. The editor below writes it on every
	 * camera change.
	 */
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	
	/**
	 * These popup views are static and assigned in initialize, so setPopupDetails and
	 * openResultPopup can fill them without an instance. They point at the views of the most
	 * recently created activity.
	 */
	public static TextView tvResultName;
	public static TextView tvResultWeb;
	public static TextView tvResultVicinity;
	public static LinearLayout llResultOtherInfos;
	public static LinearLayout llSeeComments;
	public static LinearLayout llSeePhotos;
	public static RatingBar rbResultRatingStars;
	public static RelativeLayout rlResultPopupDetailsContainer;
	public static LinearLayout llOptionsMenuInsideContainer;
	RelativeLayout rlResultWebContainer;
	RelativeLayout rlResultMoreInfoContainer;
	public static RelativeLayout rlSearchResultPopup;

	Button bSearchSubmit;
	Button bClickToSearch;
	Button bSearch;
	public static Button bSearchCancel;

	EditText etSearch;

	ImageButton ivClosePopup;
	ImageButton ibOptions;

	public static Button bResultCall;
	/**
	 * Besides saving or removing a favourite, its tag holds the Place now shown in the popup.
	 * Share, comments and photos read that tag, so setPopupDetails must have run before those
	 * buttons are used.
	 */
	public static Button bResultAdd;
	public static Button bResultShare;
	public static Button bSeeComments;
	public static Button bSeePhotos;


	RelativeLayout rlOptionFavorites;

	TextView tvMakeAQuerySearch;
	TextView tvSelectRadius;

	RelativeLayout rlSearchViewContainer;
	RelativeLayout rlSearchAreaContainer;

	Spinner spPlaceTypes;		
	Spinner spSelectSearchingCenter;

	SeekBar sbRadius;

	SearchView svSearch;

	LocationManager locManager;
	MyLocationListener locListener;
	/**
	 * The latest GPS fix, written by MyLocationListener. Both stay 0 until the first fix arrives,
	 * which is why a GPS-centred search first checks isGPSConnected.
	 */
	double myLocationLatitude;
	double myLocationLongitude;
	/**
	 * True after a fix has been received, and set back to false when the GPS provider is found to
	 * be off.
	 */
	boolean gpsConnectionStatus;

	/**
	 * Links each marker on the map to the Place it stands for, so an info-window click can find
	 * the place. It is recreated in initialize and cleared whenever favourites replace the
	 * markers.
	 */
	public static HashMap<Marker, Place> hmPlaceMarkerRelations;


	/**
	 * Local favourites store. Each use opens it for read or write and closes it again afterwards.
	 */
	Datasource datasource;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		setContentView(R.layout.layout_main);
		
		// Starts the banner ad request before the rest of the screen is set up.
		AdView adView3 = (AdView) findViewById(R.id.adView3);
		AdRequest adRequest3 = new AdRequest.Builder().build();
		adView3.loadAd(adRequest3);


		// All view lookups, map listeners and the location manager are set up here. onResume and
		// the other callbacks depend on locManager and svSearch not being null.
		initialize();
	}

	/**
	 * Registers for GPS updates with a minimum time and distance of 0, so every fix is delivered.
	 * It does nothing if the GPS provider is switched off in settings. Updates are removed again
	 * in onStop and onDestroy, and onResume registers them again.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		if(isGPSSettingsAvailable())
			locManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 0, 0, locListener);
		
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		locManager.removeUpdates(locListener);
	}

	@Override
	protected void onStop() {
		super.onStop();

		locManager.removeUpdates(locListener);
	}

	/**
	 * Back first collapses an expanded search view. Only when the search view is already iconified
	 * does it leave the screen.
	 */
	@Override
	public void onBackPressed() {
		if(!svSearch.isIconified()){
			svSearch.onActionViewCollapsed();
		}else{
			super.onBackPressed();
		}
	}

	/**
	 * Builds the screen state in order: preferences, datasource, marker map, location manager, map
	 * with its listeners, then the views. The search view is created in code and placed before the
	 * hint text that is laid out to its right. The spinners are filled only after their views are
	 * found.
	 */
	@SuppressWarnings("deprecation")
	private void initialize(){

		//preferences
		prefs = getSharedPreferences(getString(R.string.prefs_name), Context.MODE_PRIVATE);
		editor = prefs.edit();

		datasource = new Datasource(this);
		hmPlaceMarkerRelations = new HashMap<Marker, Place>();
		// A marker left from an earlier instance of the screen is not on this one's map.
		mSearchingCenter = null;


		locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		locListener = new MyLocationListener();

		// Takes the map synchronously from the fragment in the layout. Everything after this line
		// assumes the returned map is not null.
		fGoogleMap = ( (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.fGoogleMap)).getMap();
		fGoogleMap.setMyLocationEnabled(true);

		// Latitude and longitude are stored as strings, because onCameraChange writes them with
		// String.valueOf. They are parsed back here, falling back to the default strings on the
		// first launch.
		double lat = Double.parseDouble(prefs.getString(getString(R.string.prefs_last_position_latitude), getString(R.string.prefs_last_position_latitude_default)));
		double lng = Double.parseDouble(prefs.getString(getString(R.string.prefs_last_position_longitude), getString(R.string.prefs_last_position_longitude_default)));
		LatLng position = new LatLng(lat, lng);
		// Restores the saved zoom. It was stored as an int, so a zoom of 14.7 comes back as 14.
		fGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(position, prefs.getInt(getString(R.string.prefs_zoom_level), getResources().getInteger(R.integer.prefs_zoom_level_default))));


		// Saves the camera after every move, so the next launch opens on the last place viewed.
		fGoogleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

			public void onCameraChange(CameraPosition cameraPosition) {
				// The cast drops the fraction of the zoom level. For example, 12.9 is saved as 12.
				editor.putInt(getString(R.string.prefs_zoom_level), (int) cameraPosition.zoom);
				editor.putString(getString(R.string.prefs_last_position_latitude), String.valueOf(cameraPosition.target.latitude));
				editor.putString(getString(R.string.prefs_last_position_longitude), String.valueOf(cameraPosition.target.longitude));
				editor.commit();
			}
		});

		fGoogleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {

			public void onMapLongClick(LatLng point) {

				// A long press either moves the existing searching-center marker and recentres the
				// camera at the current zoom, or creates the marker the first time. In both cases
				// only one such marker exists.
				if( mSearchingCenter != null ){
					mSearchingCenter.setPosition(point);
					fGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(point, fGoogleMap.getCameraPosition().zoom));
				}else{
					MarkerOptions markerOpts = new MarkerOptions()
					.position(point)
					.draggable(true)
					.icon( BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.red_marker)) )
					.title(getString(R.string.searching_center));
					mSearchingCenter = fGoogleMap.addMarker(markerOpts);
				}

				// The searching center gets a Place with a null reference. The info-window handler
				// skips places with no reference, so this marker opens no details. Putting it
				// again under the same marker key replaces the earlier entry.
				Place searchingCenterPlace = new Place();
				searchingCenterPlace.setName(getString(R.string.searching_center));
				searchingCenterPlace.setReference(null);
				hmPlaceMarkerRelations.put(mSearchingCenter, searchingCenterPlace);
			}
		});


		fGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

			public void onMapClick(LatLng point) {
				// Before any favourites are shown the popup is not toggled, so taps on the map do
				// nothing.
				if( isPopupInitialized ){
					rlSearchResultPopup.performClick();
				}
			}
		});

		//////
		//////	UI
		//////
		
		bClickToSearch = (Button) findViewById(R.id.bClickToSearch);


		tvResultWeb = (TextView) findViewById(R.id.tvResultWeb);
		tvResultWeb.setOnClickListener(this);
		
		tvSelectRadius = (TextView) findViewById(R.id.tvSelectRadius);
		// This hint label is built in code rather than looked up. It is placed next to the search
		// view that is also added in code below.
		tvMakeAQuerySearch = new TextView(this);

		tvResultName = (TextView) findViewById(R.id.tvResultName);
		tvResultVicinity = (TextView) findViewById(R.id.tvResultVicinity);

		rlSearchViewContainer= (RelativeLayout) findViewById(R.id.rlSearchViewContainer);
		rlSearchAreaContainer= (RelativeLayout) findViewById(R.id.rlSearchAreaContainer);

		rbResultRatingStars = (RatingBar) findViewById(R.id.rbResultRatingStars);

		bClickToSearch = (Button) findViewById(R.id.bClickToSearch);
		bClickToSearch.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Opens the search mode. The runnable brings the search area to the front, shows
				// the search view and its hint, and hides this button; it is passed to
				// Functions.toggleAnimationInverse.
				Functions.toggleAnimationInverse(MainActivity.this, rlSearchAreaContainer, new Runnable() {

					public void run() {
						rlSearchAreaContainer.bringToFront();
						svSearch.setVisibility(View.VISIBLE);
						tvMakeAQuerySearch.setVisibility(View.VISIBLE);
						bClickToSearch.setVisibility(View.GONE);
					}
				});
			}
		});


		bSearchCancel = (Button) findViewById(R.id.bSearchCancel);
		bSearchCancel.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// The reverse of bClickToSearch: hides the search view and hint and shows the
				// open-search button again.
				Functions.toggleAnimationInverse(MainActivity.this, rlSearchAreaContainer, new Runnable() {

					public void run() {
						svSearch.setVisibility(View.GONE);
						tvMakeAQuerySearch.setVisibility(View.GONE);
						bClickToSearch.setVisibility(View.VISIBLE);
					}
				});
			}
		});

		bSearchSubmit = (Button) findViewById(R.id.bSearchSubmit);
		bSearchSubmit.setOnClickListener(this);

		// The search view is created and added to the container here, not taken from the layout.
		// It starts GONE and is shown only after bClickToSearch is pressed.
		svSearch = new SearchView(this);

		RelativeLayout.LayoutParams svParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		svParam.addRule(RelativeLayout.RIGHT_OF, R.id.vLeftOfSearchView);
		svSearch.setLayoutParams(svParam);

		// The id has to be set before the hint label's RIGHT_OF rule below, which refers to it, is
		// used for layout.
		svSearch.setId(R.id.svSearchViewAddedDynamically);
		svSearch.setQueryHint(getString(R.string.searchview_hint));
		svSearch.setVisibility(View.GONE);

		rlSearchViewContainer.addView(svSearch);

		RelativeLayout.LayoutParams tvParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tvParam.addRule(RelativeLayout.RIGHT_OF, R.id.svSearchViewAddedDynamically);
		tvParam.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		tvMakeAQuerySearch.setVisibility(View.GONE);
		tvMakeAQuerySearch.setLayoutParams(tvParam);
		tvMakeAQuerySearch.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.searchview_hint_textsize));
		tvMakeAQuerySearch.setText(getString(R.string.searchview_hint));
		tvMakeAQuerySearch.setTextColor( getResources().getColor(R.color.dark_gray) );

		rlSearchViewContainer.addView(tvMakeAQuerySearch);




		svSearch.setOnQueryTextListener(new OnQueryTextListener() {
			// An empty query is ignored, but true is still returned, so the submit counts as
			// handled either way.
			public boolean onQueryTextSubmit(String query) {
				if (query.length() > 0) {
					// After a non-empty submit the search view is collapsed, the search starts,
					// and the UI goes back to showing only bClickToSearch. The keyboard is then
					// hidden from the search view's window.
					svSearch.onActionViewCollapsed();	
					submitSearch(query);
					svSearch.clearFocus();
					svSearch.setVisibility(View.GONE);
					tvMakeAQuerySearch.setVisibility(View.GONE);
					bClickToSearch.setVisibility(View.VISIBLE);
					InputMethodManager imm = (InputMethodManager) MainActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(svSearch.getWindowToken(), 0);
				}
				return true;
			}
			public boolean onQueryTextChange(String query) {
				return false;
			}
		});

		// Gaining focus hides the search area and hint so the keyboard has room. Losing focus
		// shows the hint again, and, only when the query is empty, brings the search area back
		// through the animation.
		svSearch.setOnQueryTextFocusChangeListener(new OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					rlSearchAreaContainer.setVisibility(View.GONE);
					tvMakeAQuerySearch.setVisibility(View.GONE);
				}else{
					tvMakeAQuerySearch.setVisibility(View.VISIBLE);
					if( svSearch.getQuery().toString().length() == 0){
						Functions.toggleAnimationInverse(MainActivity.this, rlSearchAreaContainer, new Runnable() {

							public void run() {
								rlSearchAreaContainer.bringToFront();							
							}
						});
					}
				}
			}
		});

		svSearch.setOnCloseListener(new OnCloseListener() {

			public boolean onClose() {
				return false;
			}
		});

		// Tapping the container expands the search view only while search mode is open, meaning
		// while bClickToSearch is hidden.
		rlSearchViewContainer.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if( bClickToSearch.getVisibility() != View.VISIBLE )
					svSearch.setIconified(false);
			}
		});


		spPlaceTypes = (Spinner) findViewById(R.id.spPlaceTypes);
		spSelectSearchingCenter = (Spinner) findViewById(R.id.spSelectSearchingCenter);

		// Must come after both spinners are found above, because it sets their adapters and
		// listeners.
		init_spinners();

		sbRadius = (SeekBar) findViewById(R.id.sbRadius);
		// The radius starts at 10 km. The label adds " (10 km)" to its layout text here, but later
		// changes rebuild it from R.string.set_radius.
		sbRadius.setProgress(10);
		tvSelectRadius.setText(tvSelectRadius.getText() + " (10 km)");

		sbRadius.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {
				// Stops the slider resting at 0. Releasing the thumb at 0 snaps it to 1 km.
				if( seekBar.getProgress() == 0){
					sbRadius.setProgress(1);
					tvSelectRadius.setText(getString(R.string.set_radius) + " (1 km)");
				}
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Keeps the label in step with the slider. Dragging to 0 calls setProgress(1),
				// which calls this method again with progress 1, so the label ends at " (1 km)".
				if(progress > 0 ){
					tvSelectRadius.setText(getString(R.string.set_radius) + " (" + progress + " km)");	
				}else{
					sbRadius.setProgress(1);
					tvSelectRadius.setText(getString(R.string.set_radius) + " (1 km)");
				}
			}
		});

		rlOptionFavorites = (RelativeLayout) findViewById(R.id.rlOptionFavorites);
		rlOptionFavorites.setOnClickListener(this);



		// The popup stays hidden until openResultPopup shows it. Clicks on it go to onClick, which
		// toggles its details panel.
		rlSearchResultPopup = (RelativeLayout) findViewById(R.id.rlSearchResultPopup);
		rlSearchResultPopup.setVisibility(View.GONE);
		rlSearchResultPopup.setOnClickListener(this);

		rlResultPopupDetailsContainer = (RelativeLayout) findViewById(R.id.rlResultPopupDetailsContainer);
		rlResultWebContainer = (RelativeLayout) findViewById(R.id.rlResultWebContainer);
		rlResultMoreInfoContainer = (RelativeLayout) findViewById(R.id.rlResultMoreInfoContainer);
		llOptionsMenuInsideContainer = (LinearLayout) findViewById(R.id.llOptionsMenuInsideContainer);

		llResultOtherInfos = (LinearLayout) findViewById(R.id.llResultOtherInfos);
		llSeeComments = (LinearLayout) findViewById(R.id.llSeeComments);
		llSeePhotos = (LinearLayout) findViewById(R.id.llSeePhotos);
		
		ibOptions = (ImageButton) findViewById(R.id.ibOptions);
		ibOptions.setOnClickListener(this);


		ivClosePopup = (ImageButton) findViewById(R.id.ivClosePopup);
		ivClosePopup.setOnClickListener(this);

		bResultCall = (Button) findViewById(R.id.bResultCall);
		bResultCall.setOnClickListener(this);

		// Its tag also holds the Place being displayed; see the field comment.
		bResultAdd = (Button) findViewById(R.id.bResultAddFavorites);
		bResultAdd.setOnClickListener(this);

		bResultShare = (Button) findViewById(R.id.bResultShare);
		bResultShare.setOnClickListener(this);

		bSeeComments = (Button) findViewById(R.id.bSeeComments);
		bSeeComments.setOnClickListener(this);

		bSeePhotos = (Button) findViewById(R.id.bSeePhotos);
		bSeePhotos.setOnClickListener(this);


	}

	/**
	 * Fills both spinners from string arrays. The place-type spinner's positions are later used as
	 * indexes into place_types_values, so that array must line up with place_types_names item for
	 * item.
	 */
	private void init_spinners(){
		//define the values from string-arrays 
		String[] placeTypesNames = getResources().getStringArray(R.array.place_types_names);
		String[] searchingCenterNames = getResources().getStringArray(R.array.searching_center_names);

		//spinner 1 - place types
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, placeTypesNames);
		adapter.setDropDownViewResource(android.R.layout.simple_list_item_checked);
		spPlaceTypes.setAdapter(adapter);
		spPlaceTypes.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		//spinner 2 - Searching Center
		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, searchingCenterNames);
		adapter2.setDropDownViewResource(android.R.layout.simple_list_item_checked);
		spSelectSearchingCenter.setAdapter(adapter2);
		spSelectSearchingCenter.setOnItemSelectedListener(new OnItemSelectedListener() {

			// Positions match the centre switch in onClick: 0 is the map camera target, 1 is the
			// searching-center marker, 2 is the GPS fix. Choosing 1 with no marker placed, or 2
			// with GPS off in settings, moves the selection back to 0 and explains why in a
			// dialog.
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				//if searching center marker selected
				if( position == 1 ){

					if( mSearchingCenter == null ){
						spSelectSearchingCenter.setSelection(0);

						new AlertDialog.Builder(MainActivity.this)
						.setTitle(getResources().getString(R.string.searching_center_dialog))
						.setMessage(getResources().getString(R.string.searching_center_marker_not_added_error))
						.setCancelable(true)
						.setPositiveButton(getString(R.string.okay), new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.show();
					}
					
				}else if( position == 2 ){
					//if gps selected
					
					if( !isGPSSettingsAvailable() ){
						spSelectSearchingCenter.setSelection(0);
						
						new AlertDialog.Builder(MainActivity.this)
						.setTitle(getResources().getString(R.string.searching_center_dialog))
						.setMessage(getResources().getString(R.string.gps_not_available))
						.setCancelable(true)
						.setPositiveButton(getString(R.string.go_to_settings), new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								// Opens the system location settings. The request code is not read
								// anywhere here, and onResume registers for GPS updates again when
								// the user comes back.
								startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
								dialog.dismiss();
							}
						})
						.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();						
							}
						}).show();
					}
					
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}



	/**
	 * Copies one Place into the popup views. Each optional part (call button, website row,
	 * comments and photos buttons) is shown only when its data is present and is hidden and
	 * cleared otherwise, so no values from the previously shown place remain.
	 */
	public static void setPopupDetails(Context c, Place placeObj) {		
		tvResultName.setText( placeObj.getName() );
		// The rating is scaled by ten and truncated for the rating bar's progress. For example, a
		// rating of 4.37 gives 43.
		rbResultRatingStars.setProgress((int) (placeObj.getRating() * 10.0) );
		// The formatted address is preferred, and the vicinity is used only when that address is
		// null.
		tvResultVicinity.setText( ( placeObj.getFormattedAdress() != null ) 
				? placeObj.getFormattedAdress() : placeObj.getVicinity() );

		if( placeObj.getFormattedPhoneNumber() != null){
			bResultCall.setVisibility(View.VISIBLE);
			// The number is kept in the button's tag, and the call case in onClick reads it from
			// there.
			bResultCall.setTag(placeObj.getFormattedPhoneNumber());
		}else{
			bResultCall.setVisibility(View.GONE);
			bResultCall.setTag(null);
		}
		// Share, favourites, comments and photos all read the Place back from this tag.
		bResultAdd.setTag(placeObj);

		if(placeObj.getWebSite()!= null){
			tvResultWeb.setText(placeObj.getWebSite());
			llResultOtherInfos.setVisibility(View.VISIBLE);		
		}else{
			// An empty website text tells the tvResultWeb click handler that there is no site to
			// open.
			tvResultWeb.setText("");
			llResultOtherInfos.setVisibility(View.GONE);	
		}
		
		// The count is added to the label. For example, three comments give the see_comments
		// string followed by " (3)". A null or empty list hides both the button and its row.
		if( placeObj.getComments() != null && !placeObj.getComments().isEmpty() ){
			bSeeComments.setText(c.getString(R.string.see_comments) + " (" + placeObj.getComments().size() + ")");
			bSeeComments.setVisibility(View.VISIBLE);
			llSeeComments.setVisibility(View.VISIBLE);
		}else{
			bSeeComments.setText(c.getString(R.string.see_comments));
			bSeeComments.setVisibility(View.GONE);
			llSeeComments.setVisibility(View.GONE);
		}
		
		if( placeObj.getPhotos() != null && !placeObj.getPhotos().isEmpty() ){
			bSeePhotos.setText(c.getString(R.string.see_photos) + " (" + placeObj.getPhotos().size() + ")");
			bSeePhotos.setVisibility(View.VISIBLE);
			llSeePhotos.setVisibility(View.VISIBLE);
		}else{
			bSeePhotos.setText(c.getString(R.string.see_photos));
			bSeePhotos.setVisibility(View.GONE);
			llSeePhotos.setVisibility(View.GONE);
		}

	}



	/**
	 * Opens the result popup on a place whose details are known, with the favorites button labelled
	 * by its AddedBefore flag.
	 */
	public static void openResultPopup(Activity activity, Place place, Marker marker) {
		// The details container is made visible before the popup, so the popup opens already
		// expanded.
		rlResultPopupDetailsContainer.setVisibility(View.VISIBLE);
		rlSearchResultPopup.setVisibility(View.VISIBLE);
		// The favourites button label is also the state that onClick reads to choose between
		// adding and removing, so it must match the place's flag here.
		if (place.isAddedBefore()) {
			bResultAdd.setText(activity.getString(R.string.action_remove_favorites));
			bResultAdd.setCompoundDrawablesWithIntrinsicBounds(null, activity.getResources().getDrawable(R.drawable.ic_action_discard), null, null);
		} else {
			bResultAdd.setText(activity.getString(R.string.action_add_favorites));
			bResultAdd.setCompoundDrawablesWithIntrinsicBounds(null, activity.getResources().getDrawable(R.drawable.ic_action_star), null, null);
			// The marker's info window is hidden only in the not-yet-saved branch.
			marker.hideInfoWindow();
		}
		setPopupDetails(activity, place);
	}

	/**
	 * One handler for every view registered with this listener, chosen by view id. The popup cases
	 * read the Place from bResultAdd's tag.
	 */
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.ibOptions:
			// Toggles the options menu and raises its outer container above the map and popup.
			llOptionsMenuInsideContainer.setVisibility((llOptionsMenuInsideContainer.getVisibility() == View.GONE ) ? View.VISIBLE : View.GONE);
			findViewById(R.id.llOptionsMenuContainer).bringToFront();
			break;

		case R.id.bSearchSubmit:
			// A GPS-centred search needs a fix, not just GPS switched on. Without one, a dialog is
			// shown and the break ends this case before any request is made.
			if( spSelectSearchingCenter.getSelectedItemPosition() ==  2){
				if( !isGPSConnected() ){
					new AlertDialog.Builder(MainActivity.this)
					.setTitle(getResources().getString(R.string.searching_center_dialog))
					.setMessage(getResources().getString(R.string.gps_not_connected))
					.setCancelable(true)
					.setPositiveButton(getString(R.string.okay), new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
					break;
				}
			}
			
			
			String[] placeTypesValues = getResources().getStringArray(R.array.place_types_values);
			// Index lookup into the values array that matches the displayed names.
			String type = placeTypesValues[spPlaceTypes.getSelectedItemPosition()];
			// The slider value is in kilometres and is sent multiplied by 1000. For example, 10 km
			// becomes 10000.
			int radius = sbRadius.getProgress() * 1000;

			// The centre defaults to 0,0 and is then taken from the option selected in the second
			// spinner.
			double lat=0, lon=0;
			//searching center
			switch (spSelectSearchingCenter.getSelectedItemPosition()) {
			case 0:
				//map is selected
				lat = fGoogleMap.getCameraPosition().target.latitude;
				lon = fGoogleMap.getCameraPosition().target.longitude;
				break;
				
			// Reads the marker placed by a long press. This relies on the spinner listener having
			// moved the selection back to 0 when no marker existed.
			case 1:
				//searching center 
				lat = mSearchingCenter.getPosition().latitude;
				lon = mSearchingCenter.getPosition().longitude;
				break;
				
			// These are the last values stored by MyLocationListener. The isGPSConnected check
			// above makes sure at least one fix has arrived.
			case 2:
				//gps location selected
				lat = myLocationLatitude;
				lon = myLocationLongitude;
				break;
			}
			
			if(Functions.isConnectedToInternet(this)){
				try {
					String url = Functions.createSearchPlaceRequestURL(type, radius, lat, lon);					
					// The nearby search passes its real centre and radius with false. submitSearch
					// passes zeros with true.
					GetPlaceSearch_Task task = new GetPlaceSearch_Task(MainActivity.this, url, lat, lon, radius, false);
					task.execute();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					new AlertDialog.Builder(this)
					.setTitle(getString(R.string.error))
					.setMessage(getString(R.string.error_bad_request))
					.setCancelable(true).setPositiveButton(getString(R.string.okay), new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.show();
				}
			}else{
				// Both branches offer the wireless settings. They differ only in the message,
				// depending on what Functions.isInternetSettingsAvailable reports.
				if(Functions.isInternetSettingsAvailable(this)){
					//not connected
					new AlertDialog.Builder(this)
					.setTitle(getResources().getString(R.string.error))
					.setMessage(getResources().getString(R.string.internet_not_connected))
					.setCancelable(true)
					.setPositiveButton(getString(R.string.go_to_settings), new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS), 0);
							dialog.dismiss();
						}
					})
					.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.show();
				}else{
					//not available
					new AlertDialog.Builder(this)
					.setTitle(getResources().getString(R.string.error))
					.setMessage(getResources().getString(R.string.internet_not_available))
					.setCancelable(true)
					.setPositiveButton(getString(R.string.go_to_settings), new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS), 0);
							dialog.dismiss();
						}
					})
					.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.show();
				}
			}
			break;


		case R.id.rlOptionFavorites:
			// Simulates a click on the options button, which toggles the options menu.
			ibOptions.performClick();
			
			// Toggles the result popup only once favourites have been drawn before.
			if( isPopupInitialized )
				rlSearchResultPopup.performClick();
						
			// Loads every favourite on a background thread behind a cancelable progress dialog.
			// The result then replaces all markers on the map on the UI thread.
			new AsyncTask<Void, Void, ArrayList<Place>>(){

				ProgressDialog dialog;
				
				@Override
				protected void onPreExecute() {
					//show loading
					dialog = new ProgressDialog(MainActivity.this);
					dialog.setIndeterminate(true);
					dialog.setCancelable(true);
					dialog.setTitle(getString(R.string.loading));
					dialog.setIcon(null);
					dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.custom_progressdialog_loading_icon));
					dialog.setMessage(getString(R.string.please_wait));
					dialog.show();
				}

				@Override
				protected void onCancelled() {
					if(dialog!= null)
						dialog.dismiss();

					// Closes the datasource if it is still open. A JSONException in doInBackground
					// skips the close there.
					if( datasource.isOpen() )
						datasource.close();
				}

				@Override
				protected void onPostExecute(ArrayList<Place> result) {
					
					if( dialog != null)
						dialog.dismiss();
					
					if( datasource.isOpen() )
						datasource.close();

					// A null result (read failure) and an empty one (no favourites) lead to the
					// same error dialog.
					if(result!= null && !result.isEmpty() ){
						//show places in google maps and hashmap
						fGoogleMap.clear();
						hmPlaceMarkerRelations.clear();
						mSearchingCenter = null;
						isPopupInitialized = true;
						
						for( Place p : result){
							// Null entries in the result are skipped, so each remaining place gets
							// exactly one marker entry.
							if( p != null ){
								//add to google maps and hashmap relations
								MarkerOptions markerOpts = new MarkerOptions()
								.position(p.getLocation())
								.draggable(false)
								.title(p.getName())
								.icon( BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.blue_marker)) )
								.snippet(p.getVicinity());
								
								Marker marker = fGoogleMap.addMarker(markerOpts);
								hmPlaceMarkerRelations.put(marker, p);
								

								// The map holds a single info-window listener, so each pass
								// replaces it with an equivalent one. The listener finds the place
								// through the marker map, so it applies to every marker.
								fGoogleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
									
									public void onInfoWindowClick(Marker selectedMarker) {
										Place p = hmPlaceMarkerRelations.get(selectedMarker);
										// Places shown here come from the favourites store, so
										// they are flagged as saved before the popup labels the
										// favourites button.
										p.setAddedBefore(true);
										// A place with no reference opens nothing. Otherwise,
										// details already loaded open the popup directly, and
										// missing ones are first fetched by GetPlaceDetails_Task
										// for this marker.
										if(p.getReference() != null){
											if( !p.isHaveDetails()){
												try {
													GetPlaceDetails_Task task = new GetPlaceDetails_Task(MainActivity.this, Functions.createPlaceDetailRequestURL(p.getReference()), selectedMarker);
													task.execute();
												} catch (UnsupportedEncodingException e) {
													e.printStackTrace();
												}
											}else{
												openResultPopup(MainActivity.this, p, selectedMarker);
											}
										}
									}
								});
							}
						}
					}else{
						new AlertDialog.Builder(MainActivity.this)
						.setTitle(getResources().getString(R.string.error))
						.setMessage(getResources().getString(R.string.no_favorites_found_or_error_occurred))
						.setCancelable(true)
						.setPositiveButton(getString(R.string.okay), new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.show();
					}
				}

				@Override
				protected ArrayList<Place> doInBackground(Void... params) {
					ArrayList<Place> allPlaces = null;
					//get all the places from the database
					try {
						// Opens, reads and closes the store. If reading throws a JSONException,
						// allPlaces stays null and the store is left open for onPostExecute or
						// onCancelled to close.
						datasource.openForRead();
						allPlaces = datasource.getAllPlaces();
						datasource.close();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return allPlaces;
				}
			
			}.execute();
			
			break;


		case R.id.rlSearchResultPopup:
			// Chooses the close animation if the details panel is showing and the open animation
			// if it is hidden.
			Animation animation = AnimationUtils.loadAnimation(
					this, 
					( rlResultPopupDetailsContainer.getVisibility() == View.VISIBLE ) ? 
							( R.anim.popup_close_animation ) : ( R.anim.popup_open_animation ) 
							);
			
			animation.setAnimationListener(new AnimationListener() {

				// Worked out once, when the listener is created, before onAnimationStart changes
				// anything. A GONE panel will end VISIBLE, and a VISIBLE one will end GONE.
				int animationEndVisibility = ( rlResultPopupDetailsContainer.getVisibility() ==  View.GONE) ? View.VISIBLE : View.GONE;
				
				// When opening, the panel is shown at the start so it can be seen during the
				// animation. When closing, it stays visible until onAnimationEnd hides it.
				public void onAnimationStart(Animation animation) {
					if( rlResultPopupDetailsContainer.getVisibility() != View.VISIBLE )
						rlResultPopupDetailsContainer.setVisibility(View.VISIBLE);
				}
				
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				public void onAnimationEnd(Animation animation) {
					rlResultPopupDetailsContainer.setVisibility(animationEndVisibility);
				}
			});
			rlSearchResultPopup.startAnimation(animation);
			rlSearchResultPopup.bringToFront();
			break;


		case R.id.ivClosePopup:
			Runnable runOnClosed = new Runnable() {

				public void run() {
					rlResultPopupDetailsContainer.setVisibility(View.GONE);
				}
			};
			
			// Hands the popup to Functions.toggleAnimation. The runnable collapses the details
			// panel.
			Functions.toggleAnimation(this, rlSearchResultPopup, runOnClosed);
			break;


		case R.id.bResultCall:
			// A null tag means the shown place has no phone number, and then nothing happens.
			if( bResultCall.getTag() != null ){
				final String phoneNumber = (String) bResultCall.getTag();

				new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.call))
				.setMessage(getResources().getString(R.string.call_number_dialog) + phoneNumber)
				.setCancelable(true)
				.setPositiveButton(getString(R.string.action_call), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						Intent callIntent = new Intent(Intent.ACTION_CALL);
						// ACTION_CALL dials the number right away, after the user has confirmed in
						// the dialog.
						callIntent.setData(Uri.parse("tel:" + phoneNumber));
						startActivity(callIntent);
					}
				})
				.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
			}
			break;


		case R.id.bResultAddFavorites:
			// Whether to add or remove is decided by the button's current label. A failed database
			// result leaves the label unchanged.
			Place place = (Place) bResultAdd.getTag();
			datasource.openForWrite();

			//add the place to the database
			if( bResultAdd.getText().toString().equals(getString(R.string.action_add_favorites)) ){
				long newRowId = datasource.addNewFavoritePlace(place);			
				// A row id above 0 counts as saved. Only then does the button switch to its remove
				// form.
				if(newRowId > 0){
					bResultAdd.setText(getString(R.string.action_remove_favorites));
					bResultAdd.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_action_discard), null, null);
					Toast.makeText(this, getString(R.string.added_to_favorites), Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(this, getString(R.string.add_favorites_failed), Toast.LENGTH_LONG).show();
				}
			}else{
				//remove the place from the database
				boolean isDeleted = datasource.removePlaceByReferenceId(place.getReference());
				if( isDeleted ){
					bResultAdd.setText(getString(R.string.action_add_favorites));
					bResultAdd.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_action_star), null, null);
					Toast.makeText(this, getString(R.string.removed_from_favorites), Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(this, getString(R.string.remove_favorites_failed), Toast.LENGTH_LONG).show();
				}
			}
			// Runs after either branch, so the write connection opened above is closed whatever
			// the outcome.
			datasource.close();
			break;


		case R.id.bResultShare:
			// Uses the Place shown in the popup, taken from bResultAdd's tag, to build the shared
			// text. A chooser lets the user pick the target app.
			Place shareObject = (Place) bResultAdd.getTag();
			String shareTextContent = Functions.createPlaceShareURL(shareObject);
			
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT, shareTextContent);
			sendIntent.setType("text/plain");
			startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.action_share)));
			break;


		case R.id.tvResultWeb:
			// Empty text means the place has no website, as set by setPopupDetails. The text is
			// opened as a URI once the user confirms.
			if(tvResultWeb.getText().toString().length()>0){
				new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.website))
				.setMessage(getResources().getString(R.string.go_to_website_dialog) + tvResultWeb.getText().toString())
				.setCancelable(true)
				.setPositiveButton(getString(R.string.action_go_to_website), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(tvResultWeb.getText().toString()));
						startActivity(browse);
					}
				})
				.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
			}
			break;

		case R.id.bSeeComments:
			// Passes the place on through the application object's setLastPlaceObject before
			// starting the next screen, and only when there is something to show. The photos case
			// below works the same way.
			Place commentslPlaceObj = (Place) bResultAdd.getTag();
			if( commentslPlaceObj.getComments() != null && !commentslPlaceObj.getComments().isEmpty() ){
				((PlaceSearchApplication) getApplication()).setLastPlaceObject(commentslPlaceObj);
				startActivity(new Intent(this, CommentsActivity.class));
			}
			break;
		case R.id.bSeePhotos:
			Place photoslPlaceObj = (Place) bResultAdd.getTag();
			if( photoslPlaceObj.getPhotos() != null && !photoslPlaceObj.getPhotos().isEmpty() ){
				((PlaceSearchApplication) getApplication()).setLastPlaceObject(photoslPlaceObj);
				startActivity(new Intent(this, PhotosActivity.class));
			}
			break;

		default:
			break;
		}		
	}

	/**
	 * Only delegates to the superclass. Nothing of this screen's own state, such as markers or
	 * popup contents, is put into the bundle.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Starts a free-text search. The coordinates and radius are zero and the flag is true, unlike
	 * the nearby search in onClick. A URL encoding failure shows the same bad-request dialog as
	 * there.
	 */
	private void submitSearch(String query){
		try {
			GetPlaceSearch_Task task = new GetPlaceSearch_Task(this, Functions.createQuerySearchPlaceRequestURL(query), 0, 0, 0, true);
			task.execute();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			new AlertDialog.Builder(this)
			.setTitle(getString(R.string.error))
			.setMessage(getString(R.string.error_bad_request))
			.setCancelable(true).setPositiveButton(getString(R.string.okay), new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.show();
		}
	}

	/**
	 * Keeps the latest GPS coordinates and the connection flag used by the GPS-centred search.
	 */
	public class MyLocationListener implements LocationListener{

		
		public void onLocationChanged(Location loc) {
			myLocationLatitude = loc.getLatitude();
			myLocationLongitude = loc.getLongitude();
			
			// The first fix after the flag was cleared marks GPS as connected. Later fixes only
			// update the coordinates.
			if( !isGPSConnected() ){
				gpsConnectionStatus = true;
			}	
		}

		
		public void onProviderDisabled(String provider) {
			// The flag is cleared only when the GPS provider is really switched off in settings.
			if( !isGPSSettingsAvailable() ){
				gpsConnectionStatus = false;
			}
		}

		
		/**
		 * Enabling the provider does not set the flag. It becomes true only when the next fix
		 * arrives in onLocationChanged.
		 */
		public void onProviderEnabled(String provider) {		
		}

		
		public void onStatusChanged(String provider, int status, Bundle extras) {
			if( !isGPSSettingsAvailable() ){
				gpsConnectionStatus = false;
			}
		}
	}
	
	/**
	 * True once a fix has been received and GPS has not been found switched off since. This is
	 * stricter than isGPSSettingsAvailable.
	 */
	public boolean isGPSConnected(){
		return gpsConnectionStatus ;
	}
	
	/**
	 * Reports only whether GPS is switched on in the device settings, whether or not a fix has
	 * been obtained.
	 */
	public boolean isGPSSettingsAvailable(){
		return locManager.isProviderEnabled( LocationManager.GPS_PROVIDER );
	}
	
}
