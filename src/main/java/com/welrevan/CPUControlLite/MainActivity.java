/*
 * Runs the app's main screen. On creation it reads the kernel's I/O scheduler, CPU governor,
 * frequency and voltage files through root shells, stores the values in shared preferences, and
 * chooses a voltage loader by which sysfs file exists. The static prefs must be assigned before
 * any loader or dialog uses it. undervoltageSupported, set during that probe, decides whether the
 * pager shows five pages or four. An opening counter in preferences chooses between a welcome
 * dialog, a rating prompt, or offers plus a full-screen ad, and back presses can pass through an
 * exit ad whose closing finishes the activity.
 */
package com.welrevan.CPUControlLite;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.base.Appnext;
import com.appnext.core.AppnextAdCreativeType;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.google.android.gms.ads.j;
import com.google.android.gms.ads.l;
import com.google.android.gms.ads.p;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.concurrent.TimeoutException;

public class MainActivity extends androidx.appcompat.app.d {

    /**
     * Created in onCreate before the voltage probe; its page count, pages and titles read
     * undervoltageSupported each time they are asked for, so clearing that flag later still
     * changes what the pager shows.
     */
    SectionsPagerAdapter pagerAdapter;

    ViewPager viewPager;

    /**
     * Looked up in onCreate before initAds, so it exists before any ad callback can call
     * loadBannerAd and add views to it.
     */
    private LinearLayout adContainer;
    /**
     * Stays null until loadBannerAd first runs, which only some opening paths and ad callbacks
     * trigger; onDestroy, onPause and onResume therefore check for null before forwarding to it.
     */
    private l adView;

    // Appnext and AdMob Interstitials
    private Interstitial appnextInterstitialMain;
    /**
     * Loaded in initAds only when a network is available; onBackPressed shows it once loaded, and
     * its close callback finishes the activity.
     */
    private Interstitial appnextInterstitialExit;
    /**
     * Requested only from the main Appnext interstitial's error callback, so it acts as that ad's
     * fallback.
     */
    com.google.android.gms.ads.i adMobInterstitial;
    /**
     * Requested only when the exit Appnext interstitial reports an error; onBackPressed turns to
     * it when the exit ad has not loaded.
     */
    com.google.android.gms.ads.i backupInterstitialAd;

    // Shared preferences and offers
    private static SharedPreferences prefs;
    /**
     * Volatile so the map assigned by the background fetch in onCreate is seen by the main thread.
     * Because it is static, a map fetched during an earlier activity instance in the same process
     * is still there for a later opening.
     */
    public static volatile HashMap<String, Offer> offers = new HashMap<>();
    /**
     * Created in onCreate and used from two threads: the background thread fetches and parses
     * offers, and the main thread shows them.
     */
    private OfferManager offersManager;

    // Voltage interface
    public static int uvTableLineCount;
    /**
     * Cleared in onCreate only when neither voltage file exists; SectionsPagerAdapter then leaves
     * out the undervoltage page.
     */
    private boolean undervoltageSupported = true;


    /**
     * Counts lines present in UV table
     */
    private void countUvTableLines() {
        String line;
        int lineCount = 0;

        // Every line the root shell prints is counted, so the result is the table's line count as
        // read. On an IOException the static count keeps its earlier value (0 if never set), and
        // onCreate then runs neither table loader.
        try {
            Process process = Runtime.getRuntime().exec("su");
            DataOutputStream os = new DataOutputStream(process.getOutputStream());
            os.writeBytes("cat /sys/devices/system/cpu/cpu0/cpufreq/UV_mV_table\n");
            // The exit command ends the root shell so waitFor can return; without it the shell
            // would keep waiting for more commands on its input.
            os.writeBytes("exit\n");
            os.flush();

            try {
                process.waitFor();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            while ((line = reader.readLine()) != null) {
                lineCount++;
            }
            uvTableLineCount = lineCount;
            process.destroy();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Copies all bundled assets to the external storage root
     */
    private void copyAssetsToStorage() {
        AssetManager manager = getAssets();
        String[] files = null;

        try {
            files = manager.list("");
        } catch (IOException e) {
            e.printStackTrace();
        }

        // list("") returns the top-level asset names. Each is copied on its own, and an exception
        // on one file is logged while the loop goes on to the next.
        for (String filename : files) {
            InputStream inputStream;
            OutputStream outputStream;
            try {
                inputStream = manager.open(filename);
                // Each file goes to the external storage root under its asset name, replacing any
                // existing file with that name.
                outputStream = new FileOutputStream(Environment.getExternalStorageDirectory().toString() + "/" + filename);
                copyStream(inputStream, outputStream);

                inputStream.close();
                outputStream.flush();
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows dialog asking user to rate the application
     */
    private void showFeedbackDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Not cancelable, so the user must pick a button. Only rate-now and do-not-show-again
        // clear show_feedback; remind-me-later just closes, so onCreate shows the prompt again at
        // the next opening count that is a multiple of four.
        builder.setCancelable(false);
        builder.setTitle(R.string.feedback);
        builder.setMessage(R.string.feedback_msg);

        builder.setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The market scheme with this app's own package name opens its store listing.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                startActivity(intent);
                prefs.edit().putBoolean("show_feedback", false).apply();
            }
        });

        builder.setNeutralButton(R.string.remind_me_later, null);

        builder.setNegativeButton(R.string.do_not_show_again, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                prefs.edit().putBoolean("show_feedback", false).apply();
            }
        });

        builder.show();
    }

