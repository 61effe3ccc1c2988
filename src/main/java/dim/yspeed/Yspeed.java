/*
 * Main activity: hosts the speedometer view and its drawing thread, the options menu, an ad banner
 * and battery monitoring, and gets purchase handling from BillingActivity. onCreate sets up the
 * view and either sets a fresh thread state or restores the thread from saved state. onResume
 * reapplies preferences; onPause stops tracking and monitoring. The ad is shown only when the
 * purchase check has returned, the item is not bought and the activity has not passed onStop;
 * onPurchaseChecked runs that decision again once the result arrives.
 */
package dim.yspeed;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import dim.battery.BatteryKeeper;
import dim.battery.ShutdownListener;
import dim.inappbilling.util.BillingActivity;
import io.fabric.sdk.android.Fabric;

public class Yspeed extends BillingActivity implements ShutdownListener {
		
	private boolean backgrounding=false;
	private YspeedView yspeedView;
	private SpeedometerThread thread;	
	private BatteryKeeper batteryKeeper=null;
	protected boolean running=false;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();	    
	    inflater.inflate(R.menu.menu, menu);
	    return true;
	}
	/**
	 * Same visibility rule as the base class, read through isAdFree.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item=menu.findItem(R.id.adfree);
		if (item!=null)
			item.setVisible(!isAdFree());
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	    case R.id.settings:
	    	Intent i = new Intent(this, YspeedPreferenceActivity.class);
			startActivity(i);
	        break;
	    case R.id.gps_settings:
	    	Intent i2 = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			// Request code 0 is the one onActivityResult below checks when the user comes back
			// from location settings.
			startActivityForResult(i2, 0);
	    	break;
	    case R.id.new_trip:
	    	yspeedView.confirmNewTrip();
	    	break;
	    case R.id.adfree:
	    	billingHelper.launchPurchaseFlow(Yspeed.this);
	    	break;
	    default:
	    	break;
	    }
	    return true;
	}
	private AdRequest buildAdRequest() {
		return new AdRequest.Builder().build();
	}
	
	protected void showAd()
	{	
		Log.d("dim.inappbilling.util", "ShowAd():  request finished: "+((getPurchaseChecked()) ? "TRUE":"FALSE, ")+
				"purchased: "+((isAdFree())? "TRUE" : "FALSE"));				
		// onCreate calls this before the purchase result is known, so onPurchaseChecked calls it
		// again when the result comes in.
		if (getPurchaseChecked() && !isAdFree() && running) {
			Log.d("dim.inappbilling.util", "ShowAd");
			// The banner id is looked up by name at runtime; if the layout has none, getIdentifier
			// returns 0 and no ad is loaded.
			int id=yspeedView.getContext().getResources().getIdentifier("adView", "id", yspeedView.getContext().getPackageName());			
			if (id!=0) {				
				AdView ad=(AdView)findViewById(id);				
				AdRequest adRequest=buildAdRequest();
				ad.setVisibility(View.VISIBLE);
				ad.loadAd(adRequest);
			}
		}
	}

	protected void hideAd()
	{
		Log.d("dim.inappbilling.util", "HideAd");
		AdView ad=(AdView)findViewById(R.id.adView);
		// HideAdRunnable is posted to the UI thread, so the view changes there whichever thread
		// calls hideAd.
		runOnUiThread(new HideAdRunnable(this, ad));
	}

	
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fabric.with(this, new Crashlytics());
		// requestWindowFeature has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		yspeedView=(YspeedView)findViewById(R.id.yspeed);
		thread=yspeedView.getThread();
		yspeedView.setTextView((TextView)findViewById(R.id.text));
		// No saved state means a fresh start with thread state 1; otherwise pauseThread restores
		// the thread from the bundle written in onSaveInstanceState.
		if (savedInstanceState==null) {
			thread.setThreadState(1);
			Log.w(this.getClass().getName(), "SIS is null");
		} else {
			thread.pauseThread(savedInstanceState);
			Log.w(this.getClass().getName(), "SIS is nonnull");
		}
		// running gates showAd and is cleared again in onStop.
		running=true;
		showAd();
	}	
	
	@Override
	protected void onPause() {		
		super.onPause();
		yspeedView.getThread().stopTracking();
		// batteryKeeper is created in onResume, which always runs before onPause, so it is not
		// null here.
		batteryKeeper.stopMonitoring();
	}
	
	@Override
	protected void onSaveInstanceState (Bundle outState) {
		super.onSaveInstanceState(outState);
		// The thread writes its state into the bundle that onCreate later hands to pauseThread.
		yspeedView.getThread().saveState(outState);
	}
	
	public void onResume() {
		super.onResume();
		if (!yspeedView.getThread().isGpsEnabled()) {
		} 
		backgrounding=false;		
		SharedPreferences preferences=PreferenceManager .getDefaultSharedPreferences(this);		
		// The screen stays on by default when the preference has never been set.
		boolean keepScreenOn=preferences.getBoolean("keep_screen_on", true); 
		if (keepScreenOn)
	    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    else
	    	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    // Created only once; later resumes just reload its preferences before monitoring starts
	    // again.
	    if (batteryKeeper==null)
	    	batteryKeeper=new BatteryKeeper(this, this, preferences);	
	    else
	    	batteryKeeper.loadPreferences(preferences);
	    batteryKeeper.startMonitoring();
		yspeedView.getThread().loadPreferences();		
	}	
	
	@Override
	protected void onActivityResult(int requestCode,  int resultCode, Intent data) {
		// Code 0 is the GPS settings screen: if GPS is still off the task goes to the background.
		// Other codes go to BillingActivity, where the billing helper can handle them first.
		if (requestCode==0) {
			if (!yspeedView.getThread().isGpsEnabled()) {
		    	backgrounding=true;
		    	moveTaskToBack(true);
			} else {
				backgrounding=false;
			}
		} else
		super.onActivityResult(requestCode, resultCode, data);
	}
	//BatteryKeeper
	@Override
	public void onShutdownRequested(int notificationId) {
		// Only BatteryKeeper's own notification id sends the app to the background; other ids are
		// ignored.
		if (notificationId==BatteryKeeper.notificationId) {
			moveTaskToBack(true);
		}		
	}
	
	@Override
	public void onPurchaseChecked(boolean adFree) {
		// super marks the check as done first, so the getPurchaseChecked test in showAd passes.
		super.onPurchaseChecked(adFree);
		if (adFree)
			hideAd();
		else
			showAd();
	}	
	
	@Override
	public void onStop() {
		super.onStop();
		// Once cleared, showAd loads no more ads until onCreate sets it again.
		running=false;
	}
	
}
