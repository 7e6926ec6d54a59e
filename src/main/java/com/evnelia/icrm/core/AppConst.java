/*
 * Holds shared constants: a preferences file name, key strings for stored user values, and a
 * number formatter built for the device's default locale.
 */
package com.evnelia.icrm.core;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class AppConst {

    public static final boolean DEBUG = true;

    public static final String PREFS_NAME = "WBS";

    public static String USER_TOKEN = "user_token";
    public static String USERNAME = "USERNAME";

    public static String TERMINAL = "terminal";

    public static String PWD = "PWD";

    public static DecimalFormat DECIMAL_FORMATTER = (DecimalFormat) NumberFormat.getInstance(Locale.getDefault());
}
