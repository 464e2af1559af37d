/*
 * Drives MainActivity's CPU tabs and the slider screens over the shipped sysfs files, then reads
 * those files back to check what was written. Each test launches through Phone, acts on views with
 * its click and tab helpers, and checks file text, preferences or view text. The boot tests send
 * ACTION_BOOT_COMPLETED so that BootReceiver replays the stored boot values. The helpers at the
 * top share the Overclock picks and the tap from the Undervoltage list into a slider screen.
 */
package com.welrevan.CPUControlLite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Overclock, Undervoltage and CPU info tabs, the slider screens and set on boot. */
@RunWith(RobolectricTestRunner.class)
public class CpuTabsTest extends Phone {

	private static Spinner spinner(Activity activity, int id) {
		return (Spinner) activity.findViewById(id);
	}

	/** Picks governor, min, max and scheduler in the Overclock tab and taps Apply. */
	private static void applyOverclock(MainActivity activity) {
		// Indexes count into the device lists recorded at start. In the governors "interactive
		// ondemand performance powersave conservative", index 2 is performance; in the frequencies
		// 384 to 1512, index 1 is 594 and index 4 is 1242; in the schedulers "noop deadline cfq",
		// index 1 is deadline.
		spinner(activity, R.id.spinner_gov).setSelection(2);
		spinner(activity, R.id.spinner_min).setSelection(1);
		spinner(activity, R.id.spinner_max).setSelection(4);
		spinner(activity, R.id.spinner_sched).setSelection(1);
		// Runs what the four selections posted on the main looper before Apply is tapped.
		idle();
		click(activity.findViewById(R.id.btn_oc));
	}

	@Test
	public void overclockShowsTheDeviceAndApplyWritesIt() throws Exception {
		MainActivity activity = launch();
		// Before any change the spinners show the shipped files' values, while the current
		// frequency arrives later from a background read, hence awaitText.
		assertEquals("ondemand", spinner(activity, R.id.spinner_gov).getSelectedItem());
		assertEquals("384", spinner(activity, R.id.spinner_min).getSelectedItem());
		assertEquals("1512", spinner(activity, R.id.spinner_max).getSelectedItem());
		assertEquals("cfq", spinner(activity, R.id.spinner_sched).getSelectedItem());
		awaitText(activity.findViewById(R.id.text_cur_freq), "1026 MHz");

		applyOverclock(activity);
		// Frequencies are picked in MHz and written in kHz, so 594 becomes 594000 and 1242 becomes
		// 1242000.
		assertEquals("performance\n", read(CPUFREQ + "scaling_governor"));
		assertEquals("594000\n", read(CPUFREQ + "scaling_min_freq"));
		assertEquals("1242000\n", read(CPUFREQ + "scaling_max_freq"));
		assertEquals("deadline\n", read(SCHEDULER));
	}

