/*
 * Holds one ticket's fields as the constructor gets them; only status can change afterwards,
 * through setStatus. TicketManager.loadTickets builds these from the server's JSON, and
 * TicketAdapter shows them.
 */
package com.calrolin.android.model;

/**
 * A support ticket as the server lists it.
 */
public class TicketItem {

	/**
	 * Ticket id: prepareTickets sorts on it, largest first, and notes are kept by it.
	 */
	private int id;
	private String subject;
	private String description;
	private String ticket_type;
	private int status;
	private String time;

	public TicketItem(int id, String subject, String description, String ticket_type, int status, String time) {
		this.id = id;
		this.subject = subject;
		this.description = description;
		this.ticket_type = ticket_type;
		this.status = status;
		this.time = time;
	}

	public int getId() {
		return id;
	}

	public String getSubject() {
		return subject;
	}

	public String getDescription() {
		return description;
	}

	public String getTicket_type() {
		return ticket_type;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getTime() {
		return time;
	}
}
