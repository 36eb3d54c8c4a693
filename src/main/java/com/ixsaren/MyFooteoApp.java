/*
 * Starts Flurry analytics when the application process is created and lazily builds one shared
 * Google Analytics tracker from the global_tracker XML configuration.
 */
package com.ixsaren;

import android.app.Application;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class MyFooteoApp extends Application {
	
	public enum TrackerName {
		  APP_TRACKER,
		  GLOBAL_TRACKER,
		  ECOMMERCE_TRACKER,
	}
	
	Tracker tr; 
	
	@Override  
	public void onCreate() {
		super.onCreate();
		FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
	}
	
	  /**
	   * synchronized so that concurrent first calls create a single tracker rather than two.
	   */
	  synchronized public Tracker getTracker() {
    	if (tr == null) {
    		tr = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);

		    }
    	return tr;
  	}
}
