/*
 * Sets one row of the cpu0 UV_mV_table file through a seek bar, with a root shell for each read
 * and write. onCreate reads the current value of row "uv_freq_pos" into "uv_seek" and places the
 * bar on a fixed scale of 25 mV steps from 750 mV. Each move stores the chosen voltage in "uv".
 * Confirm rebuilds the table's second column with that row replaced, writes it back, keeps it as
 * "boot_uv_set_table1", saves the whole table as "def_uv_table1" and closes.
 */
package com.welrevan.CPUControlLite;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class UndervoltageSeekBarTable1Activity extends Activity implements SeekBar.OnSeekBarChangeListener {

	private SeekBar sb;
	private TextView sv; 
	private TextView st_uv_freq;
	private SharedPreferences shared_prefs;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.undervoltage_seek_table1);

		sb = findViewById(R.id.seek_uv_table1);
		sb.setOnSeekBarChangeListener(this);
		sv = findViewById(R.id.text_seek_uv_table1);
		st_uv_freq = findViewById(R.id.text_uv_freq_table1);
	    
		shared_prefs = PreferenceManager.getDefaultSharedPreferences(this);
		st_uv_freq.setText(shared_prefs.getString("def_uv_freq", ""));
		// Must run before "uv_seek" is read on the next line.
		loadSeekValue();
		int uv = shared_prefs.getInt("uv_seek", 0);
		// For example, uv 1100 gives (1100 - 750) / 25 = 14 steps.
		int incr = (uv-750)/25;
		sb.incrementProgressBy(incr);
		// 50 steps of 25 mV from 750 cover 750 to 2000 mV.
		sb.setMax(50);
		sv.setText(uv + " mV");
		
		View.OnClickListener lis_conf = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				applyVoltage();
				saveDefaultVoltage();
				Toast.makeText(UndervoltageSeekBarTable1Activity.this, getString(R.string.applied), Toast.LENGTH_SHORT).show();
				finish();
			}};
			
			View.OnClickListener lis_cancel = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
	        }};
	        
	    Button btn_conf = findViewById(R.id.btn_conf_uv_table1);
	    btn_conf.setOnClickListener(lis_conf);
	    Button btn_cancel = findViewById(R.id.btn_cancel_uv_table1);
	    btn_cancel.setOnClickListener(lis_cancel);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int Value, boolean fromTouch) {
		// For example, a progress of 14 gives 14 * 25 + 750 = 1100 mV.
		int uv = (Value*25)+750;
		sv.setText(uv + " mV");
		// Committed on every change so that applyVoltage uses the latest choice.
		shared_prefs.edit().putInt("uv", uv).commit();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
	
	/**
	 * Takes the second field of each table line, replaces line number "uv_freq_pos" (counting from
	 * 1) with "uv", and joins them with spaces before writing.
	 */
	private void applyVoltage(){
		String uvfreq = shared_prefs.getString("uv_freq_pos", "");
		String uvinput = Integer.toString(shared_prefs.getInt("uv", 0));
		int pos = Integer.parseInt(uvfreq); 
	    try {
	    	Process p = Runtime.getRuntime().exec("su");
	    	DataOutputStream os = new DataOutputStream(p.getOutputStream());
	    	os.writeBytes("awk '{print $2}' " + "/sys/devices/system/cpu/cpu0/cpufreq/UV_mV_table\n");
	    	os.writeBytes("exit\n");
	    	os.flush();
	    	try {
	    		p.waitFor();
	    	} catch (InterruptedException e) {
	    		e.printStackTrace();
	    	}
	    	int i = 0;
	    	StringBuilder s = new StringBuilder();
	    	BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
	    	String line;
	    	while ((line = reader.readLine())!=null)
	    	{
	    		i++;
	    		// For example, pos 2 with the column 1300, 1250, 1200 and "uv" 1175 gives "1300
	    		// 1175 1200 ".
	    		if (i==pos)
	    		{
	    			s.append(uvinput);
	    			s.append(" ");
		    	}
	    		else {
	    			s.append(line);
	    			s.append(" ");
	    		}
	    	}
	    	// Stored and then read back below, so a failed read leaves the previously stored list
	    	// to be written.
	    	shared_prefs.edit().putString("uv_set_table1", s.toString()).commit();
	    	p.destroy();
	    	} catch (IOException e) {
	    		e.printStackTrace();
	    	}	
		    String sum = shared_prefs.getString("uv_set_table1", "");
		    try {
		    	Process p = Runtime.getRuntime().exec("su");
		    	DataOutputStream os = new DataOutputStream(p.getOutputStream());
		    	// The whole list is written to the table in a single echo line.
		    	os.writeBytes("echo \"" + sum + "\" > /sys/devices/system/cpu/cpu0/cpufreq/UV_mV_table\n");
		    	os.writeBytes("exit\n");
		    	os.flush();
		    	try {
		    		p.waitFor();
		    	} catch (InterruptedException e) {}
		    	p.destroy();
		    }
		    catch (IOException e) {}
		    // The written list is also kept under "boot_uv_set_table1".
		    shared_prefs.edit().putString("boot_uv_set_table1", sum).commit();
		}
	
	/**
	 * Called after applyVoltage, so "def_uv_table1" holds the table as it is after the write, one
	 * row per line.
	 */
	private void saveDefaultVoltage(){
		try {
	    	Process p = Runtime.getRuntime().exec("su");
	    	DataOutputStream os = new DataOutputStream(p.getOutputStream());
	    	os.writeBytes("cat /sys/devices/system/cpu/cpu0/cpufreq/UV_mV_table\n");
	    	os.writeBytes("exit\n");
	    	os.flush();
	    	try {
	    		p.waitFor();
	    	} catch (InterruptedException e) {
	    		e.printStackTrace();
	    	}
	    	StringBuilder str = new StringBuilder();
	    	BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
	    	String line;
	    	while ((line = reader.readLine()) != null){
	    		str.append(line);
	    		str.append("\n");
		    	} 	
	    	shared_prefs.edit().putString("def_uv_table1", str.toString()).commit();
	    	p.destroy();
	    	} catch (IOException e) {    		
	    		e.printStackTrace();
	    	}
	    	
		}
	
	private void loadSeekValue(){
		String uvfreq = shared_prefs.getString("uv_freq_pos", "");
	   	try {
	   		Process p = Runtime.getRuntime().exec("su");
	    	DataOutputStream os = new DataOutputStream(p.getOutputStream());
	    	// awk prints field 2 of the row whose record number equals "uv_freq_pos".
	    	os.writeBytes("awk ' { if(NR == \"" + uvfreq + "\") print $2 } ' " + "/sys/devices/system/cpu/cpu0/cpufreq/UV_mV_table\n");
	    	os.writeBytes("exit\n");
	    	os.flush();
	    	try {
	    		p.waitFor();
	    		} catch (InterruptedException e) {
	    			e.printStackTrace();
	    		}
	    	// With no output, the placeholder fails parseInt, and "uv_seek" keeps its previous
	    	// value.
	    	String line = "text";
	    	String temp;
	    	BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
	    	// keep the last line of output
	    	while ((temp = reader.readLine())!=null){
	    		line = temp;
	    	} 	
	    	p.destroy();
	    	int uv = Integer.parseInt(line);
	    	shared_prefs.edit().putInt("uv_seek", uv).commit();
	    	} catch (IOException | NumberFormatException e) {    		
	    		e.printStackTrace();
	    	}
	}

}
