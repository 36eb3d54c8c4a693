/*
 * Base class for the app's screens. It sets up the shared image loader, fills the title bar,
 * builds the two sliding menus and adds ad views to the layout. Subclasses call setContentView
 * first, then setTitleBar or setShareTitleBar and setSlidingMenu, because those methods look up
 * views in the current layout. The selected club is kept both in DataCache's static fields and in
 * the database. checkData copies it from the database into the cache, and selectClub writes it to
 * both.
 */
package com.ixsaren.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ad4screen.sdk.A4S;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.ixsaren.R;
import com.ixsaren.SettingsActivity;
import com.ixsaren.activities.adapters.ClubsListAdapter;
import com.ixsaren.activities.adapters.EditClubListAdapter;
import com.ixsaren.activities.adapters.MatchesAdapter;
import com.ixsaren.dbbridge.ClubsDataSource;
import com.ixsaren.persistency.Author;
import com.ixsaren.persistency.Club;
import com.ixsaren.persistency.Match;
import com.ixsaren.utils.DataCache;
import com.ixsaren.utils.Utils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.Date;

/**
 * What every screen shares: the title bar, the left menu of screens, the right menu of the user's
 * clubs, the alerts and the ads.
 */
public class BaseActivity extends Activity {

	/**
	 * Ad unit shared by the interstitial and by every banner that newAdView builds.
	 */
	private static final String AD_UNIT = "/0/ixsaren";

	/** The left menu's entries, indexed by the screens' selectedButton extra. */
	private static final int[] MENU_ENTRIES = { R.id.menuSettings, R.id.menuLiveFeed, R.id.menuNews,
			R.id.menuPhotos, R.id.menuResults, R.id.menuCalendar };
	/**
	 * Parallel to MENU_ENTRIES: entry i opens screen i, so both arrays must keep the same length
	 * and order. For example, selectedButton 4 highlights menuResults, and a tap on it starts
	 * ResultsActivity.
	 */
	private static final Class<?>[] MENU_SCREENS = { SettingsActivity.class, LiveFeedActivity.class,
			ClubDetailsPage.class, PhotosActivity.class, ResultsActivity.class, CalendarActivity.class };

