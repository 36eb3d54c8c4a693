/*
 * A player of a match, listed in Match's players; bravos is a plain count, and no bounds are
 * checked here.
 */
package com.ixsaren.persistency;

public class Player {

	private int id;
	private String name;
	private int bravos;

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

	public int getBravos() {
		return bravos;
	}

	public void setBravos(int bravos) {
		this.bravos = bravos;
	}
}
