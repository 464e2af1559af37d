package com.welrevan.CPUControlLite;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A CursorAdapter that puts a header row, inflated from headerLayout and showing the section
 * column's text, before each run of cursor rows that share a section. Headers are not clickable.
 */
abstract class CursorListAdapter extends CursorAdapter {

	private final LayoutInflater inflater;
	private final int headerLayout;
	private final int sectionColumn;
	/**
	 * One entry per list row: the cursor position of a data row, or -1 - position for the header
	 * of the section that starts at that cursor position.
	 */
	private final List<Integer> rows = new ArrayList<Integer>();

	CursorListAdapter(Context context, Cursor cursor, int headerLayout, int sectionColumn) {
		super(context, cursor, 0);
		this.inflater = LayoutInflater.from(context);
		this.headerLayout = headerLayout;
		this.sectionColumn = sectionColumn;

		String section = null;
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			if (!cursor.getString(sectionColumn).equals(section)) {
				section = cursor.getString(sectionColumn);
				rows.add(-1 - cursor.getPosition());
			}
			rows.add(cursor.getPosition());
		}
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return rows.get(position) < 0 ? 1 : 0;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return rows.get(position) >= 0;
	}

	@Override
	public long getItemId(int position) {
		int row = rows.get(position);
		return row < 0 ? -1 : super.getItemId(row);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int row = rows.get(position);
		if (row >= 0) {
			return super.getView(row, convertView, parent);
		}
		View header = convertView != null ? convertView : inflater.inflate(headerLayout, parent, false);
		getCursor().moveToPosition(-1 - row);
		((TextView) header).setText(getCursor().getString(sectionColumn));
		return header;
	}
}
