/*
 * One picture of an album; GalleryDetailsImageAdapter loads its url as a thumbnail.
 */
package com.ixsaren.persistency;

public class Picture {

	private String url;
	private String title;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
