/*
 * Static helpers that report the configured environment from an asset file, the device name from
 * getprop, the Android release string and the app's version code. Errors from reading the asset,
 * running getprop or looking up the package become fallback values instead of exceptions.
 */
package com.torsara.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.torsara.common.configuration.Environment;
import com.torsara.common.util.ProcessUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.commons.io.IOUtils;

public final class ModuleUtils {

    /** return the default environment or Production. if file is bad(or missing,) */
    public static Environment getDefaultEnvironment(Context context) {
        Environment environment;
        try {
            // Any exception from opening, reading or parsing the asset lands in the catch and
            // gives Production.
            String env = IOUtils.toString(context.getAssets().open("default_environment.txt"), "UTF-8");
            environment = Environment.fromString(env);
        } catch (Exception e) {
            environment = Environment.Production;
        }
        return environment;
    }

    public static String getDevice() {
        Process process = null;
        BufferedReader reader = null;
        String device = "";

        try {
            // Because stderr is merged into stdout, an error message from getprop would be read as
            // the device name.
            process = new ProcessBuilder("/system/bin/getprop", "ro.product.device").redirectErrorStream(true).start();
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            // Only the first line is kept. readLine returns null when getprop prints nothing, so
            // the result can be null as well as empty.
            device = reader.readLine();
        } catch (IOException e) { /** Swallow. return empty string */ } finally {
            if (process != null) {
                // The child process is killed on every path so it is not left running after the
                // read.
                ProcessUtils.kill(process);
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) { }
            }
        }

        return device;
    }

    public static String getOperatingSystem() {
        return String.format("Android %s", Build.VERSION.RELEASE);
    }

    public static String getVersion(Context context) {

        // Stays "-1" if the package manager cannot find this app's own package.
        String versionString = "-1";
        try {
            int version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            versionString = Integer.toString(version);
        } catch (PackageManager.NameNotFoundException ignored) { }

        return versionString;
    }
}
