/*
 * Holds a server base URL together with settings read from a bundled properties resource and the
 * app's default shared preferences. FullyQualifiedApi builds an endpoint address by joining the
 * base URL, a slash and the trimmed value stored under a key in that resource. If the resource is
 * missing or unreadable, the error is only logged.
 */
package com.evnelia.icrm.core.servers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.evnelia.icrm.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Conf {

    private static final String TAG = "Conf";
    private Properties properties;
    SharedPreferences preferences;
    String serverUrl;

    public Conf(Context context, String serverUrl) {
        Resources resources = context.getResources();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.serverUrl = serverUrl;
        try {

            /**
             * Get the raw Properties file
             */
            InputStream rawResource = resources.openRawResource(R.raw.config);
            properties = new Properties();
            properties.load(rawResource);

        } catch (Resources.NotFoundException e) {
            Log.e(TAG, "Unable to find the config file: " + e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, "Failed to open config file.");
        }
    }

    public String getConfigValue(String field){
        return properties.getProperty(field).trim();
    }
    /**
     * SharedPreferences returns defaultValue when the key is absent.
     */
    public String getPrefValue(String field, String defaultValue) {
        return preferences.getString(field, defaultValue);
    }

    public Properties getProperties() {
        return properties;
    }

    public String getHostAddress() {
        return serverUrl;
    }

    public String FullyQualifiedApi(String key) {
        // For example, a base URL "srv" and a key whose stored value is " orders " yields
        // "srv/orders". A trailing slash on the base URL is kept, so it would appear doubled.
        return getHostAddress() + "/" + getConfigValue(key);
    }

}
