package com.dorvania.yicamera.config;

/**
 * Static flags written by RegionConfig.applyRegionFlags.
 */
public class RegionFlags {
	public static boolean defaultEnabled = true;
	public static boolean usaEnabled = false;
	public static boolean euEnabled = false;

	public static int regionCode = 0;
	public static String regionLabel = "USA";

	public static boolean commonFeature = false;
	public static boolean overseasFeature = false;
	public static boolean internationalFeature = false;
	public static boolean cloudFeature = false;
	public static boolean miscFeature = false;
	/** Off in every region: the alarm settings' video length row and alert frequency in minutes. */
	public static boolean unusedFlag = false;

	/**
	 * Clears only the USA, EU, overseas and cloud flags and regionCode. Every other field keeps
	 * its previous value.
	 */
	public static void reset() {
		usaEnabled = false;
		euEnabled = false;
		overseasFeature = false;
		regionCode = 0;
		cloudFeature = false;
	}

	/** ONVIF access is offered in every region. */
	public static boolean isOnvifEnabled = true;

	/** The home tab's alarm (warn mode) header is on. */
	public static boolean alertEnabled = true;
}
