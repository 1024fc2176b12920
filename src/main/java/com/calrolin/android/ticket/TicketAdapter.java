/*
 * Shows tickets in the platform's two-line row: the subject on top, and below it the type, the
 * status name from TicketManager.getStatus and the time, joined by dots.
 */
package com.calrolin.android.ticket;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calrolin.android.model.TicketItem;

import java.util.ArrayList;

/** The tickets: a row shows the subject, then the type, status and time. */
public class TicketAdapter extends ArrayAdapter<TicketItem> {

	public TicketAdapter(Context context, ArrayList<TicketItem> list) {
		super(context, android.R.layout.simple_list_item_2, android.R.id.text1, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The superclass inflates or reuses the row and puts the item's toString() in text1; the
		// subject overwrites it at once.
		View row = super.getView(position, convertView, parent);
		TicketItem item = getItem(position);
		((TextView) row.findViewById(android.R.id.text1)).setText(item.getSubject());
		((TextView) row.findViewById(android.R.id.text2)).setText(item.getTicket_type() + " · " + TicketManager.getStatus(item.getStatus(), getContext()) + " · " + item.getTime());
		return row;
	}
}
