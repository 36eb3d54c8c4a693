/*
 * Photo album as a feed entry, with a title, a picture count, a cover url, the list of photo urls
 * and a share url.
 */
package com.ixsaren.persistency;

import java.util.ArrayList;

public class PhotoGallery extends Feed {

	private String title;
	/**
	 * A count kept apart from photosUrl, so it need not equal that list's size.
	 */
	private int pictures;
	private String photoUrl;
	private ArrayList<String> photosUrl;
	private String shareUrl;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getPictures() {
		return pictures;
	}

	public void setPictures(int pictures) {
		this.pictures = pictures;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	/**
	 * Returns the stored list itself, so changes made through it change the gallery.
	 */
	public ArrayList<String> getPhotosUrl() {
		return photosUrl;
	}

	public void setPhotosUrl(ArrayList<String> photosUrl) {
		this.photosUrl = photosUrl;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}
}
