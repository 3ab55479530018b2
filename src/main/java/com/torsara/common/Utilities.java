package com.torsara.common;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.StatFs;
import android.text.format.Formatter;
import android.util.Log;

import com.torsara.common.configuration.Environment;
import com.stericson.RootTools.RootTools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

/**
 * Method wrapper class for common functionality that is used within anything related to the com.torsara.player.
 */
public final class Utilities {
    /**
     * Statics shared by every instance; the constructor overwrites them, so the most recently
     * created Utilities decides which context all static methods use.
     */
    private static Context _context;
    private static WifiManager _wifiManager;
    private static ActivityManager _activityManager;
    private static final DateTimeFormatter fmt = ISODateTimeFormat.dateTimeNoMillis();

    private static final Uri SETTINGS_URI = Uri.parse("content://com.torsara.settings");

    /**
     * Released once by the setup thread after the SD ID read finishes, whether or not that read
     * succeeded; it is never reset, so only the first runSetup call gates waiters.
     */
    private static final CountDownLatch _setupDone = new CountDownLatch(1);

    /**
     * Nothing shown here changes this from 0, so getMultiTV returns 1 unless something else sets
     * it.
     */
    private static int _multiTv = 0;

    private static String _sdId;

    private static final Object _setupInfoLock = new Object();

    /**
     * Constructor for Utilities package to bring in context and other common objects that can only be created via
     * context.
     *
     * @param context Application context passed from instance that uses this.
     */
    public Utilities(Context context) {
        // Assigning the static fields here means every static method depends on some instance
        // having been constructed first; before that, _context is null.
        _context = context;
        _wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        _activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // Starts the background SD ID read; getSdId blocks until it finishes.
        runSetup();
    }

