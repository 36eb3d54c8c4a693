/*
 * A match as a feed entry. It inherits the feed id, item id, author, date and API url from Feed,
 * and adds the competition, scores, penalty scores, events, players, rating and sharing data. No
 * method checks or derives anything, so a value read back is exactly the one stored.
 */
package com.ixsaren.persistency;

import java.util.ArrayList;
import java.util.Date;

/**
 * A match. Host score is the club's own score and guest score the opponent's; -1 means not known.
 */
public class Match extends Feed {

	private String competition;
	private boolean atHome;
	private boolean postponed;
	/**
	 * hostScore and guestScore are independent ints; nothing here ties them to atHome, so placing
	 * them on the home or away side is left to the view.
	 */
	private int hostScore;
	private int guestScore;
	private boolean withdrawal;
	private String opponentName;
	private String teamName;
	/**
	 * Kept apart from Feed's date, so the two can differ.
	 */
	private Date publishedDate;
	/**
	 * Nothing clears the penalty scores when this flag is false, so readers check isHasPenaly
	 * before using them.
	 */
	private boolean hasPenaly;
	private int hostPenaltyScore;
	private int guestPenaltyScore;
	/**
	 * getEvents returns this same list, not a copy, so changes made through it change the match;
	 * it stays null until setEvents is called.
	 */
	private ArrayList<Event> events;
	/**
	 * Shared by reference in the same way as events, and null until setPlayers is called.
	 */
	private ArrayList<Player> players;
	/**
	 * rateScore and numberOfVotes are stored separately; setting one doesn't update the other.
	 */
	private float rateScore;
	private int numberOfVotes;
	/**
	 * shareUrl and url are separate fields, each set on its own.
	 */
	private String shareUrl;
	private String url;
	/**
	 * Level number and name kept as two flat fields, unlike Equipe's Level object.
	 */
	private int level;
	private String levelName;

	public String getCompetition() {
		return competition;
	}

	public void setCompetition(String competition) {
		this.competition = competition;
	}

	public boolean isAtHome() {
		return atHome;
	}

	public void setAtHome(boolean atHome) {
		this.atHome = atHome;
	}

	public void setPostponed(boolean postponed) {
		this.postponed = postponed;
	}

	public int getHostScore() {
		return hostScore;
	}

	public void setHostScore(int hostScore) {
		this.hostScore = hostScore;
	}

	public int getGuestScore() {
		return guestScore;
	}

	public void setGuestScore(int guestScore) {
		this.guestScore = guestScore;
	}

	public void setWithdrawal(boolean withdrawal) {
		this.withdrawal = withdrawal;
	}

	public String getOpponentName() {
		return opponentName;
	}

	public void setOpponentName(String opponentName) {
		this.opponentName = opponentName;
	}

	public String getTeamName() {
		return teamName;
	}

	public void setTeamName(String teamName) {
		this.teamName = teamName;
	}

	public Date getPublishedDate() {
		return publishedDate;
	}

	public void setPublishedDate(Date publishedDate) {
		this.publishedDate = publishedDate;
	}

	public boolean isHasPenaly() {
		return hasPenaly;
	}

	public void setHasPenaly(boolean hasPenaly) {
		this.hasPenaly = hasPenaly;
	}

	public int getHostPenaltyScore() {
		return hostPenaltyScore;
	}

	public void setHostPenaltyScore(int hostPenaltyScore) {
		this.hostPenaltyScore = hostPenaltyScore;
	}

	public int getGuestPenaltyScore() {
		return guestPenaltyScore;
	}

	public void setGuestPenaltyScore(int guestPenaltyScore) {
		this.guestPenaltyScore = guestPenaltyScore;
	}

	public ArrayList<Event> getEvents() {
		return events;
	}

	public void setEvents(ArrayList<Event> events) {
		this.events = events;
	}

	public ArrayList<Player> getPlayers() {
		return players;
	}

	public void setPlayers(ArrayList<Player> players) {
		this.players = players;
	}

	public float getRateScore() {
		return rateScore;
	}

	public void setRateScore(float rateScore) {
		this.rateScore = rateScore;
	}

	public int getNumberOfVotes() {
		return numberOfVotes;
	}

	public void setNumberOfVotes(int numberOfVotes) {
		this.numberOfVotes = numberOfVotes;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getLevelName() {
		return levelName;
	}

	public void setLevelName(String levelName) {
		this.levelName = levelName;
	}
}
