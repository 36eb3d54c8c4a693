/*
 * Feed entry that adds only a message to Feed's fields.
 */
package com.ixsaren.persistency;

public class SuccessFeed extends Feed {

	private String message;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
