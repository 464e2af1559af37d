/*
 * Lets the user choose a CPU governor, minimum and maximum frequency for cpu0 and an I/O scheduler
 * for mmcblk0, and writes them through a root shell. The spinner choices come from lists already
 * stored in shared preferences (def_gov, def_freq, def_schedulers). Each selection is stored back
 * in preferences, except the scheduler, which is kept only in a field. Apply first reads the last
 * three characters of the chosen rows of time_in_state, appends them to the selected frequency
 * texts, then echoes all values to sysfs and stores boot_ and profiles_ copies. While the fragment
 * is resumed, a handler polls the current cpu0 frequency every three seconds and shows it in MHz.
 */
package com.welrevan.CPUControlLite;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class OverclockFragment extends Fragment {

	/**
	 * Set only by the scheduler spinner's selection callback, so it stays null until that callback
	 * first fires; it is written to sysfs and to boot_scheduler as is.
	 */
	private String scheduler;
	private CheckBox bootCheckBox;
	private Button applyButton;
	private Spinner govSpinner, minFreqSpinner, maxFreqSpinner;
	private Spinner schedSpinner;
	private TextView curFreqText;
	private SharedPreferences prefs;
	/**
	 * Created with no looper argument, so it runs on the creating thread's looper. Each poll's su
	 * call and waitFor run on a thread of their own, which posts the result to the view.
	 */
	private Handler handler = new Handler();
	/**
	 * Last polled frequency text, in MHz. The polling thread writes it and a runnable posted to
	 * the view reads it.
	 */
	private String curFreq = "0";

	private Runnable freqUpdater = new Runnable() {

		@Override
		public void run() {
			new Thread(new Runnable() {
				public void run() {
					readCurrentFreq();
					// post runs setText on the UI thread, because views may only be changed there.
					curFreqText.post(new Runnable() {
						public void run() {
							curFreqText.setText(curFreq + " MHz");
						}
					});
				}
			}).start();
			// Reschedules itself every 3000 ms until onPause removes the callback.
			handler.postDelayed(this, 3000);
		}
	};

	/**
	 * Runs cat on cpu0's scaling_cur_freq as root and keeps the last output line with its final
	 * three characters cut off, which turns kHz into MHz by truncation; for example, "1512000"
	 * becomes "1512". If su cannot start, or it prints nothing, curFreq keeps its previous value.
	 */
	private void readCurrentFreq(){
		try{
			Process exec = Runtime.getRuntime().exec("su");
			DataOutputStream outputStream = new DataOutputStream(exec.getOutputStream());
			outputStream.writeBytes("cat /sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq\n"); 
			// exit ends the root shell so that waitFor returns and the whole output can then be
			// read.
			outputStream.writeBytes("exit\n");
			outputStream.flush();
			try{
				exec.waitFor();
			} catch(InterruptedException e){
				e.printStackTrace();
			}
			BufferedReader reader = new BufferedReader (
					new InputStreamReader(exec.getInputStream()));
			String read = "";
			while ((read=reader.readLine())!=null){
				int l = read.length();
				curFreq = read.substring(0, l-3);
			}
			exec.destroy();
		}catch (IOException e){
			e.printStackTrace();
		}
	}

	/**
	 * Uses awk to print the first column of row max_freq_pos+1 of cpu0's time_in_state, since
	 * awk's NR counts from 1. The last three characters of that value are stored as max_freq_end.
	 * For example, position 2 gives NR == "3", and a row "1026000 4512" stores "000".
	 */
	private void readMaxFreqEnd(){
		int max = prefs.getInt("max_freq_pos", 0);
		String awkparam = Integer.toString(max+1);
		// This placeholder is what gets stored if awk prints nothing.
		String maxFreq="text_pom";
		try{
			Process exec = Runtime.getRuntime().exec("su");
			DataOutputStream outputStream = new DataOutputStream(exec.getOutputStream());
			outputStream.writeBytes("awk ' { if(NR == "+"\"" + awkparam + "\"" +") print $1 } ' /sys/devices/system/cpu/cpu0/cpufreq/stats/time_in_state\n"); 
			outputStream.writeBytes("exit\n");
			outputStream.flush();
			try{
				exec.waitFor();
			} catch(InterruptedException e){
				e.printStackTrace();
			}  
			BufferedReader reader = new BufferedReader (
					new InputStreamReader(exec.getInputStream()));
			String read = "";
			while ((read=reader.readLine())!=null){
				int l = read.length();
				maxFreq = read.substring(l-3);
			}
			exec.destroy();
			// Not reached when su cannot be started, which leaves the previous max_freq_end in
			// place.
			prefs.edit().putString("max_freq_end", maxFreq).commit();
		}catch (IOException e){
			e.printStackTrace();
		}
	}

	/**
	 * Same steps as readMaxFreqEnd, but uses min_freq_pos and stores min_freq_end.
	 */
	private void readMinFreqEnd(){
		int min = prefs.getInt("min_freq_pos", 0);
		String awkparam = Integer.toString(min+1);
		String minFreq="text_pom";
		try{
			Process exec = Runtime.getRuntime().exec("su");
			DataOutputStream outputStream = new DataOutputStream(exec.getOutputStream());
			outputStream.writeBytes("awk ' { if(NR == "+"\"" + awkparam + "\"" +") print $1 } ' /sys/devices/system/cpu/cpu0/cpufreq/stats/time_in_state\n"); 
			outputStream.writeBytes("exit\n");
			outputStream.flush();
			try{
				exec.waitFor();
			} catch(InterruptedException e){
				e.printStackTrace();
			}  
			BufferedReader reader = new BufferedReader (
					new InputStreamReader(exec.getInputStream()));
			String read = "";
			while ((read=reader.readLine())!=null){
				int l = read.length();
				minFreq = read.substring(l-3);
			}
			exec.destroy();
			prefs.edit().putString("min_freq_end", minFreq).commit();  
		}catch (IOException e){
			e.printStackTrace();
		}
	}

	/**
	 * Each frequency written is the spinner text with its stored three-character end appended; for
	 * example, min_freq "384" with min_freq_end "000" writes "384000" to scaling_min_freq.
	 */
	private void applyFrequencySettings() {

		String gov = prefs.getString("gov", "");
		String minFreq = prefs.getString("min_freq", "");
		String minFreqEnd = prefs.getString("min_freq_end", "");
		String maxFreq = prefs.getString("max_freq", "");
		String maxFreqEnd = prefs.getString("max_freq_end", "");
		try {
			Process exec = Runtime.getRuntime().exec("su");
			DataOutputStream outputStream = new DataOutputStream(exec.getOutputStream());
			// All four writes run in order in one su shell: governor, scheduler, min frequency,
			// then max frequency.
			outputStream.writeBytes("echo " + "\"" + gov + "\"" + " > /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor\n");
			outputStream.writeBytes("echo " + "\"" + scheduler + "\"" + " > /sys/block/mmcblk0/queue/scheduler\n");
			outputStream.writeBytes("echo " + "\"" + minFreq + minFreqEnd + "\"" + " > /sys/devices/system/cpu/cpu0/cpufreq/scaling_min_freq\n");
			outputStream.writeBytes("echo " + "\"" + maxFreq + maxFreqEnd + "\"" + " > /sys/devices/system/cpu/cpu0/cpufreq/scaling_max_freq\n");
			outputStream.writeBytes("exit\n");
			outputStream.flush();
			try{
				exec.waitFor();
			} catch(InterruptedException e){
				// ignored; the settings are still stored below
			}
			exec.destroy();
		} catch (IOException e) {
			// ignored; the settings are still stored below
		}
		// Stored even when the shell could not start, because both catch blocks fall through to
		// here. The profiles_ copies omit the scheduler.
		prefs.edit().putString("boot_gov", gov).commit();
		prefs.edit().putString("boot_scheduler", scheduler).commit();
		prefs.edit().putString("boot_min_freq", minFreq + minFreqEnd).commit();
		prefs.edit().putString("boot_max_freq", maxFreq + maxFreqEnd).commit();
		prefs.edit().putString("profiles_gov", gov).commit();
		prefs.edit().putString("profiles_min_freq", minFreq + minFreqEnd).commit();
		prefs.edit().putString("profiles_max_freq", maxFreq + maxFreqEnd).commit();
	}

	@Override
	public void onPause() {
		// Stops the polling chain; a worker thread already started still finishes and posts its
		// update.
		handler.removeCallbacks(freqUpdater);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A delay of 0 starts a poll at once. Paired with the removal in onPause, this keeps one
		// polling chain per resume.
		handler.postDelayed(freqUpdater, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Returns no view when there is no container to attach it to.
		if (container==null)
			return null;
		RelativeLayout rl = (RelativeLayout)inflater.inflate(R.layout.overclock, container, false);

		// prefs and curFreqText are assigned here, before onResume can start the poller that uses
		// curFreqText.
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		govSpinner = rl.findViewById(R.id.spinner_gov);
		minFreqSpinner = rl.findViewById(R.id.spinner_min);
		maxFreqSpinner = rl.findViewById(R.id.spinner_max);
		schedSpinner = rl.findViewById(R.id.spinner_sched);
		applyButton = rl.findViewById(R.id.btn_oc);
		bootCheckBox = rl.findViewById(R.id.check_set_on_boot);
		curFreqText = rl.findViewById(R.id.text_cur_freq);

		String availGovernors = prefs.getString("def_gov", "");
		String curGovernor = prefs.getString("cur_gov", "");
		String availSchedulers = prefs.getString("def_schedulers", "");
		String curScheduler = prefs.getString("cur_sched", "");
		String availFreq = prefs.getString("def_freq", "");
		String curMinFreq = prefs.getString("cur_min_freq", "");
		String curMaxFreq = prefs.getString("cur_max_freq", "");

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>
		(getActivity(), R.layout.spinner_text, availGovernors.split(" "));
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		govSpinner.setAdapter(dataAdapter);
		// Falls back to the first item when the current governor is not in the list.
		govSpinner.setSelection(findSpinnerPosition(govSpinner, curGovernor));
		govSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Every selection callback stores the choice at once, so gov matches the shown
				// item even when the user never touches the spinner.
				prefs.edit().putString("gov", govSpinner.getSelectedItem().toString()).commit();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>
				(getActivity(), R.layout.spinner_text, availFreq.split("\n"));
			dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			minFreqSpinner.setAdapter(dataAdapter2);
			minFreqSpinner.setSelection(findSpinnerPosition(minFreqSpinner, curMinFreq));
			minFreqSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					prefs.edit().putString("min_freq", minFreqSpinner.getSelectedItem().toString()).commit();
					// The position is stored as well because readMinFreqEnd uses it to pick the
					// time_in_state row.
					prefs.edit().putInt("min_freq_pos", minFreqSpinner.getSelectedItemPosition()).commit();
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			
			ArrayAdapter<String> dataAdapter3 = new ArrayAdapter<String>
					(getActivity(), R.layout.spinner_text, availFreq.split("\n"));
				dataAdapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				maxFreqSpinner.setAdapter(dataAdapter3);
				maxFreqSpinner.setSelection(findSpinnerPosition(maxFreqSpinner, curMaxFreq));
				maxFreqSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						prefs.edit().putString("max_freq", maxFreqSpinner.getSelectedItem().toString()).commit();
						prefs.edit().putInt("max_freq_pos", maxFreqSpinner.getSelectedItemPosition()).commit();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		ArrayAdapter<String> dataAdapter4 = new ArrayAdapter<String>
		(getActivity(), R.layout.spinner_text, availSchedulers.split("\n"));
		dataAdapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		schedSpinner.setAdapter(dataAdapter4);
		schedSpinner.setSelection(findSpinnerPosition(schedSpinner, curScheduler));
		schedSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Kept only in this field, not in preferences; a recreated fragment gets it again
				// from cur_sched through the initial selection.
				scheduler = schedSpinner.getSelectedItem().toString();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Apply overclocking settings
		applyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both end reads must finish before applyFrequencySettings reads their stored
				// results. They run on the UI thread and wait for su each time, so a press blocks
				// until three root shells have exited.
				readMinFreqEnd();
				readMaxFreqEnd();
				applyFrequencySettings();
				Toast.makeText(getActivity(), getString(R.string.applied), Toast.LENGTH_SHORT).show();
			}
		});

		// Set on boot checkbox
		if(prefs.getBoolean("boot", false))
			bootCheckBox.setChecked(true);
		else
			bootCheckBox.setChecked(false);
		
		bootCheckBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(bootCheckBox.isChecked())
					prefs.edit().putBoolean("boot", true).commit();
				else
					prefs.edit().putBoolean("boot", false).commit();
			}
		});

		return rl;
	}

	/**
	 * Scans every item without stopping early, so with duplicates the last match wins; for
	 * example, items [a, b, a] and "a" give 2. It returns 0 when nothing matches or the spinner is
	 * empty.
	 */
	private int findSpinnerPosition(Spinner spinner, String str) {
		int index = 0;
		int len = spinner.getCount();
		for (int i = 0; i < len; i++) {
			if (spinner.getItemAtPosition(i).equals(str)) {
				index = i;
			}
		}
		return index;
	}    
}
