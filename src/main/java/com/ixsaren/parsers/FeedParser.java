/*
 * Turns an activity feed into a list of typed Feed objects. A feed_item start tag reads its type
 * attribute, creates the matching object and sets mode. Nested start tags set shared state: a new
 * Author, the pictureAuthor flag, a fresh photoUrls list and apiLink. endElement first stores
 * shared values (author details, ids, date), then routes the tag by mode to the current object. At
 * the feed_item end tag it copies the shared values into that object and appends it to feeds.
 * date, id, idGeneralFeed and apiLink change only when their tags appear, so an item without one
 * carries the previous item's value.
 */
package com.ixsaren.parsers;

import com.ixsaren.persistency.Author;
import com.ixsaren.persistency.Feed;
import com.ixsaren.persistency.InfoFeed;
import com.ixsaren.persistency.Match;
import com.ixsaren.persistency.News;
import com.ixsaren.persistency.PhotoGallery;
import com.ixsaren.persistency.ServerError;
import com.ixsaren.persistency.SuccessFeed;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parser for XML with feeds
 * 
 */
public class FeedParser extends DefaultHandler {

	public ArrayList<Feed> feeds = new ArrayList<Feed>();
	public StringBuilder xmlText;
	public ServerError error = null;

	/**
	 * Codes stored in mode to pick which object end tags fill; 0 matches none.
	 */
	int IS_NEWS = 1;
	int IS_GALLERY = 2;
	int IS_MATCH = 3;
	int IS_SUCCESS = 4;
	int IS_INFO=5;
	/**
	 * Mode persists after a feed_item closes. An unrecognised type clears it, so that item fills
	 * no object and is skipped.
	 */
	int mode;
	int depth = 0;
	News news;
	PhotoGallery gallery;
	Match match;
	Author author;
	InfoFeed infoFeed;
	SuccessFeed successFeed;
	String apiLink;
	String levelName;
	Date date;
	ArrayList<String> photoUrls;
	boolean pictureAuthor;
	int levelNumber;
	int id;
	int idGeneralFeed;

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		depth += 1;
		xmlText = new StringBuilder();

