/*
 * News entry of the feed, adding a title, a summary, a photo link, the full body and a share url
 * to Feed's fields.
 */
package com.ixsaren.persistency;

public class News extends Feed {

	private String title;
	private String summary;
	private String photoLink;
	private String body;
	/**
	 * Independent of Feed's apiUrl; each is set on its own.
	 */
	private String shareUrl;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getPhotoLink() {
		return photoLink;
	}

	public void setPhotoLink(String photoLink) {
		this.photoLink = photoLink;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}
}
