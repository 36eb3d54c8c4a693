/*
 * A url paired with a type string; both stay null when the no-argument constructor is used.
 */
package com.ixsaren.persistency;

public class PhotoUrl {

	private String url;
	private String type;

	public PhotoUrl() {
	}

	public PhotoUrl(String url, String type) {
		this.url = url;
		this.type = type;
	}
}
