/*
 * Author of a feed entry; BaseActivity.setAuthorInfo reads its name, its role line and its photo
 * url.
 */
package com.ixsaren.persistency;

public class Author {

	private String name;
	private String photoUrl;
	private String role;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}
}
