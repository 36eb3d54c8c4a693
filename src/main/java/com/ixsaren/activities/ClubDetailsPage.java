/*
 * Shows a paged news list for the selected club, fetching the next page when the user scrolls to
 * the end and replacing the list on pull-to-refresh. GetNewsTask asks for page currentPage and
 * then compares the id of the response's last item with curentId. A different id means a new page:
 * the first one builds the list through linkNewsList, and later ones are appended to the adapter's
 * items. The same id or an empty response ends paging and shows the end text in the footer. The
 * scroll listener and both tasks share the loadingMoreNews flag. RefreshArticlesTask fetches page
 * 0 and swaps the items when the first id has changed.
 */
package com.ixsaren.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixsaren.R;
import com.ixsaren.activities.adapters.NewsListAdapter;
import com.ixsaren.persistency.News;
import com.ixsaren.utils.DataCache;
import com.ixsaren.utils.ServerRequestsHandler;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.markupartist.android.widget.PullToRefreshListView;

import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class ClubDetailsPage extends BaseActivity {
    NewsListAdapter newsAdapter;
    PullToRefreshListView listView;
    View footerView;
    Context ctx;
    Activity act;
    /**
     * Next page to request. It goes up by one after each accepted page, and a refresh resets it to
     * 2.
     */
    int currentPage=1;
    boolean loadingMoreNews=true;
    /**
     * Id of the last item of the last accepted page. For example, if page 3 ends with the same id
     * as page 2, the response counts as no new page.
     */
    int curentId=0;
    /**
     * Items shown by the list. A refresh points this field at the adapter's new items list so that
     * clicks index the same data that is displayed.
     */
    ArrayList<News> allNews = new ArrayList<News>();
	private PublisherAdView adView;
	private InterstitialAd interstitialAd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.club_details_page);
        // Stored on this activity's own intent before setSlidingMenu and setTitleBar run below.
        getIntent().putExtra("selectedButton", 2);
        EasyTracker.getInstance().setContext(this);
        checkData();
        ctx=this;
        act=this;
        // The id extra is added only when a club is selected.
        if(DataCache.selectedClub!=null)
        	getIntent().putExtra("id", DataCache.selectedClub.getId());
        setSlidingMenu();
        setTitleBar();
        
        setInterstitialAd();
		addAddView();
        
        // The list view is linked only when this first fetch returns, so the scroll and refresh
        // listeners do not exist until then.
        new GetNewsTask().execute();
    }

    /**
     * Adds the given items to allNews and sets up the adapter, footer, refresh, click and scroll
     * listeners. It is normally called once, for the first non-empty page, or with an empty list
     * when the first fetch returned nothing.
     */
    private void linkNewsList(ArrayList<News> news) {
        allNews.addAll(news);
        listView = (PullToRefreshListView) findViewById(R.id.dataList);
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new RefreshArticlesTask().execute();
            }
        });
        newsAdapter = new NewsListAdapter(ctx,allNews,this,null);
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = inflater.inflate(R.layout.footer, null, false) ;
        // The footer is added before setAdapter, which older ListView versions require.
        listView.addFooterView(footerView);
        listView.setAdapter(newsAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long rowId) {
                // Row 0 is the pull header and the last row the footer, which open nothing.
                if(position<1 || position>allNews.size()) return;
                Intent i = new Intent(ClubDetailsPage.this,NewsDetailsActivity.class);
                // The chosen item is passed through static fields. Position 1, the first row below
                // the pull header, maps to allNews index 0.
                NewsDetailsActivity.index=position-1;
                NewsDetailsActivity.news=allNews.get(position-1);
                i.putExtra("url_news",allNews.get(position-1).getApiUrl());
                // The static fields are set even when offline, but the details page opens only
                // when a connection is available.
                if(!isOnline()) {
                    showAlertDialogMessageInternet();
                } else {
                    startActivity(i);
                }

            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                // The sum equals totalItemCount once the last row, which is the footer, is on
                // screen. For example, 4 + 7 = 11 rows in total.
                int lastInScreen = firstVisibleItem + visibleItemCount;
                // loadingMoreNews is cleared when a fetch starts and set again only when a new
                // page arrives or a refresh ends. This stops repeated scroll callbacks from
                // starting duplicate fetches.
                if((lastInScreen == totalItemCount) && loadingMoreNews){
                    new GetNewsTask().execute();
                }
            }
        });
        setSlidingMenu();
        setTitleBar();
    }

    private class GetNewsTask extends AsyncTask<String, Void, ArrayList<News>> {
        @Override
        protected void onPreExecute() {
            // Cleared on the UI thread as the task starts, so scrolling during the fetch does not
            // start another one.
            loadingMoreNews=false;
        }
        @Override
        protected ArrayList<News> doInBackground(String... x) {
            // Starts empty so that a parser exception yields an empty result, which onPostExecute
            // treats as the end of the list.
            ArrayList<News> news = new ArrayList<News>();
            try {
                ServerRequestsHandler sr = ServerRequestsHandler.getInstance();
                news = sr.getNewsForClub(currentPage);
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            }
            return news;
        }
        @Override
        protected void onPostExecute(ArrayList<News> news) {
            // -1 marks an empty response.
            int id=-1;
            if(news.size()>0) {
                id = news.get(news.size()-1).getId();
            }
            // A page is accepted only when it has items and its last id differs from the previous
            // page's last id.
            if(id!= curentId && id != -1) {
                loadingMoreNews=true;
                curentId=id;
                currentPage++;
                // currentPage is already incremented here. The first page makes it 2 and links the
                // list, and later pages make it 3 or more and are appended.
                if(currentPage>2 && newsAdapter!=null) {
                    // Later pages go into the adapter's static items list, and the adapter is then
                    // notified.
                    NewsListAdapter.items.addAll(news);
                    newsAdapter.notifyDataSetChanged();
                } else {
                    linkNewsList(news);
                }
            } else {
                // Paging stops here until a refresh sets the flag again.
                loadingMoreNews=false;
                // Nothing on the first page: the list is set up for the end text.
                if(footerView==null) linkNewsList(news);
                TextView tv = (TextView)footerView.findViewById(R.id.loadingTv);
                tv.setText(ctx.getResources().getString(R.string.endFooter));
                ProgressBar p = (ProgressBar)footerView.findViewById(R.id.loader);
                p.setVisibility(View.GONE);
            }
        }
    }

    private class RefreshArticlesTask extends AsyncTask<String, Void, ArrayList<News>> {
        @Override
        protected ArrayList<News> doInBackground(String... x) {
            ArrayList<News> news = new ArrayList<News>();
            try {
                // Cleared on the background thread, so scroll callbacks start no page fetch while
                // the refresh runs.
                loadingMoreNews=false;
                ServerRequestsHandler sr = ServerRequestsHandler.getInstance();
                // A refresh asks for page 0, not currentPage.
                news = sr.getNewsForClub(0);
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            }
            return news;
        }
        @Override
        protected void onPostExecute(ArrayList<News> news) {
            // Items are replaced only when the response is not empty and its first id differs from
            // the first shown id. An empty refresh keeps the current list.
            if(NewsListAdapter.items!=null && !news.isEmpty() && (NewsListAdapter.items.get(0).getId() != news.get(0).getId())) {
                 // A new static list replaces the old items, and allNews is pointed at it so click
                 // positions match what is displayed.
                 NewsListAdapter.items = new ArrayList<News>();
                 NewsListAdapter.items.addAll(news);
                 allNews = NewsListAdapter.items;
                 newsAdapter.notifyDataSetChanged();
                 // After the swap, paging restarts as if only the first page had loaded, so the
                 // next scroll fetch asks for page 2.
                 curentId = news.get(news.size()-1).getId();
                 currentPage = 2;
            }
            // Set even when nothing changed, so any refresh re-enables paging after the end text
            // has shown.
            loadingMoreNews=true;
            // Hides the pull-to-refresh header.
            listView.onRefreshComplete();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);
        EasyTracker.getTracker().sendView("Articles Page");
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }
}
