package com.lanbetro.location360;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.text.DateFormat;
import java.util.Date;

/**
 * Started service that connects to Google Play services, receives fused location fixes, broadcasts
 * each one and stores it under the current user's node.
 */
public class LocationChangedService extends Service implements
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
		LocationListener{

	protected static final String TAG = "location-updates-sample";
	/**
	 * The broadcast action used to publish location updates.
	 */
	public static final String ACTION_LocationChangedService = "com.tigerqueen.schoolbus.locationchanged.RESPONSE";
	private Location myGlobalLocation;

	public static int array_counter = 0;

	/**
	 * The fastest interval is derived from this one: 2000 / 2 = 1000 ms.
	 */
	public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 2000;

	/**
	 * The fastest rate for active location updates. Exact. Updates will never be
	 * more frequent than this value.
	 */
	public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2;

	/**
	 * Tracks whether location updates are requested.
	 */
	protected Boolean mRequestingLocationUpdates;

	/**
	 * Time when the location was updated represented as a String.
	 */
	protected String mLastUpdateTime;

	/**
	 * Provides the entry point to Google Play services.
	 */
	protected GoogleApiClient mGoogleApiClient;

	/**
	 * Stores parameters for requests to the FusedLocationProviderApi.
	 */
	protected LocationRequest mLocationRequest;

	/**
	 * Represents a geographical location.
	 */
	protected Location mCurrentLocation;
	private float bearingValue;

	private DatabaseReference mDatabaseref;
	private SharedPreferenceManager shpfManager;
	Handler h = new Handler(); // create the Handler
	int delay = 1000; // 1000 milliseconds == 1 second
	LocationManager lm;
	boolean gps_enabled = false;
	boolean network_enabled = false;

	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	/**
	 * Builds a GoogleApiClient. Uses the {@code #addApi} method to request the
	 * LocationServices API.
	 */
	protected synchronized void buildGoogleApiClient() {
		System.out.println("in_service buildGoogleApiClient = ");
		Log.i(TAG, "Building GoogleApiClient");
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(LocationServices.API).build();
		// Runs after the client is built because the settings check passes mGoogleApiClient.
		createLocationRequest();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		System.out.println("in_service onCreate = ");
		mDatabaseref = FirebaseDatabase.getInstance().getReference();
		shpfManager = new SharedPreferenceManager(this);
		lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Sets up the location request with a 2 second interval and high accuracy,
	 * and checks the location settings against it.
	 */
	protected void createLocationRequest() {
		mLocationRequest = new LocationRequest();
		System.out.println("in_service createLocationRequest = ");
		// Sets the desired interval for active location updates. This interval is
		// inexact. You may not receive updates at all if no location sources are
		// available, or
		// you may receive them slower than requested. You may also receive updates
		// faster than
		// requested if other applications are requesting location at a faster
		// interval.
		mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);

		// Sets the fastest rate for active location updates. This interval is
		// exact, and your
		// application will never receive updates faster than this value.
		mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);

		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

		LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
				.addLocationRequest(mLocationRequest);

		LocationServices.SettingsApi.checkLocationSettings(
				mGoogleApiClient, builder.build());
	}

	public void startUpdatesButtonHandler() {
		// mRequestingLocationUpdates is a Boolean that only onStartCommand sets. Calling this
		// before a start command unboxes null and throws.
		if (!mRequestingLocationUpdates) {
			mRequestingLocationUpdates = true;
			startLocationUpdates();
		}
	}

	protected void startLocationUpdates() {
		System.out.println("in_service startLocationUpdates = ");
		// The final argument to {@code requestLocationUpdates()} is a
		// LocationListener.
		LocationServices.FusedLocationApi.requestLocationUpdates(
				mGoogleApiClient, mLocationRequest, this);
	}

	protected void stopLocationUpdates() {
		LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient,
				this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		System.out.println("in_service onStartCommand = ");
		// Set before connect() so that onConnected starts updates as soon as the client is
		// connected.
		mRequestingLocationUpdates = true;
		// Each start command builds and connects a new client, replacing the one held in
		// mGoogleApiClient, which is disconnected first.
		if (mGoogleApiClient != null) {
			mGoogleApiClient.disconnect();
		}
		buildGoogleApiClient();
		mGoogleApiClient.connect();
		// Asks the system to recreate the service if it is killed.
		return START_STICKY_COMPATIBILITY;
	}

	@Override
	public void onDestroy() {
		System.out.println("in_service onDestroy = ");
		if (mGoogleApiClient != null) {

			mGoogleApiClient.disconnect();
		}
		super.onDestroy();
		System.out.println("onDestroy.......................");
	}

	/**
	 * Runs when a GoogleApiClient object successfully connects.
	 */
	@Override
	public void onConnected(Bundle connectionHint) {
		System.out.println("in_service onConnected = ");
		Log.i(TAG, "Connected to GoogleApiClient");
		// mCurrentLocation is only assigned here. Once a non-null last location has been seeded,
		// later reconnects skip this block. A null result lets the next connect try again.
		if (mCurrentLocation == null) {
			mCurrentLocation = LocationServices.FusedLocationApi
					.getLastLocation(mGoogleApiClient);
			myGlobalLocation = mCurrentLocation;
			mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());
			// getLastLocation returns null when no fix is cached. In that case nothing is
			// broadcast or stored.
			if (mCurrentLocation != null) {
				sendBroadcast(mCurrentLocation);
				insertLocation(new LatLng(mCurrentLocation.getLatitude(),mCurrentLocation.getLongitude()));
			}
		}
		// Start location updates if they were requested before the client connected.
		if (mRequestingLocationUpdates) {
			startLocationUpdates();
		}
	}

	/**
	 * Callback that fires when the location changes.
	 */

	@Override
	public void onLocationChanged(Location location) {
		System.out.println("in_service onLocationChanged = ");
			// Null fixes are not broadcast or uploaded, but myGlobalLocation is still overwritten
			// with the null.
			if (location != null) {
				sendBroadcast(location);

				LatLng latlng = new LatLng(location.getLatitude(),location.getLongitude());
				insertLocation(latlng);

			}
			myGlobalLocation = location;
			System.out.println("studentId onLocationChanged...................");

	}

	@Override
	public void onConnectionSuspended(int cause) {
		System.out.println("in_service onConnectionSuspended = ");
		// The connection to Google Play services was lost for some reason. We call
		// connect() to attempt to re-establish the connection.
		Log.i(TAG, "Connection suspended");
		// Reconnects right away. onConnected then requests updates again because
		// mRequestingLocationUpdates stays true.
		mGoogleApiClient.connect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Refer to the javadoc for ConnectionResult to see what error codes might
		// be returned in onConnectionFailed.
		Log.i(TAG, "Connection failed: ConnectionResult.getErrorCode() = "
				+ result.getErrorCode());
	}

	public void sendBroadcast(Location location) {
		System.out.println("in_service sendBroadcast = ");
		Intent intentResponse = new Intent();
		intentResponse.setAction(ACTION_LocationChangedService);
		// Receivers' intent filters must list CATEGORY_DEFAULT as well as the action, since every
		// category on the intent has to appear in the filter.
		intentResponse.addCategory(Intent.CATEGORY_DEFAULT);
		intentResponse.putExtra("latitude", location.getLatitude());
		intentResponse.putExtra("longitude", location.getLongitude());
		intentResponse.putExtra("bearing", bearingValue);
		System.out.println("########################" + bearingValue);
		// The Intent argument selects Context.sendBroadcast(Intent), not this class's Location
		// overload.
		LocationChangedService.this.sendBroadcast(intentResponse);

	}

	/**
	 * user_id is re-read from preferences on every fix, so a change of user takes effect on the
	 * next update.
	 */
	private void insertLocation( LatLng latlng) {
		System.out.println("in_service insertLocation = ");
		shpfManager.connectDB();
		String uid = shpfManager.getString("user_id");
		System.out.println("in_service insertLocation uid = "+uid);
		shpfManager.closeDB();

		// Overwrites a single "latitude,longitude" string. For example, 52.1 and 4.3 are stored as
		// "52.1,4.3", so only the latest fix is kept.
		mDatabaseref.child("life360/users/"+uid+"/current_location").setValue(latlng.latitude+","+latlng.longitude, new DatabaseReference.CompletionListener() {
			@Override
			public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {

			}
		});
	}
}
