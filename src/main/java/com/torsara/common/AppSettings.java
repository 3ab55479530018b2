/*
 * Holds app-wide configuration in one static Properties table. loadProperties fills it from
 * default.properties in assets, then overlays an environment-specific file whose keys replace the
 * defaults. Typed getters read from the table and fall back to a default value when a key is
 * missing. loadProperties or setProperties must run before any getter, because the getters use the
 * table directly and it starts out null.
 */
package com.torsara.common;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.torsara.common.configuration.Environment;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

public class AppSettings {
		
		/**
		 * Null until setProperties runs, and replaced as a whole rather than merged on each call.
		 */
		private static Properties _properties;
		private static final String TAG = "AppSettings";
		
		public static void setProperties(Properties properties)
		{
			Log.v(TAG, "Setting AppSettings properties: " + properties);
			_properties = properties;
		}
		
		/**
		 * A missing key gives 0, but a present non-numeric value such as "abc" throws
		 * NumberFormatException from Integer.parseInt instead of falling back.
		 */
		public static int getInt(String property)
		{
			int i = 0;
			String strValue = _properties.getProperty(property);
			if (strValue != null)
			{
				i = Integer.parseInt(strValue); 
			}
			return i;
		}
		
		/**
		 * Same rule as getInt over the long range: a missing key gives 0 and a malformed value
		 * throws.
		 */
		public static long getLong(String property)
		{
			long l = 0;
			String strValue = _properties.getProperty(property);
			if (strValue != null)
			{
				l = Long.parseLong(strValue);
			}
			return l;
		}
		
		/**
		 * A missing key gives the empty string, so callers cannot tell an absent key from one set
		 * to an empty value.
		 */
		public static String getString(String property)
		{
			String str = _properties.getProperty(property);
			if (str == null)
			{
				str = "";
			}
			return str;
		}
		
		/**
		 * Boolean.parseBoolean accepts only "true", in any letter case; any other value, e.g.
		 * "yes", gives false, as does a missing key.
		 */
		public static boolean getBoolean(String property)
		{
			boolean rval = false;
			String val = _properties.getProperty(property);
			if (val != null)
			{
				rval = Boolean.parseBoolean(val);
			}
			return rval;
		}

		public static void loadProperties(Context context)
		{
			Log.i("TAG", "Loading properties.");
			
			AssetManager assetManager = context.getResources().getAssets();
			try {
				InputStream defaultPropFile = assetManager.open("default.properties");
				Properties config = new Properties();
				config.load(defaultPropFile);
				
				// The overlay is applied only when an environment is known; otherwise the defaults
				// alone are installed.
				Environment environment = Utilities.getEduEnvironment();
				if (environment != null) {
					loadSecondaryProperties(environment, config, assetManager);
				} else {
					Log.e("AppSettings", "Environment was null when loading default properties, what went wrong?");
				}
				
				// Runs even when the overlay failed, because loadSecondaryProperties handles its
				// own IOException.
				setProperties(config);
			
			} catch (IOException e) {
				// A failure on default.properties leaves the previous table, or null, in place.
				Log.e("AppSettings", "Failed to open or set properties file!");
			}
		}
		
		/**
		 * Any environment other than Production or Staging falls through to
		 * development.properties. putAll lets the overlay win on shared keys: timeout=10 in the
		 * defaults and timeout=30 in staging ends as 30.
		 */
		public static void loadSecondaryProperties(Environment environment, Map config, AssetManager assetManager ) {
			
			try {
				InputStream envPropFile;
				if (environment == Environment.Production) {
					Log.i("AppSettings", "Getting production properties.");
					envPropFile = assetManager.open("production.properties");
				} else if (environment == Environment.Staging) {
					Log.i("AppSettings", "Getting staging properties.");
					envPropFile = assetManager.open("staging.properties");
				} else {
					Log.i("AppSettings", "Getting development properties.");
					envPropFile = assetManager.open("development.properties");
				}
				
				Properties envProps = new Properties();
				envProps.load(envPropFile);
				config.putAll(envProps);
				
			} catch (IOException e) {
				// A missing or unreadable overlay leaves config holding only the defaults.
				Log.e("AppSettings", "IO Exception while loading secondary properties file.");
			}
		}
}
