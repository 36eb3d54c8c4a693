package com.ixsaren.persistency;

/**
 * A club's colour set for list headers, as "#RRGGBB".
 */
public class CustomColor {

	private String titleTextBackground;

	public String getTitleTextBackground() {
		return titleTextBackground;
	}
}
