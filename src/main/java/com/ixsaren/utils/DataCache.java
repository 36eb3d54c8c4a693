package com.ixsaren.utils;

import com.ixsaren.persistency.Club;
import com.ixsaren.persistency.Equipe;
import com.ixsaren.persistency.Feed;
import com.ixsaren.persistency.FooteoInfo;
import com.ixsaren.persistency.Match;
import com.ixsaren.persistency.PhotoGallery;
import com.ixsaren.persistency.Picture;

import java.util.ArrayList;

/**
 * What the screens share while the app runs: the selected club and the last answers of the API.
 */
public class DataCache {

	public static String clubApiUrl;
	public static Club selectedClub;
	public static FooteoInfo footeoInfo;
	public static String deviceId;
	public static ArrayList<Equipe> teams;
	public static ArrayList<Match> results;
	public static ArrayList<Club> clubs;
	public static ArrayList<Feed> feeds;
	public static ArrayList<PhotoGallery> photos;
	public static ArrayList<Picture> photoUrls;
	public static PhotoGallery selectedGallery;
	public static ArrayList<Integer> deletedClubs = new ArrayList<Integer>();
}
