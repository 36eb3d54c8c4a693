/*
 * Lets the user pick a club by typed keyword, by device location, or from live suggestions fetched
 * while typing. Each text change runs GetSuggestions, which replaces the dropdown adapter and
 * installs a click handler. Picking a suggestion stores url, chosenClub and id, then either warns
 * that the club is already stored or chains AddClubTask into SavePhotos, which ends on
 * ChooseEquipePage. The two search buttons write their parameters into static fields of
 * ClubResultsPage and run SearchClubsTask, which fills DataCache.clubs before ClubResultsPage
 * opens. The flag isSuggestion, the url field and the static mode are shared by these handlers and
 * tasks, so their order of updates decides which request runs.
 */
package com.ixsaren.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import com.ixsaren.ChooseEquipePage;
import com.ixsaren.R;
import com.ixsaren.activities.adapters.SuggestionAdapter;
import com.ixsaren.dbbridge.ClubsDataSource;
import com.ixsaren.persistency.Club;
import com.ixsaren.persistency.Suggestion;
import com.ixsaren.utils.DataCache;
import com.ixsaren.utils.FooteoFontsUtility;
import com.ixsaren.utils.ServerRequestsHandler;
import com.ixsaren.utils.Utils;
import com.google.analytics.tracking.android.EasyTracker;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

@SuppressLint("ResourceAsColor")
public class ChooseClubActivity extends BaseActivity {
	
	/**
	 * Set in onCreate; both tasks build their ProgressDialog from it, so they must not be
	 * constructed before onCreate runs.
	 */
	Context ctx;
	public AutoCompleteTextView clubET;
	Button search;
	Button searchClubsNear;
	String name;
	/**
	 * Never assigned in the shown code, but both validation and URL building treat it as an
	 * optional keyword prefix.
	 */
	String lieu;
	/**
	 * Filled only by setLocation when a last known network fix exists; the near-by search reads
	 * both values.
	 */
	double latitude;
	double longitude;
	public String url;
	/**
	 * Name of the last picked suggestion; the search click compares it with the current text to
	 * decide whether the pick still applies.
	 */
	public String chosenClub;
	/**
	 * Static and shared with SearchClubsTask: "normal_search" builds a keyword URL, any other
	 * value builds the near-by URL.
	 */
	public static String mode;
	public ArrayAdapter<String> suggestionsAdapter;
	public boolean isSuggestion = false;
	private ClubsDataSource clubsDS;
	/**
	 * The club selected when the screen opened; SavePhotos marks it unselected in the local store
	 * once a new club is saved.
	 */
	private Club oldClub;
	String urlString;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		
		 super.onCreate(savedInstanceState);
		 
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 isSuggestion = false;
		 
	 	 setContentView(R.layout.choose_club_screen);
	 	 
	 	 this.ctx = this;
	 	 
	 	 // Captured before any task can replace DataCache.selectedClub.
	 	 oldClub = DataCache.selectedClub;
	 	 
	 	 linkUI();
	 	 