    /**
     * Shows welcome dialog with links to the developer social profiles
     */
    private void showWelcomeDialog() {
        // Each button opens its profile in whatever app handles ACTION_VIEW. The dialog is
        // cancelable and saves nothing; onCreate shows it only when the opening counter is 0.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.welcome);
        builder.setMessage(R.string.welcome_msg);
        builder.setPositiveButton(R.string.facebook, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/exampledev/"));
                startActivity(intent);
            }
        });
        builder.setNeutralButton(R.string.twitter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/exampledev"));
                startActivity(intent);
            }
        });
        builder.setNegativeButton(R.string.googleplus, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://google.com/+exampledev"));
                startActivity(intent);
            }
        });
        builder.show();
    }

    /**
     * Loads default system CPU settings and CPU info
     */
    private void loadCpuSettings() {
        String line;
        int lineCounter = 0;

        // All six reads share one root shell, and the output is parsed by position. Each command
        // before the last must print exactly one line, in the order the lineCounter branches below
        // expect.
        try {
            Process process = Runtime.getRuntime().exec("su");
            DataOutputStream os = new DataOutputStream(process.getOutputStream());
            os.writeBytes("cat /sys/block/mmcblk0/queue/scheduler\n");
            os.writeBytes("cat /sys/devices/system/cpu/cpu0/cpufreq/scaling_available_governors\n");
            os.writeBytes("cat /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor\n");
            os.writeBytes("cat /sys/devices/system/cpu/cpu0/cpufreq/scaling_min_freq\n");
            os.writeBytes("cat /sys/devices/system/cpu/cpu0/cpufreq/scaling_max_freq\n");
            os.writeBytes("awk '{print $1}' /sys/devices/system/cpu/cpu0/cpufreq/stats/time_in_state\n");
            os.writeBytes("exit\n");
            os.flush();
            try {
                process.waitFor();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            StringBuilder sb = new StringBuilder();
            StringBuilder sb2 = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                if (lineCounter == 0) {
                    String[] schedulers = line.split(" ");
                    String str;
                    for (int i = 0; i < schedulers.length; i++) {
                        // Example: "noop deadline [cfq]" yields the list "noop\ndeadline\ncfq\n".
                        // The bracketed entry loses its first and last characters to become "cfq",
                        // which is saved as both the current and the boot scheduler.
                        if (schedulers[i].charAt(0) == '[') {
                            str = schedulers[i].substring(0, schedulers[i].length() - 1).substring(1);
                            sb2.append(str);
                            sb2.append("\n");
                            prefs.edit().putString("cur_sched", str).commit();
                            prefs.edit().putString("boot_scheduler", str).commit();
                        } else {
                            sb2.append(schedulers[i]);
                            sb2.append("\n");
                        }
                    }
                    prefs.edit().putString("def_schedulers", sb2.toString()).commit();
                } else if (lineCounter == 1) {
                    // The governors line is stored exactly as printed, still space-separated.
                    prefs.edit().putString("def_gov", line).commit();
                } else if (lineCounter == 2) {
                    prefs.edit().putString("cur_gov", line).commit();
                    prefs.edit().putString("boot_gov", line).commit();
                } else if (lineCounter == 3) {
                    // Dropping the last three digits turns kHz into MHz for the current value,
                    // e.g. "200000" becomes "200"; the boot value keeps every digit.
                    prefs.edit().putString("cur_min_freq", line.substring(0, line.length() - 3)).commit();
                    prefs.edit().putString("boot_min_freq", line).commit();
                } else if (lineCounter == 4) {
                    prefs.edit().putString("cur_max_freq", line.substring(0, line.length() - 3)).commit();
                    prefs.edit().putString("boot_max_freq", line).commit();
                } else if (lineCounter > 4) {
                    // Each frequency is cut the same way, and the growing list is rewritten after
                    // every line. def_freq therefore ends up holding all frequencies in MHz, one
                    // per line, e.g. "1200\n1000\n".
                    sb.append(line.substring(0, line.length() - 3));
                    sb.append("\n");
                    prefs.edit().putString("def_freq", sb.toString()).commit();
                }
                lineCounter++;
            }
            process.destroy();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads default system UV table and UV set
     */
    private void loadMultiLineUvTable() {
        String line;
        try {
            Process process = Runtime.getRuntime().exec("su");
            DataOutputStream os = new DataOutputStream(process.getOutputStream());
            os.writeBytes("cat /sys/devices/system/cpu/cpu0/cpufreq/UV_mV_table\n");
            os.writeBytes("exit\n");
            os.flush();
            try {
                process.waitFor();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            StringBuilder sb = new StringBuilder();

            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            while ((line = reader.readLine()) != null) {
                // def_uv_table1 gets the whole table text with a newline after each line.
                sb.append(line).append("\n");
            }
            prefs.edit().putString("def_uv_table1", sb.toString()).commit();
            process.destroy();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Written even when the read above failed, since the IOException is only logged.
        prefs.edit().putInt("uv_table_lines", 2).commit();

        // Separate from the builder inside the try block; it is final so the anonymous command
        // below can append to it.
        final StringBuilder sb = new StringBuilder();

        if (b.b.a.a_2.b()) {
            // awk prints the second whitespace-separated field of each table line. Each line
            // handed to the override is appended with a trailing space, and the joined set is
            // saved after every line, so lines "a 1250" and "b 1200" leave "1250 1200 ".
            b.b.a.c.a_2 cmd = new b.b.a.c.a_2(0, "awk '{print $2}' /sys/devices/system/cpu/cpu0/cpufreq/UV_mV_table") {
                @Override
                public void a(int id, String line) {
                    sb.append(line).append(" ");
                    prefs.edit().putString("boot_uv_set_table1", sb.toString()).commit();
                }
            };

            // Each failure type is logged and ignored, keeping whatever part of the boot set was
            // already saved.
            try {
                b.b.a.a_2.a(true).a(cmd);
                cmd.b();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (TimeoutException e) {
                e.printStackTrace();
            } catch (b.b.a.b.a_2 e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads default system UV table and UV set
     */
    private void loadSingleLineUvTable() {
        String line;
        try {
            Process process = Runtime.getRuntime().exec("su");
            DataOutputStream os = new DataOutputStream(process.getOutputStream());
            // The frequency labels come from time_in_state's first column, not from the voltage
            // table.
            os.writeBytes("awk '{print $1}' /sys/devices/system/cpu/cpu0/cpufreq/stats/time_in_state\n");
            os.writeBytes("exit\n");
            os.flush();
            try {
                process.waitFor();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            StringBuilder sb = new StringBuilder();

            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                // Removes the last three characters of the line just appended and adds a unit, so
                // "1200000" becomes "1200 MHz".
                sb.setLength(sb.length() - 3);
                sb.append(" MHz").append("\n");
            }
            prefs.edit().putString("def_uv_table", sb.toString()).commit();
            process.destroy();
        } catch (IOException e) {
            e.printStackTrace();
        }

        prefs.edit().putInt("uv_table_lines", 1).commit();

        final StringBuilder sb = new StringBuilder();

        if (b.b.a.a_2.b()) {
            // Lines reach the builder with no separator, so boot_uv_set_table holds the printed
            // table lines run together.
            b.b.a.c.a_2 cmd = new b.b.a.c.a_2(0, "cat /sys/devices/system/cpu/cpu0/cpufreq/UV_mV_table") {
                @Override
                public void a(int id, String line) {
                    sb.append(line);
                    prefs.edit().putString("boot_uv_set_table", sb.toString()).commit();
                }
            };

            try {
                b.b.a.a_2.a(true).a(cmd);
                cmd.b();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (TimeoutException e) {
                e.printStackTrace();
            } catch (b.b.a.b.a_2 e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads default system undervoltage settings
     */
    private void loadUvVoltage() {
        String line;

        try {
            Process process = Runtime.getRuntime().exec("su");
            DataOutputStream os = new DataOutputStream(process.getOutputStream());
            os.writeBytes("cat /sys/class/misc/customvoltage/arm_volt\n");
            os.writeBytes("exit\n");
            os.flush();
            try {
                process.waitFor();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            StringBuilder sb = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            // def_uv keeps arm_volt's full text, with a newline after each line.
            prefs.edit().putString("def_uv", sb.toString()).commit();
            process.destroy();
        } catch (IOException e) {
            e.printStackTrace();
        }

        final StringBuilder sb = new StringBuilder();

        if (b.b.a.a_2.b()) {
            // As with the multi-line table, the second field of each arm_volt line is joined with
            // trailing spaces into boot_uv_set, which is saved after every line.
            b.b.a.c.a_2 cmd = new b.b.a.c.a_2(0, "awk '{print $2}' /sys/class/misc/customvoltage/arm_volt") {
                @Override
                public void a(int id, String line) {
                    sb.append(line).append(" ");
                    prefs.edit().putString("boot_uv_set", sb.toString()).commit();
                }
            };
            try {
                b.b.a.a_2.a(true).a(cmd);
                cmd.b();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (TimeoutException e) {
                e.printStackTrace();
            } catch (b.b.a.b.a_2 e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Queries the active network
     *
     * @return whether it is connected
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // getActiveNetworkInfo returns null when no network is active, and that counts as offline
        // here.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Initializes the ad SDKs and sets up the interstitial ads
     */
    private void initAds() {

        j.a(getApplicationContext(), "YOUR_ADMOB_APP_ID");

        // Initialize Appnext SDK
        Appnext.init(this);

        // Appnext Interstitials
        appnextInterstitialMain = new Interstitial(this, "YOUR_APPNEXT_MAIN_PLACEMENT_ID");
        appnextInterstitialMain.setMute(true);
        appnextInterstitialMain.setBackButtonCanClose(true);
        appnextInterstitialMain.setOnAdLoadedCallback(new OnAdLoaded() {
            @Override
            public void adLoaded(String bannerId, AppnextAdCreativeType creativeType) {
                // A loaded main ad is shown at once, with a banner loaded alongside it. Calling
                // loadAd in onCreate is therefore enough to display it.
                appnextInterstitialMain.showAd();
                loadBannerAd();
            }
        });
        appnextInterstitialMain.setOnAdErrorCallback(new OnAdError() {
            @Override
            public void adError(String error) {
                // if Appnext Interstitial is not loaded, then it loads AdMob one
                com.google.android.gms.ads.d adRequest = new com.google.android.gms.ads.d.a_2().a();
                adMobInterstitial.a(adRequest);

                // and loads Banner as well
                loadBannerAd();
            }
        });

        // Appnext Exit
        appnextInterstitialExit = new Interstitial(this, "YOUR_APPNEXT_EXIT_PLACEMENT_ID");
        appnextInterstitialExit.setMute(true);
        appnextInterstitialExit.setBackButtonCanClose(true);
        appnextInterstitialExit.setOnAdErrorCallback(new OnAdError() {
            @Override
            public void adError(String error) {
                com.google.android.gms.ads.d adRequest = new com.google.android.gms.ads.d.a_2().a();
                backupInterstitialAd.a(adRequest);
            }
        });
        // Closing the exit ad ends the activity, which is how the exit-ad path of onBackPressed
        // leaves the app without calling super.
        appnextInterstitialExit.setOnAdClosedCallback(new OnAdClosed() {
            @Override
            public void onAdClosed() {
                finish();
            }
        });

        // AdMob Interstitial, shown as soon as it is loaded
        adMobInterstitial = new com.google.android.gms.ads.i(this);
        adMobInterstitial.a("YOUR_ADMOB_INTERSTITIAL_UNIT_ID");
        adMobInterstitial.a(new com.google.android.gms.ads.b_2() {
            @Override
            public void d() {
                super.d();
                adMobInterstitial.c();
            }
        });

        // AdMob Backup for Exit
        backupInterstitialAd = new com.google.android.gms.ads.i(this);
        backupInterstitialAd.a("YOUR_ADMOB_EXIT_INTERSTITIAL_UNIT_ID");
        backupInterstitialAd.a(new com.google.android.gms.ads.b_2() {
            @Override
            public void a() {
                super.a();
                finish();
            }
        });

        // The error callbacks above use both AdMob objects, and loading starts only after both
        // have been assigned. Only the exit ad is requested here; onCreate requests the main ad
        // depending on the opening counter.
        if (isNetworkAvailable()) {
            appnextInterstitialExit.loadAd();
        }
    }

    /**
     * Loads AdMob banner ad
     */
    private void loadBannerAd() {
        float scale = getResources().getDisplayMetrics().density;

        Display display = getWindowManager().getDefaultDisplay();
        Point outSize = new Point();

        display.getSize(outSize);
        // Converts the screen width from pixels to density-independent units, e.g. 1080 px at
        // density 2.625 gives 411.
        int adWidth = (int) (outSize.x / scale);
        int adHeight = 0;

        // The width is clamped into the range 280 to 1200.
        if (adWidth >= 1200)
            adWidth = 1200;

        if (adWidth < 280)
            adWidth = 280;

        // The height is 45% of the width, with a floor of 132: a width of 411 gives 184, while the
        // minimum width of 280 gives 126, which is raised to 132.
        adHeight = (int) (0.45F * adWidth);

        if (adHeight < 132)
            adHeight = 132;

        adView = new l(this);
        LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // The cast applies to scale before the multiply, so the margin is 10 times the
        // whole-number part of the density, e.g. 20 px at density 2.0.
        int margin = (int) scale * 10;

        adParams.setMargins(0, margin, 0, margin);
        adView.setLayoutParams(adParams);
        // The override taking an error code sets the view to GONE, so it takes no layout space.
        adView.setAdListener(new com.google.android.gms.ads.b_2() {
            @Override
            public void a(int errorCode) {
                super.a(errorCode);
                adView.setVisibility(View.GONE);
            }
        });
        adView.setVideoOptions(new p.a_2()
                .a(true)
                .a());

        adView.setAdUnitId("YOUR_ADMOB_BANNER_UNIT_ID");

        // Requests a custom size built from the clamped width and height.
        adView.setAdSize(new com.google.android.gms.ads.e(adWidth, adHeight));
        com.google.android.gms.ads.d adRequest = new com.google.android.gms.ads.d.a_2().a();
        adView.a(adRequest);
        // Each call adds a new view to the container and replaces the adView field.
        adContainer.addView(adView);
    }

    @Override
    public void onBackPressed() {
        // Offline, back always goes straight to the default handling.
        if (isNetworkAvailable()) {
            // When the exit ad is shown, its close callback finishes the activity, so super is not
            // called on this path.
            if (appnextInterstitialExit.isAdLoaded()) {
                appnextInterstitialExit.showAd();
            } else if (backupInterstitialAd.b()) {
                backupInterstitialAd.c();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // Offers manager
        offersManager = new OfferManager(this);
        // Fetched off the main thread; the dialog shows them from the next open on.
        new Thread(new Runnable() {
            @Override
            public void run() {
                offers = offersManager.parseOffers(offersManager.fetchOffers());
            }
        }).start();

        // Banner ad
        adContainer = findViewById(R.id.linear_ad);

        // ViewPager and adapter
        pagerAdapter = new SectionsPagerAdapter(g());
        viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);

        // Preferences manager
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Ads
        initAds();

        // Default CPU and UV settings
        File arm_volt = new File("/sys/class/misc/customvoltage/arm_volt");
        File uv_table = new File("/sys/devices/system/cpu/cpu0/cpufreq/UV_mV_table");

        // Runs on the main thread and blocks on each root shell until it exits. It and the loaders
        // below must come after the prefs assignment above.
        loadCpuSettings();

        // arm_volt takes precedence over UV_mV_table. If the table counts 0 lines, neither loader
        // runs, voltageTableType is left unset, and the undervoltage page stays in the pager.
        if (arm_volt.exists()) {
            loadUvVoltage();
        } else if (uv_table.exists()) {
            countUvTableLines();
            if (uvTableLineCount == 1) {
                loadSingleLineUvTable();
                UndervoltageFragment.voltageTableType = 1;
            } else if (uvTableLineCount > 1) {
                loadMultiLineUvTable();
                UndervoltageFragment.voltageTableType = 2;
            }
        } else {
            undervoltageSupported = false;
            // The flag is cleared after the adapter is already set, which drops the pager from
            // five pages to four.
            pagerAdapter.b();
        }

        // Show warning and first start dialogs
        if (!prefs.getBoolean("show_warning", false)) {
            @SuppressLint("InflateParams") View checkLayout = getLayoutInflater().inflate(R.layout.check, null);

            final CheckBox warningCheckBox = checkLayout.findViewById(R.id.check_warning);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.warning));
            builder.setMessage(getString(R.string.warning_msg));
            builder.setView(checkLayout);
            builder.setCancelable(false);
            builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (warningCheckBox.isChecked()) {
                        prefs.edit().putBoolean("show_warning", true).apply();
                    }
                }
            });
            builder.show();
        }

        // Counter 0 is the first opening. Later counts of 4, 8, 12 and so on get the rating prompt
        // while show_feedback is true; every other count (1, 2, 3, 5, ...) gets offers and the
        // main interstitial.
        int counter = prefs.getInt("app_opening_counter", 0);
        if (counter == 0) {
            showWelcomeDialog();
            if (isNetworkAvailable()) {
                loadBannerAd();
            }
        } else if (counter % 4 == 0 && prefs.getBoolean("show_feedback", true)) {
            showFeedbackDialog();
            if (isNetworkAvailable()) {
                loadBannerAd();
            }
        } else {
            if (prefs.getBoolean("show_offers", true) && offers != null && !offers.isEmpty()) {
                offersManager.showOffers(offers);
            }
            if (isNetworkAvailable()) {
                // Loading is enough here, since the loaded callback set in initAds shows the ad.
                appnextInterstitialMain.loadAd();
            }
        }
        // Incremented in every onCreate, so each creation of this activity counts as an opening.
        prefs.edit().putInt("app_opening_counter", counter + 1).apply();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_activity_actions, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.a();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_about) {
            Intent i = new Intent(MainActivity.this, AboutActivity.class);
            startActivity(i);
            return true;
        } else if (id == R.id.action_safe_mode) {
            // Assets are copied on the main thread before the dialog appears, so the files are
            // already in storage when its message shows.
            copyAssetsToStorage();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setTitle(getString(R.string.safe_mode));
            builder.setMessage(getString(R.string.safe_mode_msg));
            builder.setNeutralButton(getString(R.string.ok), null);
            builder.show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.b();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.c();
        }
    }

    /**
     * Maps pager positions to pages using undervoltageSupported. With the flag set, positions 0 to
     * 4 are overclock, undervoltage, profiles, CPU info and recommended apps; without it the
     * undervoltage page is left out and the later pages shift down by one.
     */
    private class SectionsPagerAdapter extends androidx.fragment.app.j {
        SectionsPagerAdapter(androidx.fragment.app.g fm) {
            super(fm);
        }

        @Override
        public Fragment c(int position) {
            // Any position outside the current range returns null.
            if (undervoltageSupported) {
                if (position == 0) {
                    return new OverclockFragment();
                } else if (position == 1) {
                    return new UndervoltageFragment();
                } else if (position == 2) {
                    return new ProfilesFragment();
                } else if (position == 3) {
                    return new CpuInfoFragment();
                } else if (position == 4) {
                    return new RecommendedAppsFragment();
                }
            } else {
                if (position == 0) {
                    return new OverclockFragment();
                } else if (position == 1) {
                    return new ProfilesFragment();
                } else if (position == 2) {
                    return new CpuInfoFragment();
                } else if (position == 3) {
                    return new RecommendedAppsFragment();
                }
            }
            return null;
        }

        @Override
        public int a() {
            // Must agree with c and the titles: 5 pages with the undervoltage page, 4 without.
            if (undervoltageSupported) {
                return 5;
            }
            return 4;
        }

        @Override
        public CharSequence a(int position) {
            // Titles follow the same order as c. toUpperCase without a locale uses the device's
            // default locale.
            if (undervoltageSupported) {
                if (position == 0) {
                    return getString(R.string.overclock).toUpperCase();
                } else if (position == 1) {
                    return getString(R.string.undervoltage).toUpperCase();
                } else if (position == 2) {
                    return getString(R.string.profiles).toUpperCase();
                } else if (position == 3) {
                    return getString(R.string.cpu_info).toUpperCase();
                } else if (position == 4) {
                    return getString(R.string.recommended_apps).toUpperCase();
                }
            } else {
                if (position == 0) {
                    return getString(R.string.overclock).toUpperCase();
                } else if (position == 1) {
                    return getString(R.string.profiles).toUpperCase();
                } else if (position == 2) {
                    return getString(R.string.cpu_info).toUpperCase();
                } else if (position == 3) {
                    return getString(R.string.recommended_apps).toUpperCase();
                }
            }
            return null;
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1, writing only the bytes each read filled.
     * It closes neither stream; the caller does that.
     */
    private void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        int length;

        while ((length = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, length);
        }
    }

}
