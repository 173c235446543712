/*
 * Gathers app, device and network facts through Android APIs and /proc files. The instance reads
 * the app's version name once at creation. getDeviceInfo builds a DeviceInfo from that version,
 * the locale, screen size, CPU ABI and the memory and storage totals, then caches it for the life
 * of the process. The network, memory, storage and process helpers are static, read fresh on every
 * call and catch their own errors. They turn failures into "unknown", true, null entries or null
 * rather than throwing.
 */
package com.evrovan.plus.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;

import com.evrovan.plus.SogouPlus;
import com.evrovan.plus.model.DeviceInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

/**
 * Facts about the app, the device and its network that go with reported events.
 */
public class AppInfo {
    private static final String TAG = AppInfo.class.getCanonicalName();

    private static AppInfo instance;
    /**
     * Cached result of getDeviceInfo; once set, later changes of locale, screen or storage are not
     * reflected.
     */
    private static DeviceInfo deviceInfo;

    private final String appVer;

    private AppInfo(Context context) {
        String versionName = null;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logException(TAG, "package not found", e);
        }
        // Stays null when the package lookup fails, so getAppVer can return null.
        appVer = versionName;
    }

    public static synchronized AppInfo getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, so the process-wide instance does not hold on to an
            // Activity.
            instance = new AppInfo(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The app's versionName.
     */
    public String getAppVer() {
        return appVer;
    }

    /**
     * The device description, built once per process.
     */
    public static synchronized DeviceInfo getDeviceInfo(Context context) {
        if (deviceInfo == null) {
            DeviceInfo info = new DeviceInfo();
            ApplicationInfo appInfo = context.getApplicationInfo();
            CharSequence label = appInfo == null ? null : context.getPackageManager().getApplicationLabel(appInfo);
            info.setAppName(label == null ? null : label.toString());
            info.setAppVer(getInstance(context).getAppVer());
            Locale locale = Locale.getDefault();
            info.setLang(locale.getLanguage());
            info.setCountry(locale.getCountry());
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Pixel size in the orientation current at build time, e.g. 1080 by 1920 gives
            // "1080x1920"; because the result is cached, it does not change after rotation.
            info.setResolution(metrics.widthPixels + "x" + metrics.heightPixels);
            info.setKernel(System.getProperty("os.version"));
            info.setCpu(Build.CPU_ABI);
            info.setSdk(SogouPlus.versionName);
            // Only totals go into DeviceInfo: memory index 1, storage index 1 for internal and 3
            // for external; any of them may be null when reading failed.
            info.setRam(getMemoryInfo()[1]);
            Long[] storage = getStorageInfo();
            info.setRom(storage[1]);
            info.setSdcard(storage[3]);
            deviceInfo = info;
        }
        return deviceInfo;
    }

    /**
     * "none", "wifi", "mobile", "other", or "unknown" when the network state cannot be read.
     */
    public static String getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            // Having no active network and having one that is not yet connected both count as
            // "none".
            if (networkInfo == null || !networkInfo.isConnected()) {
                return "none";
            }
            switch (networkInfo.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    return "wifi";
                case ConnectivityManager.TYPE_MOBILE:
                    return "mobile";
                default:
                    return "other";
            }
        } catch (Exception e) {
            Logger.logException(TAG, "error getActiveNetworkInfo", e);
            return "unknown";
        }
    }

    /**
     * Whether a network is connected or connecting; true when the network state cannot be read.
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnectedOrConnecting();
        } catch (Exception e) {
            Logger.logException(TAG, "error getActiveNetworkInfo", e);
            // A failed read counts as available, so callers go on to try the network instead of
            // giving up.
            return true;
        }
    }

    /**
     * RAM in bytes from /proc/meminfo: [0] available, [1] total; null where unknown.
     */
    public static Long[] getMemoryInfo() {
        Long[] result = new Long[2];
        Long free = null;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/meminfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("MemTotal:")) {
                    result[1] = parseKb(line);
                } else if (line.startsWith("MemAvailable:")) {
                    result[0] = parseKb(line);
                } else if (line.startsWith("MemFree:")) {
                    free = parseKb(line);
                }
            }
        } catch (IOException e) {
            Logger.logException(TAG, "error read /proc/meminfo", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        // Kernels without a MemAvailable line leave [0] null, so MemFree is used; if neither line
        // is present it stays null.
        if (result[0] == null) {
            result[0] = free;
        }
        return result;
    }

    private static Long parseKb(String line) {
        // "MemTotal:    2048000 kB" splits into "MemTotal:", "2048000" and "kB", giving 2048000 ×
        // 1024 = 2097152000 bytes.
        String[] parts = line.trim().split("\\s+");
        try {
            return Long.parseLong(parts[1]) * 1024L;
        } catch (RuntimeException e) {
            // A line with no second field or a non-numeric value gives null for that entry instead
            // of failing the whole read.
            return null;
        }
    }

    /**
     * Storage in bytes: [0] internal available, [1] internal total, [2] external available,
     * [3] external total; the external pair is null when no external storage is mounted.
     */
    public static Long[] getStorageInfo() {
        Long[] result = new Long[4];
        long[] internal = statFs(Environment.getDataDirectory());
        if (internal != null) {
            result[0] = internal[0];
            result[1] = internal[1];
        }
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            long[] external = statFs(Environment.getExternalStorageDirectory());
            if (external != null) {
                result[2] = external[0];
                result[3] = external[1];
            }
        }
        return result;
    }

    private static long[] statFs(File dir) {
        try {
            StatFs stat = new StatFs(dir.getPath());
            // the block counts exist on every API level the app supports (16+)
            long blockSize = stat.getBlockSize();
            // The block counts are int, but multiplying by the long blockSize does the arithmetic
            // in long, so large volumes do not overflow.
            return new long[]{stat.getAvailableBlocks() * blockSize, stat.getBlockCount() * blockSize};
        } catch (RuntimeException e) {
            Logger.logException(TAG, "error statfs " + dir, e);
            return null;
        }
    }

    /**
     * The name of the process with this pid, from /proc/&lt;pid&gt;/cmdline, or null.
     */
    public static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String line = reader.readLine();
            if (line == null) {
                return null;
            }
            // cmdline holds the arguments separated by NUL bytes, so the text before the first NUL
            // is the process name; "app:remote\0" gives "app:remote".
            int end = line.indexOf('\0');
            return (end >= 0 ? line.substring(0, end) : line).trim();
        } catch (IOException e) {
            Logger.logException(TAG, "error read process name", e);
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