		if (localName.equals("code")) {

		}
		error = new ServerError();
		if (localName.equals("feed_item")) {
			// The type attribute is read without a null check, so a feed_item without one throws
			// NullPointerException.
			if (attributes.getValue("type").equals("news")) {
				news = new News();
				mode = IS_NEWS;
			} else if (attributes.getValue("type").equals("gallery")) {
				gallery = new PhotoGallery();
				mode = IS_GALLERY;
			} else if (attributes.getValue("type").equals("match")) {
				match = new Match();
				mode = IS_MATCH;
			} else if (attributes.getValue("type").equals("success")) {
				successFeed = new SuccessFeed();
				mode = IS_SUCCESS;
			} else if (attributes.getValue("type").equals("club_info")) {
				infoFeed = new InfoFeed();
				mode = IS_INFO;
			} else {
				mode = 0;
			}

		}
		if (localName.equals("author")) {
			author = new Author();
			// While true, url tags belong to the author's picture; opening image_collection or
			// content switches url handling to the item's own images.
			pictureAuthor = true;
		}
		if (localName.equals("image_collection")) {
			pictureAuthor = false;
			photoUrls = new ArrayList<String>();
		}
		if (localName.equals("link")) {
			apiLink = attributes.getValue("url");
		}
		if (localName.equals("content")) {

			pictureAuthor = false;
		}
		if (localName.equals("image_collection")) {
			photoUrls = new ArrayList<String>();
		}
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		// Depth 5 picks the author's name here; names at other depths are left to the mode
		// branches.
		if (localName.equals("name") && depth == 5) {
			author.setName(xmlText.toString());
		}
		if (localName.equals("url") && pictureAuthor) {
			author.setPhotoUrl(xmlText.toString());
		}
		if (localName.equals("sport_role")) {
			author.setRole(xmlText.toString());
		}
		// An id one level below the item (depth 4) is the general feed id; one level deeper (depth
		// 5) is the item's own id.
		if (localName.equals("id")) {
			if (depth == 5)
				id = Integer.parseInt(xmlText.toString());
			if (depth == 4)
				idGeneralFeed = Integer.parseInt(xmlText.toString());
		}
		if (localName.equals("date")) {
			try {
				// Dates use the yyyy-MM-dd'T'HH:mm:ss pattern. Any text that fails to parse, such
				// as a date with a space in place of the 'T', falls back to the current time.
				DateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd'T'HH:mm:ss");
				date = formatter.parse(xmlText.toString());
			} catch (Exception e) {
				date = new Date();
			}
		}
		if (mode == IS_NEWS) {
			if (localName.equals("title") && depth == 5) {
				news.setTitle(xmlText.toString());
			}
			if (localName.equals("summary")) {
				news.setSummary(xmlText.toString());
			}
			// A news photo is a url outside the author block whose text does not contain
			// "avatars".
			if (localName.equals("url") && !pictureAuthor
					&& !xmlText.toString().contains("avatars")) {
				news.setPhotoLink(xmlText.toString());
			}
			if (localName.equals("feed_item")) {
				news.setAuthor(author);
				news.setDate(date);
				news.setApiUrl(apiLink);
				news.setId(id);
				news.setFeedId(idGeneralFeed);
				feeds.add(news);
			}
		}
		if (mode == IS_GALLERY) {
			if (localName.equals("images_count")) {
				gallery.setPictures(Integer.parseInt(xmlText.toString()));
			}
			// Titles at depth 7 or deeper are nested inside images and do not replace the gallery
			// title.
			if (localName.equals("title") && depth < 7) {
				gallery.setTitle(xmlText.toString());
			}
			if (localName.equals("url") && photoUrls != null && !pictureAuthor) {
				photoUrls.add(xmlText.toString());
			}
			if (localName.equals("feed_item")) {
				gallery.setApiUrl(apiLink);
				gallery.setAuthor(author);
				gallery.setPhotosUrl(photoUrls);
				gallery.setId(id);
				gallery.setDate(date);
				gallery.setFeedId(idGeneralFeed);
				feeds.add(gallery);
			}
		}
		if (mode == IS_INFO) {
			if (localName.equals("message")) {
				infoFeed.setMessage(xmlText.toString());
			}
			if (localName.equals("feed_item")) {
				infoFeed.setAuthor(author);
				infoFeed.setDate(date);
				infoFeed.setFeedId(idGeneralFeed);
				feeds.add(infoFeed);
			}
		}
		if (mode == IS_SUCCESS) {
			if (localName.equals("message")) {
				successFeed.setMessage(xmlText.toString());
			}
			// Runs on every end tag while in success mode, so the item ends up with the author
			// current at its close.
			successFeed.setAuthor(author);
			if (localName.equals("feed_item")) {

				successFeed.setDate(date);
				successFeed.setFeedId(idGeneralFeed);
				feeds.add(successFeed);
			}
		}
		if (mode == IS_MATCH) {
			if (localName.equals("competition")) {
				match.setCompetition(xmlText.toString());
			}
			if (localName.equals("is_at_home")) {
				match.setAtHome(Boolean.parseBoolean(xmlText.toString()));
			}
			if (localName.equals("is_postponed")) {

				match.setPostponed(Boolean.parseBoolean(xmlText.toString()));
			}

			// A non-numeric score1 or score2 is stored as -1.
			try {

				if (localName.equals("score1")) {

					match.setHostScore(Integer.parseInt(xmlText.toString()));
				}
			} catch (Exception e) {
				match.setHostScore(-1);
			}
			try {
				if (localName.equals("score2")) {
					match.setGuestScore(Integer.parseInt(xmlText.toString()));
				}
			} catch (Exception e) {
				match.setGuestScore(-1);
			}

			// An empty withdrawal tag leaves the flag untouched.
			if (localName.equals("withdrawal") && xmlText.length() > 0) {
				match.setWithdrawal(Boolean.parseBoolean(xmlText.toString()));
			}
			if (localName.equals("opponent")) {
				match.setOpponentName(xmlText.toString());
			}
			// Every name end tag in match mode overwrites the team name, so the last name in the
			// item wins.
			if (localName.equals("name")) {
				match.setTeamName(xmlText.toString());
			}
			// A date at depth 5 is the match date; other depths set the published date. When
			// feed_item closes, a match still without a date takes the last parsed date.
			if (localName.equals("date")) {
				if (depth != 5)
					match.setPublishedDate(date);
				else
					match.setDate(date);
			}
			// The penalty flag is set when penalty_score1 closes and cleared if either penalty
			// score fails to parse.
			if (localName.equals("penalty_score1")) {
				match.setHasPenaly(true);
				try {
				match.setHostPenaltyScore(Integer.parseInt(xmlText.toString()));
				} catch (Exception e) {
					match.setHasPenaly(false);
				}
			}
			if (localName.equals("penalty_score2")) {
				try {
				match.setGuestPenaltyScore(Integer.parseInt(xmlText.toString()));
				} catch (Exception e) {
					match.setHasPenaly(false);
				}
			}

			if (localName.equals("feed_item")) {
				if (match.getDate() == null)
					match.setDate(date);
				match.setAuthor(author);
				match.setFeedId(idGeneralFeed);
				match.setApiUrl(apiLink);
				feeds.add(match);
			}
		}
		// Decremented last so every depth check above sees the closing element's own level.
		depth -= 1;
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (xmlText != null) {
			for (int i = start; i < start + length; i++) {
				xmlText.append(ch[i]);
			}
		} else {
			return;
		}
	}
}
