/*
 * Splash screen that fetches the info feed into DataCache.footeoInfo and then chooses which screen
 * to open. GetFooteoInfoTask's onPostExecute reads the selected club from the database, falling
 * back to the first stored club and marking it selected; with a club it fills DataCache and opens
 * the live feed, otherwise the club chooser, finishing itself either way. Because it extends
 * A4SSplashActivity, extras it was launched with travel on to the next screen. The static
 * preferences handle is set in onCreate before getVersionCode reads it.
 */
package com.ixsaren;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;

import com.ixsaren.activities.ChooseClubActivity;
import com.ixsaren.activities.LiveFeedActivity;
import com.ixsaren.dbbridge.ClubsDataSource;
import com.ixsaren.persistency.Club;
import com.ixsaren.persistency.News;
import com.ixsaren.utils.DataCache;
import com.ixsaren.utils.ServerRequestsHandler;
import com.ixsaren.utils.SharedPreferencesService;

import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class LoadingActivity extends A4SSplashActivity {
	protected boolean _active = true;
	protected int _splashTime = 1000; // time to display the splash screen in ms
	Context ctx;
	
	public static final int VersionCode = 6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.ctx = this;
		SharedPreferencesService.sh = getSharedPreferences(
				getPackageName(), Context.MODE_PRIVATE);
		SharedPreferencesService.getVersionCode();

		GetFooteoInfoTask getFooteoInfoTask = new GetFooteoInfoTask();
		getFooteoInfoTask.execute();
	}

	private void executeSleepThread() {
		// thread for displaying the SplashScreen
		Thread splashTread = new Thread() {

			@Override
			public void run() {
				// Each pass sleeps 400 ms but adds only 200, so reaching _splashTime of 1000 takes
				// five passes, about 2000 ms.
				int waited = 0;
				try {

					while (_active && (waited < _splashTime)) {
						sleep(400);

						if (_active) {
							waited += 200;
						}
					}
				} catch (InterruptedException e) {
					// interruption ends the wait; navigation happens below
				} finally {

					// The finally block runs on interruption too, so navigation always follows the
					// wait; the database is read on this background thread.
					finish();
					SharedPreferencesService.sh = ctx.getSharedPreferences(
							ctx.getPackageName(), Context.MODE_PRIVATE);
					ClubsDataSource clubsDs = new ClubsDataSource(ctx);
		    		clubsDs.open();
		    		Club club = clubsDs.getSelectedClub();
		    		clubsDs.close();
					
					if (club!=null){
						DataCache.clubApiUrl = club.getUrlApi();
						DataCache.selectedClub = club;
	
						Intent liveFeedIntent = new Intent(
								LoadingActivity.this, LiveFeedActivity.class);
						startActivity(liveFeedIntent);
						finish();
					}else{
						Intent chooseClubIntent = new Intent(
								LoadingActivity.this, ChooseClubActivity.class);
						startActivity(chooseClubIntent);
						finish();
					}
				}
			}
		};
		splashTread.start();
	}

	private class GetFooteoInfoTask extends AsyncTask<String, Void, ArrayList<News>> {

		@Override
		protected ArrayList<News> doInBackground(String... arg0) {
			try {
				DataCache.footeoInfo = ServerRequestsHandler.getInstance().getFooteoInfoFeed();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
			return null;
		}


		@Override
		protected void onPostExecute(ArrayList<News> result) {
			super.onPostExecute(result);
			SharedPreferencesService.sh = ctx.getSharedPreferences(
					ctx.getPackageName(), Context.MODE_PRIVATE);
			ClubsDataSource clubsDs = new ClubsDataSource(ctx);
			clubsDs.open();
			Club club = clubsDs.getSelectedClub();
			ArrayList<Club> clubs = clubsDs.getAllClubs(); 
			// Example: no selected club and three stored clubs: the first becomes the club and its
			// selected flag is saved as 1.
			if (club==null && clubs!=null && clubs.size()>0){
				club = clubs.get(0);
				clubsDs.updateIsSelected(1, club.getId());
			}
			clubsDs.close();

			if (club!=null){
				DataCache.clubApiUrl = club.getUrlApi();
				DataCache.selectedClub = club;

				Intent liveFeedIntent = new Intent(
						LoadingActivity.this, LiveFeedActivity.class);
				startActivity(liveFeedIntent);
				finish();
			}else{
				Intent chooseClubIntent = new Intent(
						LoadingActivity.this, ChooseClubActivity.class);
				startActivity(chooseClubIntent);
				finish();
			}
		}



	}
	/**
	 * Runs the same feed fetch and club choice as GetFooteoInfoTask, without a result type.
	 */
	private class DesactivateClubs extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... x) {
			try {
			DataCache.footeoInfo = ServerRequestsHandler.getInstance().getFooteoInfoFeed();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
			return null;
		}


		@Override
		protected void onPostExecute(Void x) {
			SharedPreferencesService.sh = ctx.getSharedPreferences(
					ctx.getPackageName(), Context.MODE_PRIVATE);
			ClubsDataSource clubsDs = new ClubsDataSource(ctx);
			clubsDs.open();
			Club club = clubsDs.getSelectedClub();
			ArrayList<Club> clubs = clubsDs.getAllClubs(); 
			if (club==null && clubs!=null && clubs.size()>0){
				club = clubs.get(0);
				clubsDs.updateIsSelected(1, club.getId());
			}
			clubsDs.close();

			if (club!=null){
				DataCache.clubApiUrl = club.getUrlApi();
				DataCache.selectedClub = club;

				Intent liveFeedIntent = new Intent(
						LoadingActivity.this, LiveFeedActivity.class);
				startActivity(liveFeedIntent);
				finish();
			}else{
				Intent chooseClubIntent = new Intent(
						LoadingActivity.this, ChooseClubActivity.class);
				startActivity(chooseClubIntent);
				finish();
			}
		}

	}

}
