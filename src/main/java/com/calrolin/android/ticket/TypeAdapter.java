package com.calrolin.android.ticket;

import android.content.Context;
import android.widget.ArrayAdapter;

/** The ticket types, one name a row. */
public class TypeAdapter extends ArrayAdapter<String> {

	public TypeAdapter(Context context, String[] types) {
		super(context, android.R.layout.simple_list_item_1, types);
	}
}
