/*
 * Public mutable static build settings: five feature switches, all false here, plus numeric and
 * text values any class can read or reassign.
 */
package org.mozilla.focus;

public class BuildVars {
    public static boolean USE_CLOUD_STRINGS = false;
    public static boolean CHECK_UPDATES = false;
    public static boolean LOGS_ENABLED = false;
    public static boolean DEBUG_VERSION = false;
    public static boolean DEBUG_PRIVATE_VERSION = false;
    public static int BUILD_VERSION = 1;
    public static int APP_ID = 64423;
    public static String SMS_HASH = "";
    public static String PLAYSTORE_APP_URL = "";
    public static String APP_NAME = "blu-browser";
}
