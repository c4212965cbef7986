/*
 * Holds shared screen metrics and the preference keys for the guide and welcome flags.
 */
package com.galvorix.ptt.util;

public final class AppConstants {

    public static int screenWidth;

    public static int screenHeight;
    
    public static float density = 1.0f;
    
    public static String guideKey = "showGuide";
    
    public static String welcomeKey = "showWelocome";
}
