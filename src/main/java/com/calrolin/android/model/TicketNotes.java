package com.calrolin.android.model;

/**
 * One note of a ticket: written by the player (user) or by the support side.
 */
public class TicketNotes {

	private String body;
	private boolean user;
	private String time;

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public boolean isUser() {
		return user;
	}

	public void setUser(boolean user) {
		this.user = user;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
