/*
 * Number and name are set once by the constructor; only the name can be read.
 */
package com.ixsaren.persistency;

public class Level {

	private int number;
	private String name;

	public Level(int number, String name) {
		this.number = number;
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
