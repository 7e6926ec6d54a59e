/*
 * Holds app-wide constants: the preferences file name, a debug switch, the notification channel id
 * and a shared number formatter.
 */
package com.evnelia.icrm.app;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class AppConst {

    public static final String PREFS_NAME = "ICRM_App_Preferences";
    public static final boolean DEBUG = true;
    /**
     * Created once at class load for the locale in effect at that moment, and shared by all
     * callers.
     */
    public static DecimalFormat DECIMAL_FORMATTER = (DecimalFormat) NumberFormat.getInstance(Locale.getDefault());

    public static final String AUTHORIZATION_OBJECT_KEY = "AUTHO";

    public static final String CHANNEL_ID = "ICRM_CHANNEL";
}
