/*
 * Feed entry that adds a text message and an image url to the fields inherited from Feed.
 */
package com.ixsaren.persistency;

public class InfoFeed extends Feed {

	private String message;
	private String imageUrl;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
