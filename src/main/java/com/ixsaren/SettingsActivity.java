/*
 * Lets the user pick which teams of the club in DataCache.selectedClub get push notifications, and
 * saves that choice both locally and on the server. onCreate wires the checkbox and the save
 * button, then GetEquipesTask fetches the club's teams in the background and linkEquipesList shows
 * them, ticking those stored for the club in the local database. Saving replaces the club's stored
 * rows with the ticked teams and passes their ids to RegisterToPush as an XML fragment, or an
 * empty string when the checkbox is off. That task's outcome sets the club's subscribed flag in
 * the database and in DataCache before LiveFeedActivity opens.
 */
package com.ixsaren;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;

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

public class SettingsActivity extends BaseActivity {
	Button saveSettings;
	ListView equipesList;
	EquipesListAdapter equipesListAdapter;
	CheckBox subscribed;
	Context ctx;
	/**
	 * Rebuilt on every save: each ticked team adds a space and an id element, so teams 4 and 9
	 * give " <team><id>4</id></team> <team><id>9</id></team>".
	 */
	public String stringIds="";
	boolean enablePushNews =true;
	boolean enablePushResults =true;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.settings);
		checkData();
		
		// The views are linked before the task starts, because linkEquipesList reads subscribed
		// and the save button once the teams arrive. ctx is set after the listeners are made, but
		// they only read it when clicked.
		linkUI();
		ctx = this;
		getIntent().putExtra("selectedButton", 0);
		new GetEquipesTask().execute();
	}

	private void linkUI() {
		FooteoFontsUtility.initialiseFonts(this);
		saveSettings=(Button)findViewById(R.id.saveSettings);
		subscribed =(CheckBox)findViewById(R.id.subscribed);
		saveSettings.setTypeface(FooteoFontsUtility.FONT_REGULAR);
		saveSettings.setBackgroundColor(getResources().getColor(R.color.blueButton));
		// Uses the private preferences file named after the package.
		SharedPreferencesService.sh = getSharedPreferences(
				getPackageName(), Context.MODE_PRIVATE);
		// Only the value 1 counts as subscribed; any other value leaves the checkbox clear.
		if(DataCache.selectedClub.isSubscribed==1)
			enablePushNews=true;
		else
			enablePushNews=false;
		subscribed.setChecked(enablePushNews);
		subscribed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// By the time onClick runs, the checkbox has already toggled, so isChecked gives
				// the new state.
				if(((CheckBox)v).isChecked()){
					showAlertDialogMessageOk(ctx.getResources().getString(R.string.ativatedpush),ctx.getResources().getString(R.string.close));
					selectAllTeams(true);
				}else{
					showAlertDialogMessageOk(ctx.getResources().getString(R.string.desactivatedpush),ctx.getResources().getString(R.string.close));
					selectAllTeams(false);
				}
			}
		});

		final SettingsActivity activity = this;

		saveSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing to save before the teams have loaded.
				if (equipesListAdapter == null)
					return;

				// The club's rows are deleted before the ticked teams are inserted, so the stored
				// set ends up equal to the current selection.
				EquipesDataSource ed = new EquipesDataSource(activity);
				ed.open();
				ed.deleteEquipe(DataCache.selectedClub.getId());
				stringIds="";
				for(int i=0;i<DataCache.teams.size();i++){
					if(DataCache.teams.get(i).isSelected()){
						stringIds+=" "+"<team><id>"+DataCache.teams.get(i).getId()+"</id></team>";
						ed.createEquipe(DataCache.teams.get(i).getId(), DataCache.selectedClub.getId());
					}
				}
				ed.close();
				
				// With the box ticked but no team selected, stringIds is still empty, and
				// RegisterToPush then stores the club as unsubscribed too.
				if(subscribed.isChecked())
				{
					new RegisterToPush(DataCache.selectedClub.getId(),DataCache.deviceId,stringIds).execute();
				}
				else
				{
					new RegisterToPush(DataCache.selectedClub.getId(),DataCache.deviceId,"").execute();
				}
				
				
			}
		});



	}
	
	/**
	 * Updates the database and then the in-memory club, so goToNextPage reads the same value that
	 * was stored.
	 */
	private void updateSubscribed(int value ,int id){
		ClubsDataSource clubsDS = new ClubsDataSource(this);
		clubsDS.open();
		clubsDS.updateIsSubscribed(value, id);
		clubsDS.close();		
		DataCache.selectedClub.isSubscribed=value;
	}

	/**
	 * Sets the selection flag on every item, passes the push state to the adapter and enables the
	 * save button again. Before the teams have loaded it does nothing: linkEquipesList applies the
	 * checkbox then.
	 */
	protected void selectAllTeams(boolean b) {
		if (equipesListAdapter == null)
			return;
		ArrayList<Equipe> teams =equipesListAdapter.getItems();
		for(int i=0;i<teams.size();i ++)
		{
			teams.get(i).setSelected(b);
		}
		equipesListAdapter.setItems(teams);
		equipesListAdapter.dubscribed = b;
		equipesListAdapter.notifyDataSetChanged();
		enableContinueButton();
	}

	/**
	 * Writes the value that updateSubscribed gave DataCache.selectedClub, which is 0 when no team
	 * was sent, so the database and the in-memory club agree.
	 */
	private void goToNextPage()
	{
		ClubsDataSource clubsDs = new ClubsDataSource(ctx);
		clubsDs.open();
		if(DataCache.selectedClub.isSubscribed==1){
			clubsDs.updateIsSubscribed(1, DataCache.selectedClub.getId());
		}else
		{
			clubsDs.updateIsSubscribed(0, DataCache.selectedClub.getId());
		}
		clubsDs.close();
		Intent intentA = new Intent(this, LiveFeedActivity.class);
		startActivity(intentA);		
	}



	/**
	 * Runs from GetEquipesTask.onPostExecute on the UI thread and swaps the loader for the list.
	 * The adapter is given DataCache.teams itself, so the setSelected calls below change what it
	 * shows.
	 */
	private void linkEquipesList() {
		equipesList=(ListView)findViewById(R.id.equipesList);
		equipesList.setVisibility(View.VISIBLE);
		RelativeLayout loadingLayout = (RelativeLayout) findViewById(R.id.loaderList);
		loadingLayout.setVisibility(View.GONE);
		EquipesDataSource ed = new EquipesDataSource(this);
		ed.open();
		equipesListAdapter = new EquipesListAdapter(this,R.layout.equipes_list_item,DataCache.teams,null,null,this);
		// Team ids saved for this club by earlier saves.
		ArrayList<Integer> list=ed.getEquipesForClub(DataCache.selectedClub.getId());
		ed.close();
		
		int nr =0;
		for(int i=0;i<DataCache.teams.size();i ++)
		{
			// With stored ids [4, 9] and fetched teams 3, 4 and 9, teams 4 and 9 are ticked and nr
			// ends at 2.
			if(list.contains(DataCache.teams.get(i).getId()))
			{
				DataCache.teams.get(i).setSelected(true);
				nr++;
			}
		}
		// A static field on the adapter class, shared by all of its instances.
		EquipesListAdapter.nrEquipes =nr;
		
		equipesList.setAdapter(equipesListAdapter);
		
		// With push off, every team is cleared whatever rows are stored. A tap on the checkbox
		// before the list loaded ticks or clears them all.
		if (!enablePushNews || !subscribed.isChecked()) {
			selectAllTeams(subscribed.isChecked());
		}
		
	}

	/**
	 * Both methods change the save button's enabled state and its colour together.
	 */
	public void enableContinueButton() {
		saveSettings.setEnabled(true);
		saveSettings.setBackgroundColor(getResources().getColor(R.color.blueButton));
	}
	public void disableContinueButton() {
		saveSettings.setEnabled(false);
		saveSettings.setBackgroundColor(getResources().getColor(R.color.unselectedButtons));
	}


	/**
	 * Returns nothing; the fetched teams reach onPostExecute through DataCache.teams. Parser
	 * errors are printed and swallowed, and if teams stay null the list is never linked and the
	 * loader stays visible.
	 */
	private class GetEquipesTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(Void... x) {

			try {
				ServerRequestsHandler sr = ServerRequestsHandler.getInstance();
				// Built from club id and period id, so club 12 in period 3 requests
				// ".../clubs/12/periods/3/teams.xml".
				String url ="http://api.sportsclub.example/2.0/clubs/"+DataCache.selectedClub.getId()+"/periods/"+DataCache.selectedClub.getPeriodId()+"/teams.xml";
				sr.getEquipesForClub(url);

			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void x) {

			if (DataCache.teams != null) {
				linkEquipesList();
			}
		}

	}
	
	public class RegisterToPush extends AsyncTask<Void,Void,Void>{
		/**
		 * The dialog is built from ctx when the task is constructed, so the task can only be
		 * created after onCreate has set ctx.
		 */
		private ProgressDialog dialog = new ProgressDialog(ctx);
		public int clubId;
		public String deviceId;
		public String teamsId;
		
		public RegisterToPush(int clubId,String device, String teams) {
			this.clubId =clubId;
			this.deviceId=device;
			this.teamsId=teams;
		}

	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        
	        this.dialog.setMessage(ctx.getResources().getString(R.string.loading));
	        this.dialog.show();
	    }
	    
		@Override
		protected Void doInBackground(Void... x) {

			try {
				ServerRequestsHandler.getInstance().registerForPush(teamsId,clubId,deviceId);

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
	        if (dialog.isShowing()) {
	            dialog.dismiss();
	        }
			// teamsId is empty when the checkbox was off, when no team was ticked, or after a
			// SAXException.
			if(teamsId.equals(""))
				updateSubscribed(0,clubId);
			else
				updateSubscribed(1,clubId);
			// Navigation happens even when the request failed, which stored the club as
			// unsubscribed.
			goToNextPage();
		}
		
	}

}
