/*
 * Lists five profile rows from an in-memory cursor and answers taps on some list positions with a
 * dialog that offers to open a store page. onActivityCreated first fills profileCursor through
 * populateProfiles and then wraps it in ProfileAdapter. ProfileAdapter makes each row view from
 * simple_list_item_1 and fills it from the cursor's Name column. A tap at position 1, 3, 5, 7 or 9
 * shows the dialog, and any other position does nothing.
 */
package com.welrevan.CPUControlLite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

public class ProfilesFragment extends ListFragment {

	/**
	 * Built by populateProfiles and read by the adapter, so it must be filled before
	 * setListAdapter runs.
	 */
	private MatrixCursor profileCursor;

	/**
	 * Each row holds three strings, _id, Section and Name, with _id values "1" to "5" from
	 * int-plus-empty-string concatenation; every Name is the same configure text, so rows differ
	 * only in Section.
	 */
	private void populateProfiles() {
		profileCursor = new MatrixCursor(new String[] { "_id", "Section",
				"Name" });
		profileCursor.addRow(new String[] { 1 + "",
				getString(R.string.prof_battery), getString(R.string.configure) });
		profileCursor.addRow(new String[] { 2 + "",
				getString(R.string.prof_charging),
				getString(R.string.configure) });
		profileCursor.addRow(new String[] { 3 + "",
				getString(R.string.prof_call), getString(R.string.configure) });
		profileCursor.addRow(new String[] { 4 + "",
				getString(R.string.prof_screen_off),
				getString(R.string.configure) });
		profileCursor.addRow(new String[] { 5 + "",
				getString(R.string.prof_temp), getString(R.string.configure) });
	}

	private void showBuyProDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.buy_a_pro);
		builder.setMessage(R.string.buy_a_pro_msg);
		// With cancel disabled, back presses and outside touches do not close the dialog, so one
		// of the two buttons has to.
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.buy, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The market: URI is handed to whatever installed app handles that scheme.
				Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri
						.parse("market://details?id=com.welrevan.CPUControl"));
				startActivity(goToMarket);
			}
		});
		builder.setNegativeButton(R.string.not_now, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Returning does nothing more here; pressing the button is what closes the dialog.
				return;
			}
		});
		builder.show();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework attaches the returned view itself.
		return inflater.inflate(R.layout.profiles, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cursor has to exist before the adapter is built from it.
		populateProfiles();
		setListAdapter(new ProfileAdapter(getActivity(), profileCursor));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		// Only the odd positions 1 to 9 open the dialog; position 0 and the other even positions
		// fall through with no action.
		if (position == 1) {
			showBuyProDialog();

		} else if (position == 3)
			showBuyProDialog();

		else if (position == 5)
			showBuyProDialog();

		else if (position == 7)
			showBuyProDialog();

		else if (position == 9)
			showBuyProDialog();
	}

	private class ProfileAdapter extends CursorListAdapter implements
			ListAdapter {

		public ProfileAdapter(Context context, Cursor cursor) {
			super(context, cursor, android.R.layout.preference_category, 1);
		}

		/**
		 * Shows column 2 (Name); the cast holds for views made by newView, whose
		 * simple_list_item_1 root is a TextView.
		 */
		@SuppressWarnings("deprecation")
		@Override
		public void bindView(View v, Context context, Cursor c) {
			((TextView) v).setText(c.getString(2));
		}

		@SuppressWarnings("deprecation")
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// The view is inflated with a null parent, so it is not attached here and the
			// adapter's caller places it in the list.
			return onGetLayoutInflater(null).inflate(
					android.R.layout.simple_list_item_1, null);
		}
	}
}