	/**
	 * Null until setSlidingMenu runs; the title bar's click handlers check it, so a screen without
	 * menus ignores those buttons.
	 */
	public SlidingMenu mainMenu;
	/** The club id picked in a suggestion. */
	public int id;
	/**
	 * Options for author photos: the no_logo drawable stands in while loading, for an empty url
	 * and on failure, and decoded images are kept in memory.
	 */
	protected DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.no_logo)
			.showImageForEmptyUri(R.drawable.no_logo)
			.showImageOnFail(R.drawable.no_logo)
			.cacheInMemory(true)
			.build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The loader is a process-wide singleton, so only the first screen created initialises it.
		// Later screens reuse that configuration, and the displayImage calls here and in the
		// adapters need it ready.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		}
	}

	/**
	 * Restores the selected club and its API url from the database when DataCache lost them.
	 */
	protected void checkData() {
		// A missing value in either field triggers the reload, and both are then set from the same
		// club so they agree. If the database has no selected club, both stay as they were,
		// possibly null.
		if (DataCache.selectedClub == null || DataCache.clubApiUrl == null) {
			ClubsDataSource clubsDs = new ClubsDataSource(this);
			clubsDs.open();
			Club club = clubsDs.getSelectedClub();
			clubsDs.close();
			if (club != null) {
				DataCache.selectedClub = club;
				DataCache.clubApiUrl = club.getUrlApi();
			}
		}
	}

	public boolean isOnline() {
		// getActiveNetworkInfo returns null when no network is active, which counts as offline.
		NetworkInfo network = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return network != null && network.isConnected();
	}

	protected void showAlertDialogMessageInternet() {
		showAlertDialogMessageOk(getResources().getString(R.string.nointernet), getResources().getString(R.string.close));
	}

	protected void showAlertDialogMessageOk(String message, String button) {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setMessage(message);
		// The cast picks the listener overload of setButton for the null argument; with no
		// listener the button only dismisses the dialog.
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, button, (DialogInterface.OnClickListener) null);
		alertDialog.show();
	}

	/**
	 * The title bar of the current layout: the club's name and the buttons of the two menus.
	 */
	protected void setTitleBar() {
		View titleBar = findViewById(R.id.titlebarView);
		// Menu screens hide the back button; setShareTitleBar is the variant that shows it.
		titleBar.findViewById(R.id.backButton).setVisibility(View.GONE);
		if (DataCache.selectedClub != null) {
			((TextView) titleBar.findViewById(R.id.titleText)).setText(DataCache.selectedClub.getName());
		}
		titleBar.findViewById(R.id.leftMenuButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mainMenu != null) {
					mainMenu.showMenu(true);
				}
			}
		});
		titleBar.findViewById(R.id.rightMenuButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mainMenu != null) {
					// The club list is rebuilt from the database before the menu slides in, so it
					// reflects clubs added or removed since it last opened.
					refreshRightMenu();
					mainMenu.showSecondaryMenu(true);
				}
			}
		});
	}

	/**
	 * The title bar of a details screen: its title, a back button and a share button sending the
	 * title and the url.
	 */
	protected void setShareTitleBar(final String title, final String url) {
		View titleBar = findViewById(R.id.titlebarView);
		((TextView) titleBar.findViewById(R.id.titleText)).setText(title);
		// Both menu buttons are hidden, so a details screen offers only back and share.
		titleBar.findViewById(R.id.leftMenuButton).setVisibility(View.GONE);
		titleBar.findViewById(R.id.rightMenuButton).setVisibility(View.GONE);
		View back = titleBar.findViewById(R.id.backButton);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		View share = titleBar.findViewById(R.id.shareButton);
		share.setVisibility(View.VISIBLE);
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(Intent.EXTRA_SUBJECT, title);
				sharingIntent.putExtra(Intent.EXTRA_TEXT, url);
				// The subject carries the title and the text carries the url; the chooser offers
				// any app that handles plain text.
				startActivity(Intent.createChooser(sharingIntent, "Share via:"));
			}
		});
	}

	protected void setAuthorInfo(Author author, Date date) {
		View authorInfo = findViewById(R.id.authorInfo);
		((TextView) authorInfo.findViewById(R.id.date)).setText(Utils.formatDateStandard(date, "dd MMM yyyy"));
		if (author != null) {
			((TextView) authorInfo.findViewById(R.id.authorName)).setText(author.getName());
			((TextView) authorInfo.findViewById(R.id.authorTitle)).setText(author.getRole());
			ImageLoader.getInstance().displayImage(author.getPhotoUrl(), (ImageView) authorInfo.findViewById(R.id.authorImage), options);
		}
	}

	protected void setLayoutWithMessage(String text) {
		// Replaces the whole content, so views from the previous layout, such as the title bar,
		// are gone until another layout is set.
		setContentView(R.layout.message);
		((TextView) findViewById(R.id.messageText)).setText(text);
	}

	/**
	 * Puts the menus over the current layout. They are built once per screen and put back after
	 * each setContentView, so a menu left open stays open.
	 */
	protected void setSlidingMenu() {
		if (mainMenu == null) {
			mainMenu = new SlidingMenu(this);
			View left = getLayoutInflater().inflate(R.layout.left_menu, null);
			// -1 when the intent has no such extra, so no entry is highlighted.
			int selectedButton = getIntent().getIntExtra("selectedButton", -1);
			for (int i = 0; i < MENU_ENTRIES.length; i++) {
				final Class<?> screen = MENU_SCREENS[i];
				View entry = left.findViewById(MENU_ENTRIES[i]);
				entry.setSelected(i == selectedButton);
				entry.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mainMenu.showContent(true);
						startActivity(new Intent(BaseActivity.this, screen));
					}
				});
			}
			mainMenu.setMenu(left);
			mainMenu.setSecondaryMenu(getLayoutInflater().inflate(R.layout.right_menu, null));
		}
		// Skipped while the menu already has a parent, so repeated calls don't attach it twice.
		if (mainMenu.getParent() == null) {
			mainMenu.attachToActivity(this);
		}
	}

	/**
	 * Lists the stored clubs in the right menu, the selected one checked; called before it shows.
	 */
	public void refreshRightMenu() {
		// Assumes setSlidingMenu has run; the only caller shown, the right menu button, checks
		// mainMenu first.
		View menu = mainMenu.getSecondaryMenu();
		final ListView list = (ListView) menu.findViewById(R.id.clubsMenuList);
		final TextView nrClubs = (TextView) menu.findViewById(R.id.nrClubsText);
		ClubsDataSource clubsDs = new ClubsDataSource(this);
		clubsDs.open();
		final ArrayList<Club> clubs = clubsDs.getAllClubs();
		clubsDs.close();
		// -1 when no club is selected, so the adapter checks no row.
		int selectedId = DataCache.selectedClub != null ? DataCache.selectedClub.getId() : -1;
		nrClubs.setVisibility(View.GONE);
		list.setAdapter(new ClubsListAdapter(clubs, this, this, selectedId));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				selectClub(clubs.get(position));
			}
		});
		menu.findViewById(R.id.addClubButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(BaseActivity.this, ChooseClubActivity.class));
			}
		});
		menu.findViewById(R.id.editClubsButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Edit mode: with three stored clubs, for example, this shows "3 clubs". The item
				// listener is removed so a tap no longer selects a club, and the next refresh
				// returns to the normal list.
				nrClubs.setText(clubs.size() + " clubs");
				nrClubs.setVisibility(View.VISIBLE);
				list.setOnItemClickListener(null);
				list.setAdapter(new EditClubListAdapter(clubs, BaseActivity.this, BaseActivity.this, nrClubs, DataCache.deviceId));
			}
		});
	}

	private void selectClub(Club club) {
		ClubsDataSource clubsDs = new ClubsDataSource(this);
		clubsDs.open();
		// The old row is cleared before the new one is set, so picking the club that is already
		// selected clears and then sets the same id, and it stays selected.
		if (DataCache.selectedClub != null) {
			clubsDs.updateIsSelected(0, DataCache.selectedClub.getId());
		}
		clubsDs.updateIsSelected(1, club.getId());
		clubsDs.close();
		DataCache.selectedClub = club;
		DataCache.clubApiUrl = club.getUrlApi();
		mainMenu.showContent(true);
		startActivity(new Intent(this, LiveFeedActivity.class));
	}

	protected A4S getA4S() {
		return A4S.get(this);
	}

	protected void setInterstitialAd() {
		new InterstitialAd(this).setAdUnitId(AD_UNIT);
	}

	protected void addAddView() {
		((ViewGroup) findViewById(R.id.adLayout)).addView(newAdView());
	}

	protected void addBannerView() {
		((ViewGroup) findViewById(R.id.bannerLayout)).addView(newAdView());
	}

	protected void addAddInFooter(View footer) {
		((ViewGroup) footer).addView(newAdView());
	}

	private PublisherAdView newAdView() {
		// Each call builds a new view, so each add method adds its own banner with the shared ad
		// unit.
		PublisherAdView adView = new PublisherAdView(this);
		adView.setAdUnitId(AD_UNIT);
		return adView;
	}

	/** Colours the two score sides as the match lists do. */
	protected void setMatchColor(TextView score1, TextView score2, Match match) {
		// A throwaway adapter with no items is built only to reuse its colouring rules on the two
		// score views.
		new MatchesAdapter(this, R.layout.match_item_list, null).setMatchColor(score1, score2, match);
	}
}
