package com.ixsaren.persistency;

import java.util.Date;

/**
 * An entry of the club's live feed. The feed id orders the feed; the id is that of the news,
 * gallery or match itself.
 */
public class Feed {

	private int feedId;
	private int id;
	private Author author;
	private Date date;
	private String apiUrl;

	public int getFeedId() {
		return feedId;
	}

	public void setFeedId(int feedId) {
		this.feedId = feedId;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Author getAuthor() {
		return author;
	}

	public void setAuthor(Author author) {
		this.author = author;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getApiUrl() {
		return apiUrl;
	}

	public void setApiUrl(String apiUrl) {
		this.apiUrl = apiUrl;
	}
}
