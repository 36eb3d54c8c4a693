/*
 * Shows one news article fetched from the URL passed as url_news. onCreate keeps a loader layout
 * up and runs GetNewsDetails, which replaces the static news and on success calls linkUI to build
 * the article view, with the body rendered in a WebView after its image tags are stripped.
 * myWebClient drives the progress bar over the WebView and stops links in the article from
 * loading, and Back releases the WebView.
 */
package com.ixsaren.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixsaren.R;
import com.ixsaren.activities.adapters.AnimateFirstDisplayListener;
import com.ixsaren.persistency.Author;
import com.ixsaren.persistency.News;
import com.ixsaren.utils.FooteoFontsUtility;
import com.ixsaren.utils.ServerRequestsHandler;
import com.google.analytics.tracking.android.EasyTracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class NewsDetailsActivity extends BaseActivity {

	/**
	 * Static so the feed screen can hand over an item; the fetch below overwrites it, and linkUI
	 * reads only this field.
	 */
	public static News news;
	public static int index;
	DisplayImageOptions options;
	public ProgressDialog progressDialog;
	ViewPager pager;
	WebView webview;
	ProgressBar progressBar;
	String newsUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().requestFeature(Window.FEATURE_PROGRESS);

		setContentView(R.layout.loader_for_details_pages);

		checkData();
		setShareTitleBar("","");

		EasyTracker.getInstance().setContext(this);
		Bundle b = getIntent().getExtras();
		if (b != null) {
			newsUrl = b.getString("url_news");
			if(newsUrl!=null){
				// The fetch starts without an online check; any result that leaves news null ends
				// in the internet alert.
				new GetNewsDetails().execute();
			}else if (!isOnline()) {
				showAlertDialogMessageInternet();
			}
			else{
				Intent i = new Intent(NewsDetailsActivity.this, LiveFeedActivity.class);
				startActivity(i);
			}		
		}
		setInterstitialAd();
	}

	/*
	 * Link the data with the components
	 */
	private void linkUI() {

		setContentView(R.layout.articledetailspage);
		FooteoFontsUtility.initialiseFonts(this);

		ImageView im = (ImageView) findViewById(R.id.articleImage);
		TextView title = (TextView) findViewById(R.id.articleTitle);
		TextView summary = (TextView) findViewById(R.id.articleSummary);
		setShareTitleBar(news.getTitle(), news.getShareUrl());

		if (summary != null) {
			summary.setText(news.getSummary());
		}

		if (news.getPhotoLink() != null) {

			// A missing, failed or pending image shows the no_logo drawable, and the image is
			// cached neither in memory nor on disc.
			options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.no_logo)
			.showImageForEmptyUri(R.drawable.no_logo)
			.showImageOnFail(R.drawable.no_logo)
			.cacheInMemory(false).cacheOnDisc(false).build();
			imageLoader.displayImage(news.getPhotoLink(), im, options,
					animateFirstListener);
		}

		title.setText(news.getTitle() + "  ");


		// Removes every opening or closing img tag with its attributes, so a<img src='x'/>b
		// becomes ab.
		String desc = news.getBody().replaceAll("[<](/)?img[^>]*[>]","");
		progressBar=(ProgressBar)findViewById(R.id.progressBar1);
		// Stays visible until myWebClient.onPageFinished hides it once the body has rendered.
		progressBar.setVisibility(View.VISIBLE);

		webview = (WebView) findViewById(R.id.articleDescription);
		webview.getSettings().setDefaultTextEncodingName("utf-8"); 
		webview.setWebViewClient( new myWebClient());
		// With a null base URL, relative links in the body have no site to resolve against.
		webview.loadDataWithBaseURL(null, desc, "text/html", "utf-8", null);

		Author author = news.getAuthor();
		setAuthorInfo(author,news.getDate());
		title.setTypeface(FooteoFontsUtility.FONT_BOLD);
		summary.setTypeface(FooteoFontsUtility.FONT_REGULAR_ITALIC);
		addAddView();
		
		addBannerView();

	}
	@Override
	  public void onStart() {
	    super.onStart();
	    EasyTracker.getInstance().activityStart(this);
	    EasyTracker.getTracker().sendView("News Details Page");
	  }

	  @Override
	  public void onStop() {
	    super.onStop();
	    EasyTracker.getInstance().activityStop(this);
	  }

	/**
	 * Field initialisers run at construction, so both are ready before linkUI uses them.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	private class GetNewsDetails extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... x) {

			// A failed request leaves it null, not the news shown before.
			news = null;
			try {

				ServerRequestsHandler sr = ServerRequestsHandler.getInstance();
				news = sr.GetPieceOfNews(newsUrl);

			
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void x) {
			if (news != null)
				linkUI();
			else
				showAlertDialogMessageInternet();
		}

	}

	public class myWebClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			progressBar.setVisibility(View.VISIBLE);
			super.onPageStarted(view, url, favicon);
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progressBar.setVisibility(View.GONE);

		}

		@SuppressWarnings("deprecation")
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true keeps the WebView from loading the page a link points to, so tapping
			// a link in the article does nothing.
			return true;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Release the web view before Back closes the screen; other keys, such as the volume,
	    // leave it as it is.
	    if (keyCode != KeyEvent.KEYCODE_BACK)
	        return super.onKeyDown(keyCode, event);
	    // webview stays null until linkUI runs, so Back pressed on the loader throws here and the
	    // empty catch passes it on to the default handling.
	    try {
			webview.clearCache(true);
			webview.removeAllViews();
			webview.destroy();
			
		} catch (Exception e) {
			
		}
	    
	    return super.onKeyDown(keyCode, event);
	}

}