    /**
     * Attempts to add the current version of this application to the version database.
     */
    public static void updateVersionDatabase() {
        Log.i("Utilities", "Attempting to add to version database.");
        Thread dbUpdateThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ContentValues versionValues = new ContentValues();
                    Uri appsUri = Uri.parse("content://com.torsara.apps");
                    versionValues.put("APPLICATION", _context.getPackageName());
                    versionValues.put("VERSION", _context.getPackageManager()
                            .getPackageInfo(_context.getPackageName(), 0).versionCode);
                    versionValues.put("TIME", fmt.print(new DateTime()));

                    // The package name is placed directly inside the quoted selection, so a name
                    // containing a quote would break the query.
                    Cursor cur = _context.getContentResolver().query(appsUri, null,
                            "APPLICATION='" + _context.getPackageName() + "'", null, null);
                    // Update when a row for this package already exists, otherwise insert, which
                    // keeps one row per application.
                    if (cur.getCount() > 0) {
                        Log.i("Utilities", "Found " + _context.getPackageName() + " in database, updating now.");
                        _context.getContentResolver().update(appsUri, versionValues,
                                "APPLICATION='" + _context.getPackageName() + "'", null);
                    } else {
                        Log.i("Utilities", "Could not find " + _context.getPackageName() + " in database, inserting now.");
                        _context.getContentResolver().insert(appsUri, versionValues);
                    }
                    cur.close();

                    Log.i("Utilities", "Successfully added current version of " + _context.getPackageName() + " to the database.");
                } catch (Exception e) {
                    Log.e("Utilities", "Error: " + e);
                }
            }
        });
        dbUpdateThread.start();
    }

    /**
     * @return Returns the EDU ID associated with the Player currently utilizing this.
     */
    public static String getEduId() {
        return getEduInfoSetting("eduid");
    }

    /**
     * @return Returns the EDU Token associated with the Player currently utilizing this.
     */
    public static String getEduToken() {
        return getEduInfoSetting("edutoken");
    }

    /**
     * @return Returns the EDU Name associated with the Player currently utilizing this.
     */
    public static String getEduName() {
        return getEduInfoSetting("eduname");
    }

    /**
     * @return Returns the TV Command Set associated with the Player currently utilizing this.
     */
    public static String getTvSet() {
        return getEduInfoSetting("tvcommandset");
    }

    /**
     * @return Returns the Environment associated with the Player currently utilizing this.
     */
    public static Environment getEduEnvironment() {
        return Environment.fromString(getEduInfoSetting("environment"));
    }

    /**
     * Reads a single value from the settings provider by key, serialized with setPlayerSetting
     * through _setupInfoLock. Returns null when the cursor is null or has no row for the key.
     */
    private static String getEduInfoSetting(String key) {
        String result = null;
        synchronized (_setupInfoLock) {
            Cursor setupCursor = null;
            try {
                setupCursor = _context.getContentResolver().query(
                        SETTINGS_URI,
                        new String[]{"value"},
                        "key=?",
                        new String[]{key},
                        null);
                if (setupCursor != null && setupCursor.moveToFirst()) {
                    result = setupCursor.getString(setupCursor.getColumnIndexOrThrow("value"));
                }
            } finally {
                if (setupCursor != null) {
                    setupCursor.close();
                }
            }
        }
        return result;
    }

    /**
     * @return Returns back the SD ID associated with the terminal running the application.
     */
    public static String getSdId() {
        // Blocks until setup has counted down; if the wait is interrupted, returns whatever _sdId
        // holds at that moment, which may still be null.
        waitForSetupDone();
        return _sdId;
    }

    private static void setSdId() {
        try {
            // Reads the first line of the eMMC card identification file. On any failure _sdId
            // stays null and the error is only logged.
            BufferedReader bufferedReader = new BufferedReader(new FileReader("/sys/block/mmcblk0/device/cid"));
            try {
                _sdId = bufferedReader.readLine();
            } finally {
                bufferedReader.close();
            }
        } catch (Exception ex) {
            Log.i("Utilities", "[Method: setSDID] " + ex);
        }
    }

    /**
     * @return Returns the Time Zone associated with Player on instance of running.
     */
    public static String getTimeZone() {
        return getEduInfoSetting("timezone");
    }

    /**
     * @return Returns the multi-TV setting, or 1 when multi-TV is disabled.
     */
    public static int getMultiTV() {
        // When _multiTv is non-zero, a missing or non-numeric "multitv" setting makes parseInt
        // throw.
        return _multiTv != 0 ? Integer.parseInt(getEduInfoSetting("multitv")) : 1;
    }

    /**
     * @return Returns the input setting.
     */
    public static String getInput() {
        return getEduInfoSetting("input");
    }

    /**
     * @return Returns the volume setting from the settings provider.
     */
    public static String getVolume() {
        return getEduInfoSetting("volume");
    }

    /**
     * Upsert: tries an update first and inserts with the key only when no row matched. The lock
     * stops concurrent readers and writers from interleaving between the update and the insert.
     */
    public static void setPlayerSetting(String key, String value) {
        synchronized (_setupInfoLock) {
            Log.i("Utilities", String.format("Set player setting [%s=%s].", key, value));
            try {
                ContentValues values = new ContentValues();
                values.put("value", value);
                ContentResolver resolver = _context.getContentResolver();
                int rows = resolver.update(
                        SETTINGS_URI,
                        values,
                        "key = ?",
                        new String[]{key});
                if (rows == 0) {
                    values.put("key", key);
                    resolver.insert(
                            SETTINGS_URI,
                            values);
                }
            } catch (Exception e) {
                Log.e("Utilities", "Error: " + e);
            }
        }
    }

    /**
     * @return Returns back the SSID associated with the network that the terminal is currently connected to. Will
     * return back No network if the WiFi manager is unavailable.
     */
    public static String getSsid() {
        // Without a WiFi manager this returns the text "No network", but getIpAddress returns
        // null, so callers have to check both.
        return _wifiManager != null ? _wifiManager.getConnectionInfo().getSSID() : "No network";
    }

    /**
     * @return Returns back the RSSI associated with the network that the terminal is currently connected to, or 0 if
     * the WiFi manager is unavailable.
     */
    public static long getRssi() {
        return _wifiManager != null ? _wifiManager.getConnectionInfo().getRssi() : 0;
    }

    /**
     * @return Returns back the IP Address associated with the network that the terminal is currently connected to.
     */
    public static String getIpAddress() {
        return _wifiManager != null ? Formatter.formatIpAddress(_wifiManager.getConnectionInfo().getIpAddress()) : null;
    }

    /**
     * @return Returns back the MAC Address associated with the wireless card that the terminal is currently connected to.
     */
    public static String getMac() {
        return _wifiManager != null ? _wifiManager.getConnectionInfo().getMacAddress() : "No network";
    }

    /**
     * @return Returns back the available Android memory on the system, in kilobytes.
     */
    public static long getAndroidAvailableMemory() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        _activityManager.getMemoryInfo(memoryInfo);
        // Converts bytes to kilobytes; for example 524288000 bytes gives 512000.
        long availableMemory = memoryInfo.availMem / 1024;
        return availableMemory;
    }

    /**
     * @return Returns back the free Linux memory on the system.
     */
    public static long getLinuxAvailableMemory() {
        // /proc/meminfo line 2 is MemFree. Units and non-digits are stripped, so "MemFree: 123456
        // kB" gives 123456. After an IOException the string is still "", and parseLong throws
        // NumberFormatException.
        String freeSize = "";
        try {
            RandomAccessFile randomAccessFile = new RandomAccessFile("/proc/meminfo", "r");
            randomAccessFile.readLine();
            freeSize = randomAccessFile.readLine().split(":")[1].trim();
            freeSize = freeSize.replaceAll("[^\\d.]", "");
            randomAccessFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        long freeMemory = Long.parseLong(freeSize);
        return freeMemory;
    }

    /**
     * @return Returns back the total Linux memory on the system.
     */
    public static long getLinuxTotalMemory() {
        // Uses the first /proc/meminfo line, which is MemTotal; the same stripping and
        // empty-string failure apply as above.
        String totalSize = "";
        try {
            RandomAccessFile randomAccessFile = new RandomAccessFile("/proc/meminfo", "r");
            totalSize = randomAccessFile.readLine().split(":")[1].trim();
            totalSize = totalSize.replaceAll("[^\\d.]", "");
            randomAccessFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        long totalMemory = Long.parseLong(totalSize);
        return totalMemory;
    }

    /**
     * @return Returns back the percentage of CPU usage currently.
     */
    public static int getCpuUsage() {
        int curCpu = 0;
        try {
            RandomAccessFile randomAccessFile = new RandomAccessFile("/proc/stat", "r");
            // The aggregate "cpu" line starts with two spaces, so splitting on single spaces
            // leaves an empty token at index 1. The counters therefore start at index 2, and index
            // 5 is idle.
            String[] temp = randomAccessFile.readLine().split(" ");

            long idle1 = Long.parseLong(temp[5]);
            long cpu1 = Long.parseLong(temp[2]) + Long.parseLong(temp[3]) + Long.parseLong(temp[4])
                    + Long.parseLong(temp[6]) + Long.parseLong(temp[7]) + Long.parseLong(temp[8]);

            try {
                // Two samples of the cumulative counters taken 360 ms apart; usage is the busy
                // delta divided by the total delta.
                Thread.sleep(360);
            } catch (Exception e) {
            }

            randomAccessFile.seek(0L);
            String load = randomAccessFile.readLine();
            randomAccessFile.close();
            temp = load.split(" ");

            long idle2 = Long.parseLong(temp[5]);
            long cpu2 = Long.parseLong(temp[2]) + Long.parseLong(temp[3]) + Long.parseLong(temp[4])
                    + Long.parseLong(temp[6]) + Long.parseLong(temp[7]) + Long.parseLong(temp[8]);

            // Example: busy rises by 30 and idle by 70, giving 30/100 = 0.30, which rounds to 30.
            // If the counters did not move, the divisor is 0 and the float result is NaN, which
            // Math.round turns into 0.
            float decimal = (float) (cpu2 - cpu1) / ((cpu2 + idle2) - (cpu1 + idle1));
            curCpu = Math.round(100 * decimal);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return curCpu;
    }

    /**
     * @return Returns whether or not external memory is available on the system.
     */
    public static boolean externalMemoryAvailable() {
        return android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }

    /**
     * @return Returns back the available internal storage size available of the system.
     */
    public static long getAvailableInternalStorageSize() {
        File path = android.os.Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // Result in kilobytes. getBlockSize and getAvailableBlocks return int, and multiplying
        // them as longs avoids overflow on large volumes.
        return availableBlocks * blockSize / 1024;
    }

    /**
     * @return Returns back the total internal storage size available of the system.
     */
    public static long getTotalInternalStorageSize() {
        File path = android.os.Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize / 1024;
    }

    /**
     * @return Returns back the available external storage size available of the system.
     */
    public static long getAvailableExternalStorageSize() {
        // Returns 0 when external storage is not mounted, the same value a full or empty volume
        // would give.
        if (externalMemoryAvailable()) {
            File path = android.os.Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            return availableBlocks * blockSize / 1024;
        } else {
            return 0;
        }
    }

    /**
     * @return Returns back the total external storage size available of the system.
     */
    public static long getTotalExternalStorageSize() {
        if (externalMemoryAvailable()) {
            File path = android.os.Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            return totalBlocks * blockSize / 1024;
        } else {
            return 0;
        }
    }

    /**
     * @param packageName Package name that should be sent with the heartbeat receiver
     *
     * Starts a scheduler that broadcasts a heartbeat intent for the given package to com.torsara.educommand every
     * second.
     */
    public static void createAliveHeartbeat(String packageName) {
        // Every call creates a new executor that is never shut down, so each call adds one more
        // broadcaster that sends once per second.
        ScheduledExecutorService executorService = Executors.newSingleThreadScheduledExecutor();
        executorService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(String.format("%s.HEARTBEAT", packageName));
                intent.setPackage("com.torsara.educommand");
                _context.sendBroadcast(intent);
            }
        }, 0, 1, TimeUnit.SECONDS);
    }

    /**
     * @param packagename Package name that associates to the Android application package identifier.
     *
     * @return Returns back the Android application package identifier for a given package name.
     */
    public static String getPackageId(String packagename) {
        String packageId = null;
        String methodName = String.format("[Method: getPackageId(%s)] ", packagename);
        try {
            GetPackageIdCommand command = new GetPackageIdCommand(packagename);
            // Runs the command in a root shell; blocks until it completes. Returns null on failure
            // or any exception.
            RootTools.getShell(true).add(command);
            command.waitForCompletion();
            if (!command.isSuccess()) {
                String errorMessage = command.getErrorMessage();
                errorMessage = errorMessage == null ? "Unknown error." : errorMessage;

                Log.i("Utilities", methodName + errorMessage);
            } else {
                packageId = command.getResult();
            }
        } catch (Exception ex) {
            Log.i("Utilities", methodName + ex);
        }
        return packageId;
    }

    /**
     * @return Return Android OS Activity Manager instance
     */
    public static ActivityManager getActivityManager() {
        return _activityManager;
    }

    public static void runSetup() {
        Thread setupThread = new Thread(new Runnable() {
            @Override
            public void run() {
                setSdId();
                _setupDone.countDown();
            }
        });
        setupThread.start();
    }

    private static void waitForSetupDone() {
        try {
            // An interrupt ends the wait silently without restoring the interrupt flag.
            _setupDone.await();
        } catch (InterruptedException ex) {}
    }

    /**
     * @return Returns whether or not if the device has access to the internet
     */
    public static boolean isOnline() {
        boolean isOnline = false;
        try {
            URL url = new URL("https://google.com");
            URLConnection connection = url.openConnection();
            // Only the connect timeout is set; reading the response has no timeout. Any status
            // other than 200, including a redirect that is not followed, counts as offline.
            connection.setConnectTimeout(5000);
            HttpURLConnection httpConnection = (HttpURLConnection)connection;
            int code = httpConnection.getResponseCode();
            if (code == 200) {
                isOnline = true;
            } else {
                httpConnection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isOnline;
    }
}
