/*
 * Sets one row of /sys/class/misc/customvoltage/arm_volt through a seek bar, with a root shell for
 * each read and write. onCreate reads the maximum into "uv_max" and the current value of row
 * "uv_freq_pos" into "uv_seek". It then sets up the bar in 25 mV steps above half the maximum.
 * Each move stores the chosen millivolts in "uv". Confirm rebuilds the voltage column with that
 * row replaced, writes it back, keeps it as "boot_uv_set", saves the whole file as "def_uv" and
 * closes. SharedPreferences carry the values between these steps.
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

public class UndervoltageSeekBarActivity extends Activity implements SeekBar.OnSeekBarChangeListener {

	private SeekBar sb;
	private TextView sv;
	private TextView st_uv_freq;
	private SharedPreferences shared_prefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.undervoltage_seek);
		
		sb = findViewById(R.id.seek_uv);
		sb.setOnSeekBarChangeListener(this);
		sv = findViewById(R.id.text_seek_uv);
		st_uv_freq = findViewById(R.id.text_uv_freq);
		
		shared_prefs = PreferenceManager.getDefaultSharedPreferences(this);
		st_uv_freq.setText(shared_prefs.getString("def_uv_freq", ""));
		// Both loads must finish before the preferences below are read, since they write "uv_max"
		// and "uv_seek".
		loadMaxVoltage();
		loadSeekValue();
		// "uv_max" has to hold an integer here, as written by loadMaxVoltage.
		int max = Integer.parseInt(shared_prefs.getString("uv_max", ""));
		int uv = shared_prefs.getInt("uv_seek", 0);
		// Converts the current voltage into bar steps above max/2; for example, max 1500 and uv
		// 1200 give (1200 - 750) / 25 = 18.
		int incr = (uv-max/2)/25;
		sb.incrementProgressBy(incr);
		// Each step is 25 mV from max/2, so max/50 steps reach max; for example, 1500 gives 30
		// steps covering 750 to 1500 mV.
		sb.setMax(max/50);
		sv.setText(uv + " mV");
		
		View.OnClickListener lis_conf = new View.OnClickListener(){
			public void onClick(View v) {
				applyVoltage();
				saveDefaultVoltage();
				Toast.makeText(UndervoltageSeekBarActivity.this, getString(R.string.applied), Toast.LENGTH_SHORT).show();
				finish();
			}};
			
		View.OnClickListener lis_cancel = new View.OnClickListener(){
			public void onClick(View v) {
				finish();
	        }};
	        
		Button btn_conf = findViewById(R.id.btn_conf_uv);
		btn_conf.setOnClickListener(lis_conf);
		Button btn_cancel = findViewById(R.id.btn_cancel_uv);
		btn_cancel.setOnClickListener(lis_cancel);
	}

	public void onProgressChanged(SeekBar seekBar, int Value, boolean fromTouch) {
		// The same mapping as in onCreate: with "uv_max" 1500, a progress of 18 gives 18 * 25 +
		// 750 = 1200 mV.
		int uv_min = Integer.parseInt(shared_prefs.getString("uv_max", ""))/2;
		sv.setText((Value*25+uv_min) + " mV");
		// Committed on every change so that applyVoltage reads the latest choice.
		shared_prefs.edit().putInt("uv", (Value*25+uv_min)).commit();
	}

	public void onStartTrackingTouch(SeekBar seekBar) {}

	public void onStopTrackingTouch(SeekBar seekBar) {}
	
	/**
	 * Reads the second field of every arm_volt line, substitutes "uv" for line number
	 * "uv_freq_pos" (counting from 1), joins them with spaces and writes the list back in a second
	 * shell.
	 */
	private void applyVoltage(){
		String uvfreq = shared_prefs.getString("uv_freq_pos", "");
		String uvinput = Integer.toString(shared_prefs.getInt("uv", 0));
		int pos = Integer.parseInt(uvfreq); 
		try {
			Process p = Runtime.getRuntime().exec("su");
			DataOutputStream os = new DataOutputStream(p.getOutputStream());
			os.writeBytes("awk '{print $2}' /sys/class/misc/customvoltage/arm_volt\n");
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
		    	// For example, pos 3 with the column 1250, 1200, 1150, 1100 and "uv" 1075 gives
		    	// "1250 1200 1075 1100 ".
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
		    // Stored and then read back below, so if this read throws, the write uses whatever
		    // list was stored before.
		    shared_prefs.edit().putString("uv_set", s.toString()).commit();
		    p.destroy();
		} catch (IOException e) {
			e.printStackTrace();
		}	
	    String sum = shared_prefs.getString("uv_set", "");
	    try {
	    	Process p = Runtime.getRuntime().exec("su");
	    	DataOutputStream os = new DataOutputStream(p.getOutputStream());
	    	// The whole list goes to the file in a single echo line.
	    	os.writeBytes("echo \"" + sum + "\" > /sys/class/misc/customvoltage/arm_volt\n");
	    	os.writeBytes("exit\n");
	    	os.flush();
	    	try {
	    		p.waitFor();
	    	} catch (InterruptedException e) {}
	    	p.destroy();
	    }
	    catch (IOException e) {}
	    // The written list is also kept under "boot_uv_set".
	    shared_prefs.edit().putString("boot_uv_set", sum).commit();
	}
	
	/**
	 * Runs after applyVoltage, so "def_uv" holds the arm_volt contents after the write, one row
	 * per line.
	 */
	private void saveDefaultVoltage(){
		try {
    		Process p = Runtime.getRuntime().exec("su");
    		DataOutputStream os = new DataOutputStream(p.getOutputStream());
    		os.writeBytes("cat /sys/class/misc/customvoltage/arm_volt\n");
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
    		shared_prefs.edit().putString("def_uv", str.toString()).commit();
        	p.destroy();
    	} catch (IOException e) {    		
    		e.printStackTrace();
    	}
	}
	
	/**
	 * Joins the first field of every max_arm_volt line with no separator into "uv_max"; a one-line
	 * file yields a single number.
	 */
	private void loadMaxVoltage(){		
    	try {
    		Process p = Runtime.getRuntime().exec("su");
    		DataOutputStream os = new DataOutputStream(p.getOutputStream());
    		os.writeBytes("awk '{print $1}' /sys/class/misc/customvoltage/max_arm_volt\n");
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
    		} 	
    		shared_prefs.edit().putString("uv_max", str.toString()).commit();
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
    		os.writeBytes("awk ' { if(NR == \"" + uvfreq + "\") print $2 } ' " + "/sys/class/misc/customvoltage/arm_volt\n"); 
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
