/*
 * Sets one entry of the cpu0 UV_mV_table file as a reduction in 25 mV steps, with a root shell for
 * each read and write. onCreate reads field "uv_freq_pos" of the table into "uv_seek", copies it
 * into "uv" and places the bar there. Each move stores the chosen reduction in "uv". Confirm
 * replaces that entry among the table's whitespace-separated values, writes the list back, keeps
 * it as "boot_uv_set_table" and closes. The label shows the value with a minus sign, while the
 * stored number stays positive.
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
import java.util.Scanner;

public class UndervoltageSeekBarTableActivity extends Activity implements SeekBar.OnSeekBarChangeListener {

	private SeekBar sb;
	private TextView sv; 
	private TextView st_uv_freq;
	private SharedPreferences shared_prefs;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.undervoltage_seek_table);

		sb = findViewById(R.id.seek_uv_table);
		sb.setOnSeekBarChangeListener(this);
		sv = findViewById(R.id.text_seek_uv_table);
		st_uv_freq = findViewById(R.id.text_uv_freq_table);

		shared_prefs = PreferenceManager.getDefaultSharedPreferences(this);
		st_uv_freq.setText(shared_prefs.getString("def_uv_freq", ""));
		loadSeekValue();
		int uv = shared_prefs.getInt("uv_seek", 0);
		// Apply writes "uv", which a progress of 0 leaves unset, so it starts at the value read.
		shared_prefs.edit().putInt("uv", uv).commit();
		// For example, uv 75 gives 75 / 25 = 3 steps and the label "-75 mV".
		sb.incrementProgressBy(uv/25);
		sv.setText("-" + uv + " mV");
		
		View.OnClickListener lis_conf = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				applyVoltage();
				Toast.makeText(UndervoltageSeekBarTableActivity.this, getString(R.string.applied), Toast.LENGTH_SHORT).show();
				finish();
			}};
			
			View.OnClickListener lis_cancel = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
	        }};
	        
	    Button btn_conf = findViewById(R.id.btn_conf_uv_table);
	    btn_conf.setOnClickListener(lis_conf);
	    Button btn_cancel = findViewById(R.id.btn_cancel_uv_table);
	    btn_cancel.setOnClickListener(lis_cancel);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int Value, boolean fromTouch) {
		// For example, a progress of 3 shows "-75 mV" and stores 75; the minus sign appears only
		// in the label.
		sv.setText("-" + Value*25 + " mV");
		shared_prefs.edit().putInt("uv", Value*25).commit();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
	
	/**
	 * Reads the whole table, swaps token number "uv_freq_pos" (counting from 1) for "uv", and
	 * writes the space-joined tokens back in a second shell.
	 */
	private void applyVoltage(){
		    	int i = 0;
				String uvfreq = shared_prefs.getString("uv_freq_pos", "");
				String uvinput = Integer.toString(shared_prefs.getInt("uv", 0));
				int pos = Integer.parseInt(uvfreq); 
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
			    	StringBuilder s = new StringBuilder();
			    	// Scanner splits on any whitespace, so pos counts tokens across the whole
			    	// output rather than lines.
			    	Scanner reader = new Scanner (new InputStreamReader(p.getInputStream()));
			    	while (reader.hasNext())
			    	{
			    		i++;
			    		if (i==pos)
			    		{
			    			s.append(uvinput);
			    			s.append(" ");
			    			// The old token is consumed so that the following tokens stay in step.
			    			reader.next();
			    		}
			    		else {
			    			String temp = reader.next();
			    			s.append(temp);
			    			s.append(" ");
			    		}
			    	}
			    	reader.close();
			    	// Stored and then read back below, so a failed read leaves the previously
			    	// stored list to be written.
			    	shared_prefs.edit().putString("uv_set_table", s.toString()).commit();
			    	p.destroy();
			    	} catch (IOException e) {
			    		e.printStackTrace();
			    	}	
				    String sum = shared_prefs.getString("uv_set_table", "");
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
				    // The written list is also kept under "boot_uv_set_table".
				    shared_prefs.edit().putString("boot_uv_set_table", sum).commit();
				}

	
	private void loadSeekValue(){
		String uvfreq = shared_prefs.getString("uv_freq_pos", "");
	   	try {
	   		Process p = Runtime.getRuntime().exec("su");
	    	DataOutputStream os = new DataOutputStream(p.getOutputStream());
	    	// Prints field number "uv_freq_pos" of every table line; only the last line's value is
	    	// kept below.
	    	os.writeBytes("awk \'{print $\"" + uvfreq + "\"}\' /sys/devices/system/cpu/cpu0/cpufreq/UV_mV_table\n");
	    	os.writeBytes("exit\n");
	    	os.flush();
	    	try {
	    		p.waitFor();
	    		} catch (InterruptedException e) {
	    			e.printStackTrace();
	    		}
	    	String line = "text";
	    	String temp;
	    	BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
	    	// keep the last line of output
	    	while ((temp = reader.readLine())!=null){
	    		line = temp;
	    	} 	
	    	p.destroy();
	    	// No output, or a field that is no number, leaves "uv_seek" as it was.
	    	int uv = Integer.parseInt(line);
	    	shared_prefs.edit().putInt("uv_seek", uv).commit();
	    	} catch (IOException | NumberFormatException e) {    		
	    		e.printStackTrace();
	    	}
	}

}