	 	 // The tracker needs this context before onStart calls activityStart.
	 	 EasyTracker.getInstance().setContext(this);

	}
	
	private void linkUI(){
		
		FooteoFontsUtility.initialiseFonts(this);
		
		clubET = (AutoCompleteTextView) findViewById(R.id.clubET) ;
		
		search= (Button) findViewById(R.id.searchClub) ;
		searchClubsNear = (Button) findViewById(R.id.searchNearClubs);
		
		search.setTypeface(FooteoFontsUtility.FONT_REGULAR);
		search.setBackgroundColor(Color.parseColor("#0470C8"));
		
		TextView chooseClubTV = (TextView) findViewById(R.id.chooseClubTv);
		chooseClubTV.setTypeface(FooteoFontsUtility.FONT_REGULAR);
			
		search.setOnClickListener( new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					
					if(editBoxDataIsValid()) {
						
						ClubResultsPage.lieu = lieu;
						ClubResultsPage.name =  name;
						ClubResultsPage.mode="normal_search";
						mode="normal_search";
						// The suggestion is forwarded only if the text still equals the picked
						// name; typing "Lyon" after picking "Lyon FC" fails the equals test, so
						// the results page gets isSuggestion false.
						if(url != null && isSuggestion && chosenClub != null &&chosenClub.equals(name)){
							ClubResultsPage.isSuggestion=isSuggestion;
							ClubResultsPage.url=url;
							ClubResultsPage.id=id;
							
						}
						else{
							ClubResultsPage.isSuggestion=false;
						}
								
						if(!isOnline()) showAlertDialogMessageInternet();
						else  new SearchClubsTask().execute();
					}
				}
		        	
		     });
			
		int color = Color.parseColor("#84BE6D");
		
		searchClubsNear.setTypeface(FooteoFontsUtility.FONT_REGULAR);
		searchClubsNear.setBackgroundColor(color);
		
		searchClubsNear.setOnClickListener( new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// Nothing happens on false; setLocation has already shown a dialog or opened the
				// settings screen.
				if(setLocation()){
					
					isSuggestion=false;
					ClubResultsPage.latitude = latitude;
					ClubResultsPage.longitude = longitude;
					ClubResultsPage.isSuggestion=false;
					ClubResultsPage.mode="near_by";
					mode="near_by";
					if(!isOnline()) showAlertDialogMessageInternet();
					else new SearchClubsTask().execute();
					
				}
			}
	        	
	     });
		
		clubET.setTypeface(FooteoFontsUtility.FONT_REGULAR);
		
		clubET.setAdapter(new SuggestionAdapter(this, clubET.getText().toString()));
		

		suggestionsAdapter = new ArrayAdapter<String>(ctx,
							            R.layout.autocomplete_item,
							            R.id.item, new ArrayList<String>());

		clubET.setAdapter(suggestionsAdapter);
		
		clubET.addTextChangedListener(new TextWatcher() {

		     @Override
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
		    	 
		    	 // The raw text is appended with no URL encoding, and a request starts on every
		    	 // change, so typing "abc" launches three tasks.
		    	 String urlSuggestioms =  "http://api.clubs-service.example/2.0/clubs/suggestions.xml?keyword=" + s.toString() ;
		    	 
		    	 new GetSuggestions(urlSuggestioms, "club", clubET).execute();
		    	
		      }

		      @Override
		      public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

		      @Override
		      public void afterTextChanged(Editable s) { }
		      
		    });
		
		setActionForEditText(clubET);
	}

	/* the "done" action of the keyboard triggers the search */
	private void setActionForEditText(AutoCompleteTextView editText) {
		
		editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		editText.setOnEditorActionListener( new TextView.OnEditorActionListener() {
		    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		        // The listener returns true for every action id, so all editor actions are
		        // consumed, while only DONE starts a search.
		        if (actionId == EditorInfo.IME_ACTION_DONE) {
		            search.performClick();
		        }
				return true;
		    } });
	}
	
	/**
	 * Reads name from the field but never changes lieu. With lieu empty, "" gives the empty-search
	 * alert and "ab" gives the minimum-length alert. With lieu set and name empty, the second test
	 * still rejects, since 0 is less than 3.
	 */
	private boolean editBoxDataIsValid() {
		
		name = clubET.getText().toString();
		
		if( (name == null || name.equals("")) 
			&& (lieu == null || lieu.equals("")) ){
			
			showAlertDialogMessageOk(getResources().getString(R.string.MESSAGE_ALERT_EMPTY_RECHERCHER), 
					getResources().getString(R.string.close));
			return false;
		}
		else if(name.length()<3){
			
			showAlertDialogMessageOk(getResources().getString(R.string.minchars), 
					getResources().getString(R.string.close));
			
			return false;
		}
		
		
		return true;
	}
	
	/**
	 * Returns true only when the network provider has a last known fix. The disabled-provider
	 * dialog does not block, so with the provider off and no cached fix, the dialog appears and
	 * false is returned. Any exception opens the location settings instead.
	 */
	protected boolean setLocation() {
			
		try {
	        
	        // Get the location manager
	        LocationManager locmanager = (LocationManager) getSystemService(LOCATION_SERVICE);
	        
	        // Check that the network location provider is enabled
	        if (!locmanager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
	  
	            createGpsDisabledAlert();
	        }
	        
	        locmanager = (LocationManager) getSystemService(LOCATION_SERVICE);
	        
	        if (!locmanager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
	            createGpsDisabledAlert();
	            
	            locmanager = (LocationManager) getSystemService(LOCATION_SERVICE);
	        }
	        
	        // Get the last known location from the network provider
	        Location location = locmanager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	        if (location != null) {
	            latitude = location.getLatitude();
	            longitude = location.getLongitude();
	            
	            return true;
	        }
	    } catch (Exception e) {
	        
	        showGpsOptions();
	    }
		
		return false;
	}
	
	protected void createGpsDisabledAlert() {
	    // Cannot be dismissed by back; "Oui" opens the system location settings, while "Non" just
	    // closes it.
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setMessage("Voulez-vous activer la g\u00e9olocalisation ?")
	            .setCancelable(false)
	            .setPositiveButton("Oui",
	                    new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int id) {
	                             showGpsOptions();
	                        }
	                    });
	    builder.setNegativeButton("Non",
	            new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int id) {
	                    dialog.cancel();
	                }
	            });
	    AlertDialog alert = builder.create();
	    alert.show();
	}
	
	private void showGpsOptions() {
		
		Intent gpsOptionsIntent = new Intent( 
	            android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS); 
	    startActivity(gpsOptionsIntent); 
	}
	
	@Override
	 public void onStart() {
	    super.onStart();
	    // Paired with activityStop in onStop so the analytics session matches the visible lifetime
	    // of the screen.
	    EasyTracker.getInstance().activityStart(this);
	    EasyTracker.getTracker().sendView("Choose Club Page");
	 }

	 @Override
	 public void onStop() {
	    super.onStop();
	    EasyTracker.getInstance().activityStop(this);
	 }
	 
	 protected void showAlert(String message){
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		 
			// Setting Dialog Message
			alertDialog.setMessage(message);
		 
			// Non-cancelable, so the Ok button, whose empty listener still lets the dialog close,
			// is the only way out.
			alertDialog.setCancelable(false);
			// Setting OK Button
			
			alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					

				}
			});
		 
			// Showing Alert Message
			alertDialog.show();
	}
	 public class SearchClubsTask extends AsyncTask<Void, Void, Void> {

		 /**
		  * Built when the task object is created, using the activity context, because the dialog
		  * needs a window token from a visible activity.
		  */
		 private ProgressDialog dialog  = new ProgressDialog(ChooseClubActivity.this.ctx);
		 
		 @Override
	        protected void onPreExecute() {
	            super.onPreExecute();
	            dialog.setMessage(ctx.getResources().getString(R.string.searching));
	            dialog.show();
	            
			 	}
			
			@Override
			protected Void doInBackground(Void... arg0) {
				
				try {
	                
					// Cleared first so a failed or empty request leaves null, which
					// showAlertOrGoToNextPage reports as no clubs.
					DataCache.clubs = null;
	                
	                ServerRequestsHandler sr = ServerRequestsHandler.getInstance();
	                // After a suggestion pick, the stored detail URL is fetched instead of running
	                // a keyword search, and onPostExecute then skips navigation.
	                if(isSuggestion){
		                DataCache.clubApiUrl = url;
		                sr.getClubDetails();
	                }
	                else{
	                		
		            	urlString = "http://api.clubs-service.example/2.0/clubs/search.xml?keyword=";
		            	if( mode.equals("normal_search")){
		                	
		                    // keywords
		            		if(lieu != null && lieu.length() > 0) {
		            			// lieu and name are appended with no separator, so lieu "Lyon" and
		            			// name "FC" give the keyword "LyonFC".
		            			urlString += lieu; 
		            		}
		            		
		            		if(name != null && name.length() > 0) urlString = urlString + name;
		            		
		            	}
		            	else{
		            		urlString = "http://api.clubs-service.example/2.0/clubs/search_near_by.xml?latitude=" + latitude + "&longitude=" + longitude;
		            	}
		            	
		            	// Drops only one trailing space, so "abc  " becomes "abc ".
		            	if(urlString.length() > 0 && urlString.charAt(urlString.length()-1) == ' ') urlString = urlString.substring(0, urlString.length()-1);
		            	String nfdNormalizedString = Normalizer.normalize(urlString, Normalizer.Form.NFD); 
		            	Pattern pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
		            	
		            	// NFD splits accented letters into base letter plus combining mark, and
		            	// the pattern removes the marks, so "Étoile" becomes "Etoile" in the
		            	// request.
		            	urlString = pattern.matcher(nfdNormalizedString).replaceAll("");
		                
		            	sr.getClubsSearched(urlString);
	            	}
	                
	            } catch (ParserConfigurationException e) {
	
	                e.printStackTrace();
	            } catch (SAXException e) {
	                e.printStackTrace();
	            }
	            
	            // Parser errors are only printed; the result is seen through DataCache.clubs
	            // staying null.
	            return null;
			}
			
			protected void onPostExecute(Void result) { 
				if (dialog.isShowing()) {
	                dialog.dismiss();
				}
	            
	            if(!isSuggestion) showAlertOrGoToNextPage();
				}
	 }
	 
	 /**
	  * The alert text is the NO_CLUBS string followed directly by the searched name. On success,
	  * alreadysearched is set before ClubResultsPage starts, so that page reads the cached
	  * results.
	  */
	 private void showAlertOrGoToNextPage(){
		 
		 if((!isSuggestion && DataCache.clubs == null) || DataCache.clubs.size() == 0){
			 
			 String messageAlert = getResources().getString(R.string.NO_CLUBS);
			 messageAlert += name;
	    		 
			 showAlertDialogMessageOk(messageAlert, 
						getResources().getString(R.string.close));
		 }
		 else{
			 
			 if (!isSuggestion){
				 ClubResultsPage.alreadysearched = true;
				 startActivity(new Intent(this, ClubResultsPage.class));
			 }
		 }
	 }
	 	 
	 /**
	  * One instance per text change; elementName is passed to the parser to pick which XML
	  * elements become suggestions.
	  */
	 private class GetSuggestions extends AsyncTask<Void, Void, Void> {
			
			private String urlSuggestions;
			private String elementName;
			public ArrayList<Suggestion> suggestions;
			
			public GetSuggestions(String url, String elemntName, AutoCompleteTextView autoComplete) {

				this.urlSuggestions = url;
				this.elementName = elemntName;
				this.suggestions = new ArrayList<Suggestion>();		
			}
			
			@Override
			protected void onPreExecute() {
				
				// Every keystroke starts this task, which clears the picked suggestion, so editing
				// the text after a pick turns the next search back into a keyword search. This runs
				// on the UI thread, before the click handler of a pick sets them again.
				isSuggestion = false;		
				url = null;
			}
			
			@Override
			protected Void doInBackground(Void... x) {
					
				try {
					ServerRequestsHandler sr = ServerRequestsHandler.getInstance();
					
					suggestions = sr.getSuggestions(urlSuggestions, elementName);
					
					
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				} catch (SAXException e) {
					e.printStackTrace();
				}
				
				return null;
			}
			
			protected void onPostExecute(Void x) {
				
				// If the request failed, the list is still the empty one from the constructor, so
				// an empty dropdown is shown.
				if(suggestions != null) {
				
					ArrayList<String> strings = new ArrayList<String>();
					for(int i = 0; i < suggestions.size(); i++) {
						strings.add(suggestions.get(i).getName());
					}
					
					final ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx,
										            R.layout.autocomplete_item,
										            R.id.item, strings);

					// Each finished task replaces the adapter and item listener, so whichever task
					// finishes last decides both the dropdown and the suggestion list that a click
					// is matched against.
					clubET.setAdapter(adapter);
					
					clubET.showDropDown();
					clubET.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					    @Override
					    public void onItemClick(AdapterView<?> parent, View view,
					            int position, long rowId) {
					    	
					    	isSuggestion = true;
					    	Suggestion s = new Suggestion();
							// this is the clicked item
							String clickedItem = adapter.getItem(position);
							
							// get the corresponding suggestion
							for(int i = 0; i < suggestions.size(); i++) { 
								// No break, so with duplicate names the last match wins; with no
								// match, s stays a fresh Suggestion.
								if(suggestions.get(i).getName().equals(clickedItem)) {
									s = suggestions.get(i);
								}
							}
							
							url = s.getUrl();
							id = s.getId();
							chosenClub = s.getName();
							ClubResultsPage.isSuggestion=true;
													
							// Set here because AddClubTask calls getClubDetails without arguments
							// and relies on this cached URL.
							DataCache.clubApiUrl = url;
							
							// Opened and closed within this click, so no data source stays open
							// between picks.
							clubsDS = new ClubsDataSource(ctx);
						  	clubsDS.open();
						  	
						  	if(clubsDS.hasClub(id)) showAlert(ctx.getResources().getString(R.string.clubalreadyinthelist));
						  	else 
						  		new AddClubTask().execute();
						  	clubsDS.close();
						  	
						  	ClubResultsPage.url=url;
							ClubResultsPage.id=id;

					    }
					});
					
				}
				
			}
		}
	 
	 public class AddClubTask extends AsyncTask<Void, Void, Void> {

		 	/**
		 	 * failed is set only on SAXException; a ParserConfigurationException leaves it false,
		 	 * so SavePhotos still runs.
		 	 */
		 	private ProgressDialog dialog  = new ProgressDialog(ctx);
		 	private boolean failed;
			
			@Override
	        protected void onPreExecute() {
	            super.onPreExecute();
	            dialog.setMessage(ctx.getResources().getString(R.string.searching));
	            dialog.show();
	            
		 	}
			
			@Override
			protected Void doInBackground(Void... arg0) {
				 
				try {
					
	                ServerRequestsHandler sr = ServerRequestsHandler.getInstance();
	                sr.getClubDetails();
	              
	               
	            } catch (ParserConfigurationException e) {
	
	                e.printStackTrace();
	            } catch (SAXException e) {
	                e.printStackTrace();
	                failed = true;
	            }
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (dialog.isShowing()) {
	                dialog.dismiss();
				}
				
				// Chained so the logo is saved only after the club details request has returned;
				// without the details DataCache.selectedClub is still the previous club.
				if (failed) showAlertDialogMessageInternet();
				else new SavePhotos().execute();
			}
			
	 }
	 
	 public class SavePhotos extends AsyncTask<Void, Void, Void> {

		 	
			@Override
			protected Void doInBackground(Void... arg0) {
			    try {
	                
	                ServerRequestsHandler.getInstance(); 
	                
	                
	                // With no selected club or no logo URL, nothing is saved and the stored path
	                // stays unchanged.
	                if(DataCache.selectedClub != null && DataCache.selectedClub.getLogoUrl()!=null){
	                	String path = Utils.saveLogoToSdCard(DataCache.selectedClub.getLogoUrl());
	                	DataCache.selectedClub.setSdCardPath(path);
	                }
	               
	            } catch (ParserConfigurationException e) {
	
	                e.printStackTrace();
	            } catch (SAXException e) {
	                e.printStackTrace();
	            }
			
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (DataCache.selectedClub != null) {
                	
                	clubsDS = new ClubsDataSource(ctx);
                	clubsDS.open();
                	
                	// Clears the selected flag of the club from onCreate, so the earlier choice is
                	// no longer marked selected in the local store.
                	if(oldClub!=null) clubsDS.updateIsSelected(0, oldClub.getId());
                	clubsDS.close();
                	
                	// Overwrites the club's id with the one from the picked suggestion before
                	// moving on.
                	DataCache.selectedClub.setId(id);          
	                
                	// Checked again here because the chained requests can take long enough for
                	// connectivity to change.
                	if(!isOnline()) {
                		showAlertDialogMessageInternet();
                	}
                	else {
                		startActivity(new Intent(ChooseClubActivity.this, ChooseEquipePage.class));
                	}
                }

			}
	 	}
	 
	 @Override
		protected void onRestart(){
			 super.onRestart();
			 // Returning to this screen always starts in keyword mode; onResume repeats this for
			 // launches that skip onRestart.
			 isSuggestion = false;
		 }
		
		@Override
		protected void onResume(){
			 super.onResume();
			 isSuggestion = false;
		 }
	
}
