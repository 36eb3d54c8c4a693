/*
 * Team record with a level and a photo; selected is a plain flag that callers set and read.
 */
package com.ixsaren.persistency;

/**
 * A team of a club; selected marks the teams the user follows.
 */
public class Equipe {

	private int id;
	private String name;
	private String slug;
	private String championship;
	private PhotoUrl photo;
	/**
	 * A Level object carries the level number and name together, whereas Match keeps the same pair
	 * as two flat fields.
	 */
	private Level level;
	private boolean selected;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSlug(String slug) {
		this.slug = slug;
	}

	public void setChampionship(String championship) {
		this.championship = championship;
	}

	public void setPhoto(PhotoUrl photo) {
		this.photo = photo;
	}

	public Level getLevel() {
		return level;
	}

	public void setLevel(Level level) {
		this.level = level;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
