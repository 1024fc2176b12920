/*
 * Fills a list with notes in the platform's two-line row: text1 gets the body, and text2 a string
 * resource picked by who wrote the note, then a dot and the time.
 */
package com.calrolin.android.ticket;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calrolin.android.model.TicketNotes;
import com.calrolin.android.utils.ResourceHelper;

import java.util.ArrayList;

/** A ticket's notes: a row shows the text, then who wrote it and when. */
public class NotesAdapter extends ArrayAdapter<TicketNotes> {

	public NotesAdapter(ArrayList<TicketNotes> list, Context context) {
		super(context, android.R.layout.simple_list_item_2, android.R.id.text1, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The superclass inflates or reuses the row and writes the note's toString() into text1,
		// which the body then replaces.
		View row = super.getView(position, convertView, parent);
		TicketNotes note = getItem(position);
		((TextView) row.findViewById(android.R.id.text1)).setText(note.getBody());
		((TextView) row.findViewById(android.R.id.text2)).setText(ResourceHelper.getString(getContext(), note.isUser() ? "ticket_note_user" : "ticket_note_support") + " · " + note.getTime());
		return row;
	}
}
