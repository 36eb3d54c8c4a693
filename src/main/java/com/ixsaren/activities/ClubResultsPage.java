/*
 * Searches clubs by keyword or by coordinates, pages through the results as the user scrolls, and
 * lets the user pick a club. The search inputs arrive through public static fields.
 * SearchClubsTask builds the request URL with the page number, and onPostExecute accepts a page
 * only when its last id differs from currentId. That first page builds the list through linkList,
 * and later pages are appended to the adapter's items. A picked club goes into DataCache, and a
 * ClubsDataSource is opened. If the club is already saved, an alert offers the live feed.
 * Otherwise AddClubTask saves the club's logo and opens ChooseEquipePage.
 */
package com.ixsaren.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixsaren.ChooseEquipePage;
import com.ixsaren.R;
import com.ixsaren.activities.adapters.ClubsResultAdapter;
import com.ixsaren.dbbridge.ClubsDataSource;
import com.ixsaren.persistency.Club;
import com.ixsaren.utils.DataCache;
import com.ixsaren.utils.ServerRequestsHandler;
import com.ixsaren.utils.Utils;
import com.google.analytics.tracking.android.EasyTracker;

import java.text.Normalizer;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class ClubResultsPage extends BaseActivity {

    ListView clubsList;
    /**
     * "normal_search" builds a keyword search from lieu and name. Any other value searches near
     * latitude and longitude. The mode is read only when isSuggestion is false.
     */
    public static String mode;
    public static String name;
    public static String lieu;
    public static double latitude;
    public static double longitude;
    /**
     * When true, the task loads club details from url instead of searching, and the list result
     * stays null.
     */
    public static boolean isSuggestion;
    public static String url;
    public static long id;
    /**
     * When true and DataCache.clubs is set, onCreate shows the cached clubs without sending a
     * request.
     */
    public static boolean alreadysearched=false;
    int currentPage=1;
    boolean loadingMoreClubs=true;
    /**
     * Id of the last club of the last accepted page, compared with the int id in onPostExecute.
     */
    long currentId=0;
    View footerView;
    Context ctx;
    ClubsResultAdapter clubsAdapter;
    ArrayList<Club> allClubs= new ArrayList<Club>();
    /**
     * The club that was selected when this page opened. Its selection flag is cleared when another
     * club is chosen.
     */
    private Club oldClub;
    private ClubsDataSource clubsDS;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.club_results_screen);
        getA4S().trackEvent(1000L, "test");
        ctx=this;
        oldClub=DataCache.selectedClub;
        clubsAdapter = new ClubsResultAdapter(allClubs,this,this);
        if(alreadysearched && DataCache.clubs!=null) {
            // The cached list counts as the first page, so the next scroll fetch asks for page 2.
            currentPage++;
            linkList(DataCache.clubs);
        } else {
            // Seeded with the last cached id, if any, so a response ending with that same club
            // counts as no new page.
            if(DataCache.clubs!=null && DataCache.clubs.size()>0)
                currentId=DataCache.clubs.get(DataCache.clubs.size()-1).getId();
            new SearchClubsTask().execute();
        }
        EasyTracker.getInstance().setContext(this);

    }

    /**
     * Makes the title bar's back button visible and closes this page when it is tapped. It looks
     * the button up in the current layout, so it must run after each setContentView.
     */
    private void linkBackButton() {
        View titleBar = findViewById(R.id.titlebarView);
        Button back = (Button) titleBar.findViewById(R.id.backButton);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void linkList(ArrayList<Club> clubs) {
        allClubs.addAll(clubs);
        clubsList = (ListView) findViewById(R.id.clubsList);
        // A new adapter is built on every call, replacing the one created in onCreate.
        clubsAdapter = new ClubsResultAdapter(allClubs,this,this);
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = inflater.inflate(R.layout.footer, null, false) ;
        // The footer is added before setAdapter, which older ListView versions require.
        clubsList.addFooterView(footerView);
        clubsList.setAdapter(clubsAdapter);
        clubsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long rowId) {
                // This list has no header row, so position indexes allClubs directly; the footer
                // row comes after them.
                if(position>=allClubs.size()) return;
                // The pick is stored in DataCache, where AddClubTask and the alert's OK handler
                // read selectedClub.
                DataCache.clubApiUrl=allClubs.get(position).getUrlApi();
                DataCache.selectedClub=allClubs.get(position);
                linkBackButton();
                // A data source is opened on each pick. It is closed either in
                // AddClubTask.onPostExecute or in the alert's OK handler.
                clubsDS = new ClubsDataSource(ctx);
                clubsDS.open();
                if(clubsDS.hasClub(DataCache.selectedClub.getId()))
                {
                	showAlert(getResources().getString(R.string.clubalreadyinthelist));
                }
                else 
                	new AddClubTask().execute();
            }
        });
        clubsList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                int lastInScreen = firstVisibleItem + visibleItemCount;
                // Same end-of-list trigger as the news list: the footer row is on screen and no
                // fetch is running.
                if((lastInScreen == totalItemCount) && loadingMoreClubs){
                    new SearchClubsTask().execute();
                }
            }
        });
    }

    public class SearchClubsTask extends AsyncTask<String, Void, ArrayList<Club>> {
        @Override
        protected ArrayList<Club> doInBackground(String... params) {
            ArrayList<Club> list=null;
            try {
                // The cache is cleared for every request, so a reopened page with alreadysearched
                // set fetches again unless the cache is refilled.
                loadingMoreClubs=false;
                DataCache.clubs=null;
                ServerRequestsHandler sr = ServerRequestsHandler.getInstance();
                if(isSuggestion) {
                DataCache.clubApiUrl=url;
                // Only the details call is made here, and no list is built, so the result stays
                // null.
                sr.getClubDetails();
                } else {
                    String urlString="http://api.clubsite.example/2.0/clubs/search.xml?keyword=";
                    if(mode.equals("normal_search")) {
                        if(lieu!=null && lieu.length()>0) {
                            // lieu and name are appended with no separator. For example, lieu
                            // "Paris" with an empty name gives keyword=Paris.
                            urlString+=lieu;
                        }
                        if(name!=null && name.length()>0) {
                            urlString+=name;
                        }
                    }else {
                        urlString="http://api.clubsite.example/2.0/clubs/search_near_by.xml?latitude="+latitude+"&longitude="+longitude;
                    }
                    // As for the first page: the trailing space trimmed, then the accents dropped.
                    urlString=Normalizer.normalize(urlString.replaceAll(" $", ""), Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
                    // The page number is appended after normalization.
                    urlString+="&page="+currentPage;
                    list = sr.getClubsSearched(urlString);
                }
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            }
            return list;
        }
        @Override
        protected void onPostExecute(ArrayList<Club> clubs) {
            int id=-1;
            // A suggestion or a failed request gives null.
            if(clubs!=null && clubs.size()>0) {
                id=clubs.get(clubs.size()-1).getId();
            }
            if(id!= currentId && id != -1) {
                loadingMoreClubs=true;
                currentId=id;
                currentPage++;
                // The first accepted page makes currentPage 2 and links the list. Later pages make
                // it 3 or more and are appended to the adapter's static items.
                if(currentPage>2) {
                    ClubsResultAdapter.items.addAll(clubs);
                    clubsAdapter.notifyDataSetChanged();
                } else {
                    linkList(clubs);
                }
            } else {
                // Paging stops. A suggestion always ends here, because its result is null.
                loadingMoreClubs=false;
                // Nothing on the first page: the list is set up for the end text.
                if(footerView==null) linkList(new ArrayList<Club>());
                TextView tv = (TextView)footerView.findViewById(R.id.loadingTv);
                tv.setText(ctx.getResources().getString(R.string.enfclubsfooter));
                ProgressBar p = (ProgressBar)footerView.findViewById(R.id.loader);
                p.setVisibility(View.GONE);
            }
            // For a suggestion, the cache is rebuilt to hold just the selected club.
            if(isSuggestion)
            {
            	DataCache.clubs=new ArrayList<Club>();
            	DataCache.selectedClub.setId(id);
            	DataCache.clubs.add(DataCache.selectedClub);
            }
        }
    }
    public class AddClubTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // The logo is fetched and saved off the UI thread, and the resulting path is kept on
            // the selected club.
            DataCache.selectedClub.setSdCardPath(Utils.saveLogoToSdCard(DataCache.selectedClub.getLogoUrl()));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The layout is set again before linkBackButton, which then finds the back button in
            // the new view tree. The list is linked in it again, with paging on, so the clubs are
            // there when the user comes back and the footer tells again whether more follow.
            setContentView(R.layout.club_results_screen);
            loadingMoreClubs=true;
            linkList(new ArrayList<Club>());
            if(!isOnline()) {
                showAlertDialogMessageInternet();
            } else {
                // The old club's selection flag is cleared before the team choice page opens.
                if(oldClub!=null) clubsDS.updateIsSelected(0, oldClub.getId());
                startActivity(new Intent(ClubResultsPage.this,ChooseEquipePage.class));
            }
            // Closes the data source opened in the item click handler.
            clubsDS.close();
            linkBackButton();
        }
    }
    
    @Override
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);
        EasyTracker.getTracker().sendView("Results Page");
    }
    
    /**
     * Shows a message with an OK button. OK moves the selection flag from the old club to the
     * chosen one, closes the data source and opens LiveFeedActivity.
     */
    protected void showAlert(String err)
    {
    	AlertDialog alertDialog = new AlertDialog.Builder(this).create();
    	alertDialog.setMessage(err);
    	alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    			if(oldClub!=null) clubsDS.updateIsSelected(0, oldClub.getId());
    			clubsDS.updateIsSelected(1, DataCache.selectedClub.getId());
    			clubsDS.close();
            	Intent i = new Intent(ClubResultsPage.this,LiveFeedActivity.class);
        	    startActivity(i);
    			}
    		});
    	alertDialog.show();
    } 

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

}
