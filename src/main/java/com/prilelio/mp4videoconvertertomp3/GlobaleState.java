/*
 * Keeps one Google Analytics tracker for each TrackerName in the Android Application object,
 * building each one on first request and caching it in a map that later calls reuse.
 */
package com.prilelio.mp4videoconvertertomp3;

import android.app.Application;

import com.prilelio.mp3videoconverter.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class GlobaleState extends Application {
	 public static int GENERAL_TRACKER = 0; 
	    private static final String PROPERTY_ID = "UA-00000000-0";
	    public enum TrackerName {
	      APP_TRACKER, 
	      GLOBAL_TRACKER,
	      ECOMMERCE_TRACKER, 
	    }

	    public HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
	    /**
	     * Synchronized so two threads asking for the same name cannot each build a tracker.
	     * APP_TRACKER uses the property ID, GLOBAL_TRACKER uses its XML config, and any other name
	     * falls through to the ecommerce config.
	     */
	    public synchronized Tracker getTracker(TrackerName trackerId) {
	        if (!mTrackers.containsKey(trackerId)) {
	          GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
	          Tracker t;
	          if(trackerId == TrackerName.APP_TRACKER)
	          { 
	             t = analytics.newTracker(PROPERTY_ID);
	          }
	          else if (trackerId == TrackerName.GLOBAL_TRACKER)
	          {
	              t =analytics.newTracker(R.xml.global_tracker);
	          }else
	          {
	             t = analytics.newTracker(R.xml.ecommerce_tracker);
	          }
	          mTrackers.put(trackerId, t);
	        }
	        return mTrackers.get(trackerId);
	      }
}
