package com.welrevan.CPUControlLite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * Applies the values stored by "set on boot" when the phone has started: governor, scheduler,
 * min/max frequency and the voltage set, through one su shell. Nothing is written unless "boot"
 * is set.
 */
public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		if (!prefs.getBoolean("boot", false))
			return;

		// The voltage file follows MainActivity's precedence: arm_volt first, then the UV table
		// in the form that uv_table_lines records.
		String uvFile = null, uvSet = null;
		if (new File("/sys/class/misc/customvoltage/arm_volt").exists()) {
			uvFile = "/sys/class/misc/customvoltage/arm_volt";
			uvSet = prefs.getString("boot_uv_set", "");
		} else if (new File("/sys/devices/system/cpu/cpu0/cpufreq/UV_mV_table").exists()) {
			uvFile = "/sys/devices/system/cpu/cpu0/cpufreq/UV_mV_table";
			if (prefs.getInt("uv_table_lines", 0) == 1)
				uvSet = prefs.getString("boot_uv_set_table", "");
			else if (prefs.getInt("uv_table_lines", 0) == 2)
				uvSet = prefs.getString("boot_uv_set_table1", "");
		}

		try {
			Process exec = Runtime.getRuntime().exec("su");
			DataOutputStream outputStream = new DataOutputStream(exec.getOutputStream());
			outputStream.writeBytes("echo " + "\"" + prefs.getString("boot_gov", "") + "\"" + " > /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor\n");
			outputStream.writeBytes("echo " + "\"" + prefs.getString("boot_scheduler", "") + "\"" + " > /sys/block/mmcblk0/queue/scheduler\n");
			outputStream.writeBytes("echo " + "\"" + prefs.getString("boot_min_freq", "") + "\"" + " > /sys/devices/system/cpu/cpu0/cpufreq/scaling_min_freq\n");
			outputStream.writeBytes("echo " + "\"" + prefs.getString("boot_max_freq", "") + "\"" + " > /sys/devices/system/cpu/cpu0/cpufreq/scaling_max_freq\n");
			if (uvSet != null)
				outputStream.writeBytes("echo " + "\"" + uvSet + "\"" + " > " + uvFile + "\n");
			outputStream.writeBytes("exit\n");
			outputStream.flush();
			try {
				exec.waitFor();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			exec.destroy();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
