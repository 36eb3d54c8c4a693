/*
 * One event of a match, held in Match's events list: the minute, a type string, up to two player
 * names and a comment.
 */
package com.ixsaren.persistency;

public class Event {

	private int minute;
	/**
	 * type is a free string; nothing here restricts its values.
	 */
	private String type;
	private String player1;
	private String player2;
	private String comment;

	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPlayer1() {
		return player1;
	}

	public void setPlayer1(String player1) {
		this.player1 = player1;
	}

	public String getPlayer2() {
		return player2;
	}

	public void setPlayer2(String player2) {
		this.player2 = player2;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