	@Test
	public void aSlowFrequencyReadLeavesTheUiThreadFree() throws Exception {
		MainActivity activity = launch();
		View freq = activity.findViewById(R.id.text_cur_freq);
		awaitText(freq, "1026 MHz");
		// Replaces the frequency file with a named pipe, so a read of it blocks until a writer
		// opens it and writes.
		new File(CPUFREQ + "scaling_cur_freq").delete();
		assertEquals(0, new ProcessBuilder("mkfifo", CPUFREQ + "scaling_cur_freq").start().waitFor());
		// The writer comes three seconds later, well after the next poll has started its read.
		Thread driver = new Thread(() -> {
			try {
				Thread.sleep(3000);
				write(CPUFREQ + "scaling_cur_freq", "1512000\n");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		driver.start();
		long start = System.nanoTime();
		// Advancing the looper three seconds runs the next poll. If that poll read the pipe on the
		// UI thread, the wall time would reach the driver's three-second delay, so finishing under
		// 1.5 s shows the read ran elsewhere.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue("the next poll waited on the UI thread", System.nanoTime() - start < 1_500_000_000L);
		// The driver wrote 1512000 kHz, which shows as 1512 MHz once it is posted back.
		awaitText(freq, "1512 MHz");
	}

	@Test
	public void setOnBootAppliesTheStoredValuesAtBoot() throws Exception {
		MainActivity activity = launch();
		// Ticking the box sets "boot", the flag BootReceiver checks before writing anything.
		click(activity.findViewById(R.id.check_set_on_boot));
		applyOverclock(activity);
		// Restores the shipped files, so only the receiver's writes can produce the expected
		// values.
		reset();
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		assertEquals("performance\n", read(CPUFREQ + "scaling_governor"));
		assertEquals("594000\n", read(CPUFREQ + "scaling_min_freq"));
		assertEquals("1242000\n", read(CPUFREQ + "scaling_max_freq"));
		assertEquals("deadline\n", read(SCHEDULER));
		// Because arm_volt exists, the receiver writes boot_uv_set to it, and the shipped voltages
		// come back unchanged with a newline after them.
		assertEquals("1300 1225 1150 1075 1000 950 \n", read(ARM_VOLT));
	}

	@Test
	public void withoutSetOnBootBootLeavesTheFilesAlone() throws Exception {
		// With the box left unticked, BootReceiver returns at its "boot" check, so the files keep
		// the shipped values that reset restored.
		applyOverclock(launch());
		reset();
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		assertEquals("ondemand\n", read(CPUFREQ + "scaling_governor"));
		assertEquals(read("stubs/device/sys/class/misc/customvoltage/arm_volt"), read(ARM_VOLT));
	}

	/** Opens the Undervoltage tab, taps a row and starts the slider screen it asks for. */
	private static Activity slider(int row, Class<? extends Activity> screen) throws Exception {
		MainActivity activity = launch();
		tab(activity, 1);
		ListView list = activity.findViewById(R.id.uv_list);
		// The click passes a freshly built row view. The started screen is then taken from the
		// recorded intents and built with that intent, so it sees what the list passed it.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		Intent intent = started();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	@Test
	public void armVoltRowsAndSlider() throws Exception {
		MainActivity activity = launch();
		tab(activity, 1);
		ListView list = activity.findViewById(R.id.uv_list);
		// The shipped arm_volt holds six voltages with one row each, and row 1 pairs its frequency
		// 1242 with 1225.
		assertEquals(6, list.getAdapter().getCount());
		assertEquals("1242 1225", list.getAdapter().getItem(1));

		Activity screen = slider(1, UndervoltageSeekBarActivity.class);
		assertEquals("1225 mV", ((TextView) screen.findViewById(R.id.text_seek_uv)).getText().toString());
		((SeekBar) screen.findViewById(R.id.seek_uv)).setProgress(17);
		// Progress 17 lowers row 1 from 1225 to 1175 mV. Apply writes the whole set to the file
		// and also stores it as boot_uv_set, the value BootReceiver replays.
		click(screen.findViewById(R.id.btn_conf_uv));
		assertEquals("1300 1175 1150 1075 1000 950 \n", read(ARM_VOLT));
		assertEquals("1300 1175 1150 1075 1000 950 ", prefs().getString("boot_uv_set", ""));
	}

	@Test
	public void sliderCancelWritesNothing() throws Exception {
		Activity screen = slider(1, UndervoltageSeekBarActivity.class);
		((SeekBar) screen.findViewById(R.id.seek_uv)).setProgress(17);
		// Cancel finishes the screen without writing, so arm_volt keeps its shipped text.
		click(screen.findViewById(R.id.btn_cancel_uv));
		assertTrue(screen.isFinishing());
		assertEquals(read("stubs/device/sys/class/misc/customvoltage/arm_volt"), read(ARM_VOLT));
	}

	@Test
	public void manyLineUvTableSlider() throws Exception {
		// Without arm_volt the app falls back to UV_mV_table. The shipped table has one line per
		// frequency, which the launch records as uv_table_lines 2 and which opens the Table1
		// screen.
		new File(ARM_VOLT).delete();
		Activity screen = slider(0, UndervoltageSeekBarTable1Activity.class);
		assertEquals("1512mhz: 1300 mV", ((TextView) screen.findViewById(R.id.text_uv_freq_table1)).getText().toString());
		assertEquals("1300 mV", ((TextView) screen.findViewById(R.id.text_seek_uv_table1)).getText().toString());
		((SeekBar) screen.findViewById(R.id.seek_uv_table1)).setProgress(20);
		// Progress 20 takes the first line from 1300 to 1250 mV. Both the file and
		// boot_uv_set_table1 hold only the values, separated by spaces.
		click(screen.findViewById(R.id.btn_conf_uv_table1));
		assertEquals("1250 1225 1150 1075 1000 950 \n", read(CPUFREQ + "UV_mV_table"));
		assertEquals("1250 1225 1150 1075 1000 950 ", prefs().getString("boot_uv_set_table1", ""));
	}

	@Test
	public void oneLineUvTableSlider() throws Exception {
		new File(ARM_VOLT).delete();
		// A table of one line of values opens the Table screen instead, which shows each value
		// negated as a reduction: row 2 reads the third value, 25, as -25 mV next to 810 MHz.
		write(CPUFREQ + "UV_mV_table", "0 0 25 25 50 50\n");
		Activity screen = slider(2, UndervoltageSeekBarTableActivity.class);
		assertEquals("810 MHz", ((TextView) screen.findViewById(R.id.text_uv_freq_table)).getText().toString());
		assertEquals("-25 mV", ((TextView) screen.findViewById(R.id.text_seek_uv_table)).getText().toString());
		((SeekBar) screen.findViewById(R.id.seek_uv_table)).setProgress(4);
		// Progress 4 makes the third value 100 and leaves the others unchanged.
		click(screen.findViewById(R.id.btn_conf_uv_table));
		assertEquals("0 0 100 25 50 50 \n", read(CPUFREQ + "UV_mV_table"));

		// Puts the table back and turns boot on. BootReceiver writes UV_mV_table only when
		// uv_table_lines is 1 or 2, so the changed value coming back shows the slider stored a
		// boot set for this table.
		prefs().edit().putBoolean("boot", true).commit();
		write(CPUFREQ + "UV_mV_table", "0 0 25 25 50 50\n");
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		assertEquals("0 0 100 25 50 50 \n", read(CPUFREQ + "UV_mV_table"));
	}

	/** A row whose voltage can't be read (none, or past the table's end) opens at 0. */
	@Test
	public void sliderScreensOpenOnARowWithNoVoltage() throws Exception {
		// An empty arm_volt leaves row 0 with no voltage.
		write(ARM_VOLT, "");
		Activity screen = slider(0, UndervoltageSeekBarActivity.class);
		assertEquals("0 mV", ((TextView) screen.findViewById(R.id.text_seek_uv)).getText().toString());

		reset();
		new File(ARM_VOLT).delete();
		// The first line names a frequency with no voltage after it.
		write(CPUFREQ + "UV_mV_table", "1512mhz:\n1242mhz: 1225 mV\n");
		screen = slider(0, UndervoltageSeekBarTable1Activity.class);
		assertEquals("0 mV", ((TextView) screen.findViewById(R.id.text_seek_uv_table1)).getText().toString());

		write(CPUFREQ + "UV_mV_table", "0 0 25 25\n");
		// Row 5 lies past this table's four values and shows as -0 mV, because the Table screen
		// negates the value.
		screen = slider(5, UndervoltageSeekBarTableActivity.class);
		assertEquals("-0 mV", ((TextView) screen.findViewById(R.id.text_seek_uv_table)).getText().toString());
	}

	/** Apply with the slider untouched writes the reduction shown, not one left from before. */
	@Test
	public void applyWithTheSliderAtZeroKeepsTheShownReduction() throws Exception {
		new File(ARM_VOLT).delete();
		write(CPUFREQ + "UV_mV_table", "0 0 25 25 50 50\n");
		// A leftover "uv" of 100 must not reach the write: row 0's value is 0, so the table comes
		// back unchanged.
		prefs().edit().putInt("uv", 100).commit();
		Activity screen = slider(0, UndervoltageSeekBarTableActivity.class);
		click(screen.findViewById(R.id.btn_conf_uv_table));
		assertEquals("0 0 25 25 50 50 \n", read(CPUFREQ + "UV_mV_table"));
	}

	@Test
	public void cpuInfoShowsProcCpuinfo() throws Exception {
		MainActivity activity = launch();
		tab(activity, 3);
		String shown = ((TextView) activity.findViewById(R.id.text_cpu_info)).getText().toString();
		// The tab shows /proc/cpuinfo line for line, with the same first line and the same number
		// of lines.
		String[] lines = read("/proc/cpuinfo").split("\n");
		assertTrue(shown.startsWith(lines[0] + "\n"));
		assertEquals(lines.length, shown.split("\n").length);
	}
}
