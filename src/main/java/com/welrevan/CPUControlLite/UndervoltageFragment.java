/*
 * Lists undervolt entries and picks the source by which kernel file exists: arm_volt first,
 * otherwise UV_mV_table, where voltageTableType chooses between two stored lists. Each list comes
 * from a newline-separated string in the default SharedPreferences. A tap starts the matching
 * seek-bar activity and stores the tapped text and its 1-based position under keys shared by all
 * three branches. onResume rebuilds only the adapter with the same choice, so values changed
 * elsewhere show on return, and the click listener set in onCreateView stays in place.
 */
package com.welrevan.CPUControlLite;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.File;

public class UndervoltageFragment extends Fragment {

	private ListView listView;
	/**
	 * Only 1 and 2 select a list. If only the table file exists and the value is anything else,
	 * the list gets no adapter and no listener.
	 */
	public static int voltageTableType;
	private SharedPreferences preferences;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		if (container == null) {
            return null;
        }
		
		RelativeLayout mRoot = (RelativeLayout) inflater.inflate(
				R.layout.undervoltage, container, false);
		
		listView = mRoot.findViewById(R.id.uv_list);
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		
		final File voltageControlFile = new File("/sys/class/misc/customvoltage/arm_volt");
		final File voltageControlFileTable = new File("/sys/devices/system/cpu/cpu0/cpufreq/UV_mV_table");
		
		if(voltageControlFile.exists()) {

			// With nothing stored, splitting the empty default yields one empty string, so the
			// list shows a single blank row.
			String loadedFreq = preferences.getString("def_uv", "");
			listView.setAdapter(new ArrayAdapter<String>(getActivity(),
						android.R.layout.simple_list_item_1, loadedFreq.split("\n")));

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// startActivity does not run the new activity at once; the synchronous commits
					// below finish inside this handler before that activity runs on the main
					// thread.
					Intent mIntent = new Intent(getActivity(),
							UndervoltageSeekBarActivity.class);
					startActivity(mIntent);
	
					preferences.edit()
							.putString("def_uv_freq",
									((TextView) view).getText().toString())
							.commit();
					// The position is stored 1-based as an int and then re-read as text, so the
					// third row gives 2 + 1 = 3 and "3".
					preferences.edit().putInt("uv_freq_pos_int", position + 1)
							.commit();
					preferences.edit().putString("uv_freq_pos",
							Integer.toString(preferences.getInt("uv_freq_pos_int", 0))).commit();
				}
			});
		
		} else if (voltageControlFileTable.exists()) {
			
			// Type 1 reads def_uv_table and opens the table seek-bar activity; type 2 reads
			// def_uv_table1 and opens the Table1 one.
			if (voltageTableType == 1) {
		
				String loadedFreq1 = preferences.getString("def_uv_table", "");
				listView.setAdapter(new ArrayAdapter<String>(getActivity(),
							android.R.layout.simple_list_item_1, loadedFreq1.split("\n")));
		
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent mIntent = new Intent(getActivity(),
								UndervoltageSeekBarTableActivity.class);
						startActivity(mIntent);
		
						preferences.edit()
								.putString("def_uv_freq",
										((TextView) view).getText().toString())
								.commit();
						preferences.edit().putInt("uv_freq_pos_int", position + 1)
								.commit();
						preferences.edit().putString("uv_freq_pos",
								Integer.toString(preferences.getInt("uv_freq_pos_int", 0))).commit();
					}
				});
				
			} else if (voltageTableType == 2) {
				
				String loadedFreq2 = preferences.getString("def_uv_table1", "");
				listView.setAdapter(new ArrayAdapter<String>(getActivity(),
							android.R.layout.simple_list_item_1, loadedFreq2.split("\n")));

				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent mIntent = new Intent(getActivity(),
								UndervoltageSeekBarTable1Activity.class);
						startActivity(mIntent);
			
						preferences.edit()
								.putString("def_uv_freq",
										((TextView) view).getText().toString())
								.commit();
						preferences.edit().putInt("uv_freq_pos_int", position + 1)
								.commit();
						preferences.edit().putString("uv_freq_pos",
								Integer.toString(preferences.getInt("uv_freq_pos_int", 0))).commit();
					}
				});
			}
		}
		return mRoot; 
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The files are checked again here, so a file that appears or disappears changes the list
		// source but not the listener set earlier.
		final File voltageControlFile = new File("/sys/class/misc/customvoltage/arm_volt");
		final File voltageControlFileTable = new File("/sys/devices/system/cpu/cpu0/cpufreq/UV_mV_table");

		if(voltageControlFile.exists()) {
			final String loadedFreq = preferences.getString("def_uv", "");
			listView.setAdapter(new ArrayAdapter<String>(getActivity(),
					android.R.layout.simple_list_item_1, loadedFreq.split("\n")));
		} else if (voltageControlFileTable.exists()) {
			if (voltageTableType == 1) {
				final String loadedFreq1 = preferences.getString("def_uv_table", "");
				listView.setAdapter(new ArrayAdapter<String>(getActivity(),
						android.R.layout.simple_list_item_1, loadedFreq1.split("\n")));
			} else if (voltageTableType == 2) {
				final String loadedFreq2 = preferences.getString("def_uv_table1", "");
				listView.setAdapter(new ArrayAdapter<String>(getActivity(),
						android.R.layout.simple_list_item_1, loadedFreq2.split("\n")));
			}
		}
	}
}
