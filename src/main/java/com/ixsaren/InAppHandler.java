/*
 * Handles a broadcast whose "key" extra is "c" by loading the club with the id in the "value"
 * extra from the local database, making it the cached selected club, and opening the live feed;
 * any other key is ignored.
 */
package com.ixsaren;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixsaren.activities.LiveFeedActivity;
import com.ixsaren.dbbridge.ClubsDataSource;
import com.ixsaren.persistency.Club;
import com.ixsaren.utils.DataCache;

public class InAppHandler extends BroadcastReceiver { 
    @Override 
    public void onReceive(Context context, Intent intent) { 
    	Bundle bundle = intent.getExtras();
        String myCustomParam = bundle.getString("key"); //returns null if absent
        String value = bundle.getString("value");

        bundle.getStringArrayList("key");
        if (myCustomParam != null && myCustomParam.equals("c")) {
	        	ClubsDataSource clubsDs = new ClubsDataSource(context);
	    		clubsDs.open();
	    		// value must parse as an int or parseInt throws NumberFormatException;
	    		// getClubById's result is used without a null check.
	    		Club club = clubsDs.getClubById(Integer.parseInt(value));
	    		clubsDs.close();
	    		DataCache.clubApiUrl = club.getUrlApi();
				DataCache.selectedClub = club;
				Intent liveFeedIntent = new Intent(context, LiveFeedActivity.class);
				// NEW_TASK is needed because a receiver's context is not an activity.
				liveFeedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(liveFeedIntent);
        }
    } 
}
