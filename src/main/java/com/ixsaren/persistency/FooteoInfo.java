/*
 * Holder of an info item with an image, an author image, a date, a title, a body and a link. Only
 * setters are declared, so the values can be stored but can't be read back through this class.
 */
package com.ixsaren.persistency;

import java.util.Date;

public class FooteoInfo {

	private String imageUrl;
	private String authorImage;
	private Date date;
	private String title;
	private String body;
	private String link;

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setAuthorImage(String authorImage) {
		this.authorImage = authorImage;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
