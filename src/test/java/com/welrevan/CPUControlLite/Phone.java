package com.welrevan.CPUControlLite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.stream.Stream;

import offers.OffersServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Test helpers: the stand-in phone's files, the app's start as Android runs it, and its screens.
 * As the tests' base class, it starts each test on the files as shipped and ends it once the
 * threads the app started have ended.
 */
abstract class Phone {

	@Before
	public void resetPhone() throws IOException {
		reset();
	}

	@After
	public void awaitApp() throws InterruptedException {
		awaitAppThreads();
	}

	static final Path SYS = Paths.get("stubs/device/sys");
	static final String CPUFREQ = "/sys/devices/system/cpu/cpu0/cpufreq/";
	static final String ARM_VOLT = "/sys/class/misc/customvoltage/arm_volt";
	static final String SCHEDULER = "/sys/block/mmcblk0/queue/scheduler";

	/** Puts the stand-in phone's files back as shipped; the tests run under stubs/device/run. */
	static void reset() throws IOException {
		if (!new File("/sys/class/misc/customvoltage").isDirectory()) {
			throw new IllegalStateException("run the tests under stubs/device/run");
		}
		try (Stream<Path> files = Files.walk(SYS)) {
			for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
				Files.copy(file, Paths.get("/sys").resolve(SYS.relativize(file)), StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	static String read(String path) throws IOException {
		return new String(Files.readAllBytes(Paths.get(path)));
	}

	static void write(String path, String text) throws IOException {
		Files.write(Paths.get(path), text.getBytes());
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the view shows the text that a background read posts to it. */
	static void awaitText(View view, String text) throws InterruptedException {
		for (int i = 0; i < 200 && !text.equals(((TextView) view).getText().toString()); i++) {
			Thread.sleep(50);
			idle();
		}
		assertEquals(text, ((TextView) view).getText().toString());
	}

	/** Waits for the threads the app started (the offers fetch, each poll) and runs what they posted. */
	static void awaitAppThreads() throws InterruptedException {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().startsWith("Thread-")) {
				thread.join(5000);
			}
		}
		idle();
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app());
	}

	/** Starts MainActivity as Android does and waits until its offers fetch has ended. */
	static MainActivity launch() throws InterruptedException {
		HashMap<String, Offer> before = MainActivity.offers;
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (int i = 0; i < 200 && MainActivity.offers == before; i++) {
			Thread.sleep(50);
		}
		assertNotSame("the offers fetch ended", before, MainActivity.offers);
		idle();
		return activity;
	}

	/** The pager's row of page titles. */
	static ViewGroup titles(MainActivity activity) {
		ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.pager)).getChildAt(0);
		return (ViewGroup) strip.getChildAt(0);
	}

	/** The pager's titles, each followed by '|'. */
	static String tabTitles(MainActivity activity) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < titles(activity).getChildCount(); i++) {
			text.append(((TextView) titles(activity).getChildAt(i)).getText()).append('|');
		}
		return text.toString();
	}

	/** Taps the pager's title at the given position. */
	static void tab(MainActivity activity, int position) {
		titles(activity).getChildAt(position).performClick();
		idle();
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	static void click(View view) {
		view.performClick();
		idle();
	}

	static Intent started() {
		return shadowOf(app()).getNextStartedActivity();
	}

	/** Serves a folder whose get-offers.php holds the given body, and points the app at it. */
	static HttpServer serve(String body) throws IOException {
		File folder = Files.createTempDirectory("offers").toFile();
		Files.write(new File(folder, "get-offers.php").toPath(), body.getBytes());
		return serve(folder);
	}

	static HttpServer serve(File folder) throws IOException {
		HttpServer server = OffersServer.start(folder);
		prefs().edit().putString("server_url", OffersServer.url(server)).commit();
		return server;
	}

	/** One offer of get-offers.php. */
	static String offer(String type, String pkg) {
		return "{\"app_name\":\"App " + type + "\",\"package_name\":\"" + pkg + "\",\"app_description\":\"About "
				+ pkg + "\",\"offer\":\"" + type + "\",\"discount\":\"30\",\"image\":\"none\",\"new_offer\":\"2\","
				+ "\"message\":\"News of " + pkg + "\"}";
	}

	static String offers(String... offers) {
		return "{\"result_data\":[" + String.join(",", offers) + "]}";
	}
}
