/*
 * Shows the selected club's teams as a checkable list, then saves the choice and registers the
 * device for push. onCreate builds the UI and starts GetEquipesTask, which fetches teams into
 * DataCache.teams; its onPostExecute copies them into teams and fills the list, or opens
 * LiveFeedActivity at once when none came back. Continue stores a push-alert preference and opens
 * a dialog, and building that dialog already rewrites the club's stored teams; either button then
 * runs RegisterToPush, whose outcome sets the club's subscribed flag before moving on. State is
 * shared through static DataCache fields, so DataCache.selectedClub must be set before this
 * activity starts.
 */
package com.ixsaren;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings.Secure;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsaren.activities.BaseActivity;
import com.ixsaren.activities.LiveFeedActivity;
import com.ixsaren.activities.adapters.EquipesListAdapter;
import com.ixsaren.dbbridge.ClubsDataSource;
import com.ixsaren.dbbridge.EquipesDataSource;
import com.ixsaren.persistency.Equipe;
import com.ixsaren.utils.DataCache;
import com.ixsaren.utils.FooteoFontsUtility;
import com.ixsaren.utils.ServerRequestsHandler;
import com.ixsaren.utils.SharedPreferencesService;

import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class ChooseEquipePage extends BaseActivity{
	
	Button continueBtn;
	ArrayList<Equipe> teams = new ArrayList<Equipe>();
	ListView equipesList;
	public static int mode;
	public String android_id;
	/**
	 * Built in showAlertForPush as a space-separated run of team fragments, one per selected team,
	 * and sent only when the user accepts push.
	 */
	String stringIds;
	private ClubsDataSource clubsDS;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.equipes_page);
		FooteoFontsUtility.initialiseFonts(this);
		checkData();
		setTitleBar();
		setSlidingMenu();
		linkUI();
		new GetEquipesTask().execute();
	}
	
	private void linkUI(){
		TextView text = (TextView)findViewById(R.id.descriptionText);
		text.setTypeface(FooteoFontsUtility.FONT_SEMIBOLD);
		
		continueBtn = (Button)findViewById(R.id.continueBtn);
		continueBtn.setTypeface(FooteoFontsUtility.FONT_REGULAR);
		
		enableContinueButton();
		
		equipesList = (ListView)findViewById(R.id.equipesList);
		// Sets the static preferences handle that setPushAlert and setAllowsPusg rely on later.
		SharedPreferencesService.sh = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		// Device identifier passed to RegisterToPush with either dialog answer.
		android_id = Secure.getString(getContentResolver(),Secure.ANDROID_ID); 

		continueBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SharedPreferencesService.setPushAlert();
				showAlertForPush();
			}
		});

	}
	/**
	 * True when the list view reports at least one checked row.
	 */
	private boolean thereAreEquipesSelected(){
		return (equipesList.getCheckedItemCount() > 0);
	}
	
	private void linkEquipesList(){
		FooteoFontsUtility.initialiseFonts(this);
		equipesList.setItemsCanFocus(false);
		// Every fetched team starts selected, so all of them are saved and registered unless the
		// list's adapter clears some.
		if (teams!=null && teams.size() > 0){
			for (int i=0;i<teams.size();i++){
				teams.get(i).setSelected(true);
			}
			// The static team count is set before the adapter is constructed.
			EquipesListAdapter.nrEquipes = teams.size();
			equipesList.setAdapter(new EquipesListAdapter(this, R.layout.equipes_list_item, teams,null,this,null));
		}else{
			// A null or empty team list skips this page and goes to the live feed; this activity
			// is not finished here.
			Intent intentA = new Intent(this, LiveFeedActivity.class);
			startActivity(intentA);
		}
		
	}
	
	public void enableContinueButton(){
		continueBtn.setEnabled(true);
		continueBtn.setBackgroundColor(getResources().getColor(R.color.blueButton));
	}
	
	public void disableContinueButton(){
		continueBtn.setEnabled(false);
		continueBtn.setBackgroundColor(getResources().getColor(R.color.unselectedButtons));
	}
	
	protected void showAlertForPush(){
		

		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setMessage(getResources().getString(R.string.pushmessage));
		alertDialog.setCancelable(false);
		
		// The club's stored teams are deleted and the selected ones re-created, so the table
		// matches the current selection; this happens while the dialog is built, before the user
		// answers.
		EquipesDataSource ed = new EquipesDataSource(this);
		ed.open();
		ed.deleteEquipe(DataCache.selectedClub.getId());
        
        stringIds = "";
        clubsDS = new ClubsDataSource(this);
		clubsDS.open();
        clubsDS.createClub(DataCache.selectedClub);
        
        // Reads DataCache.teams, the same list that onPostExecute assigned to teams. Example:
        // selected ids 4 and 9 give " <team><id>4</id></team> <team><id>9</id></team>".
        for (int i=0;i<DataCache.teams.size();i++){
        	if (DataCache.teams.get(i).isSelected()){
        		ed.createEquipe(DataCache.teams.get(i).getId(), DataCache.selectedClub.getId());
        		stringIds = stringIds + " " + "<team>" + "<id>" + DataCache.teams.get(i).getId()+ "</id>" +"</team>";
        	}
        }
		ed.close();
		
		alertDialog.setButton(Dialog.BUTTON_POSITIVE, getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		        	SharedPreferencesService.setAllowsPusg(true);
		    		RegisterToPush rtp = new RegisterToPush(DataCache.selectedClub.getId(), android_id, stringIds);
		    		rtp.execute();
		        } 
		}); 
		alertDialog.setButton(Dialog.BUTTON_NEGATIVE, getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	SharedPreferencesService.setAllowsPusg(false);
	        	// Declining sends an empty team list, which RegisterToPush's onPostExecute turns
	        	// into status 0.
	        	RegisterToPush rtp = new RegisterToPush(DataCache.selectedClub.getId(), android_id, "");
	    		rtp.execute();
	        } 
		});
		alertDialog.show();    
	}
	
	/**
	 * Writes the flag to the database and mirrors it on the cached club so both agree.
	 */
	private void updateSubscribed(int status, int club_id){
		clubsDS = new ClubsDataSource(this);
		clubsDS.open();
        clubsDS.updateIsSubscribed(status, club_id);
        clubsDS.close();
        DataCache.selectedClub.isSubscribed = status;
	}
	
	protected void gotoNextPage() {
		Intent intent = new Intent(this, LiveFeedActivity.class);
		startActivity(intent);
	}
	
	private class GetEquipesTask extends AsyncTask<Void, Void, Void> {

		protected void onPreExecute() {

		}

		protected Void doInBackground(Void... x) {
			
			try {
				ServerRequestsHandler sr = ServerRequestsHandler.getInstance();
				// The teams URL is built from the selected club's id and period id.
				String url = "http://api.sportsclub.example/2.0/clubs/" + DataCache.selectedClub.getId() + "/periods/" + DataCache.selectedClub.getPeriodId() + "/teams.xml";
				sr.getEquipesForClub(url);
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
			// Parse errors are only printed; onPostExecute still runs with whatever
			// DataCache.teams holds.
			return null;
		}

	
		protected void onPostExecute(Void x) {
			teams = DataCache.teams;
			ChooseEquipePage.this.linkEquipesList();
		}

	}
	/**
	 * An empty teamsId stands for "not subscribed"; the SAXException path clears it to reach that
	 * state.
	 */
	public class RegisterToPush extends AsyncTask<Void, Void, Void> {
	
		public int clubId;
		public String deviceId;
		public String teamsId;
	
		public RegisterToPush(int clubId, String deviceId, String teamsId) {
			this.clubId = clubId;
			this.deviceId = deviceId;
			this.teamsId = teamsId;
	    }
	
	
	    protected Void doInBackground(Void... x) {
	
			try {
				ServerRequestsHandler sr = ServerRequestsHandler.getInstance();
				sr.registerForPush(teamsId, clubId, deviceId);
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
				// Not registered: the club is stored as unsubscribed.
				teamsId = "";
			}
			return null;
		}
	
	   @Override
	   protected void onPostExecute(Void x) {
		   
		   // Status comes only from teamsId: empty gives 0, anything else 1, so a
		   // ParserConfigurationException leaves the passed ids and stores 1.
		   if (teamsId.equals("")){
			   updateSubscribed(0, DataCache.selectedClub.getId());
		   }else{
			   updateSubscribed(1, DataCache.selectedClub.getId());
		   }
		   
		   // Navigation follows the registration attempt even if the request threw, which stored
		   // the club as unsubscribed.
		   gotoNextPage();
	   }
	}

	}
