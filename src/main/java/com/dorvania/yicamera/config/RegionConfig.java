/*
 * Holds the app's process-wide region state (locale list, selected locale, country code, server
 * region, language tag, time zone) and derives RegionFlags from it. init must run first:
 * loadLocales reads the locale list and picks the locale and server from saved preferences, then
 * refreshSettings sets time zone, language, region flags and dogfood. setLocale, setServer and
 * restoreLocale later change the selection; the first two also rebuild RegionFlags. The locale
 * checks such as isJapan need currentLocale set by init.
 */
package com.dorvania.yicamera.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.dorvania.yicamera.base.AppActivityManager;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.gson.LocaleInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvolin.base.prefs.PreferenceHelper;
import com.syvolin.log.AntsLog;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class RegionConfig {
	/**
	 * Set by refreshSettings from channel: true only for the channel names dogfood and
	 * googledogfood.
	 */
	public static boolean dogfood;
	public static boolean extraFlag;
	/**
	 * Replaced in init from the manifest meta-data; this initial value is also the fallback when
	 * that entry is empty.
	 */
	public static String channel = "xiaomi";
	/**
	 * Filled from the locale.json asset by loadLocales; it is cleared only after Gson has parsed
	 * the asset, so a failed read keeps the previous list.
	 */
	public static List<LocaleInfo> locales = new ArrayList<LocaleInfo>();
	/**
	 * Overwritten from the default TimeZone by refreshSettings and by each getTimeZone call.
	 */
	private static String timeZoneId = "Asia/Shanghai";
	private static LocaleInfo currentLocale;
	/**
	 * Set by updateLanguage; this initial value holds only until refreshSettings first runs.
	 */
	private static String languageTag = "zh-CN";
	private static String countryCode = "CHN";
	/**
	 * Drives isUsa, isEurope, isChina and isSoutheastAsia, and through them the branch
	 * applyRegionFlags takes.
	 */
	private static String serverRegion = "CHN";

	public static String pendingRegion;

	public static boolean isUsa() {
		return "USA".equals(serverRegion);
	}

	/**
	 * Returns null when the package cannot be found; that error is only logged.
	 */
	private static String getMetaData(Context context, String key) {
		String value = null;
		ApplicationInfo appInfo;
		try {
			appInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			value = appInfo.metaData.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			AntsLog.d("get manifest meta data error", e.toString());
		}
		return value;
	}

	/**
	 * An absent or empty meta-data entry gives the same default channel the field starts with.
	 */
	private static String getChannel(Context context) {
		String chanel = getMetaData(context, "UMENG_CHANNEL");
		if (TextUtils.isEmpty(chanel))
			return "xiaomi";
		else
			return chanel;
	}

	/**
	 * Falls back to "china" when the entry is empty; init calls this but does not keep the result.
	 */
	private static String getLocation(Context context) {
		String location = getMetaData(context, "YI_LOCATION");
		if (TextUtils.isEmpty(location))
			return "china";
		else
			return location;
	}

	/**
	 * Order matters: loadLocales sets currentLocale and serverRegion, and channel must be set
	 * before refreshSettings derives dogfood from it and applyRegionFlags reads the locale.
	 */
	public static void init(Context context) {
		loadLocales(context);
		channel = getChannel(context);
		getLocation(context);
		refreshSettings();
	}

	/**
	 * Reads countryCode, which each selection path sets equal to currentLocale.code.
	 */
	public static boolean isIsrael() {
		return countryCode.equals("IL");
	}

	/**
	 * The locale checks ignore the server region, e.g. a JP locale on the USA server still answers
	 * true here.
	 */
	public static boolean isJapan() {
		return "JP".equals(currentLocale.code);
	}

	public static boolean isKorea() {
		return "KR".equals(currentLocale.code);
	}

	public static boolean isTaiwan() {
		return "TW".equals(currentLocale.code);
	}

	/**
	 * The saved login server is used only when a manual server choice is on record and the new
	 * locale is the country saved at login; e.g. with the flag set, saved country JP and saved
	 * server USA, choosing JP gives USA while choosing KR gives KR's own server. The ad alert
	 * preference is removed on each locale change.
	 */
	public static void setLocale(LocaleInfo locale) {
		currentLocale = locale;
		countryCode = locale.code;
		if (PreferenceHelper.getInstance().getBoolean("ManualChangeServer", false) && getCurrentLocale().code.equals(PreferenceHelper.getInstance().getString("LoginSelectedCountry"))) {
			AntsLog.E("change location current country = " + getCurrentLocale().code + " login country = " + PreferenceHelper.getInstance().getString("LoginSelectedCountry"));
			String server = PreferenceHelper.getInstance().getString("LoginServer");
			if (!TextUtils.isEmpty(server)) {
				serverRegion = server;
			} else {
				serverRegion = currentLocale.server;
			}
		} else {
			serverRegion = currentLocale.server;
		}
		AntsLog.E("change to country " + countryCode + " server " + serverRegion);
		PreferenceHelper.getInstance().remove("ADS_ALERT_JSON_STRING");
		refreshSettings();

		applyRegionFlags();
	}

	/**
	 * Saves the choice as the login server but does not set the manual-change flag that
	 * loadLocales and setLocale need before they reuse it.
	 */
	public static void setServer(String server) {
		AntsLog.D("change to server " + server);
		serverRegion = server;
		refreshSettings();
		applyRegionFlags();
		PreferenceHelper.getInstance().putString("LoginServer", server);
	}

	/**
	 * Maps the device locale to a supported tag; e.g. country CN with device en-GB gives en-US,
	 * and under CN only zh-CN survives, while any other country with de-AT gives de-DE, with zh-TW
	 * keeps zh-TW, and with pt-BR falls back to en-US.
	 */
	public static String updateLanguage() {
		Locale locale = Locale.getDefault();
		String country = locale.getCountry();
		String lang = locale.getLanguage() + "-" + country;
		if (countryCode.equals("CN")) {
			if (!"zh-CN".equals(lang)) {
				lang = "en-US";
			}
		} else if (!"zh-CN".equals(lang) && !"zh-TW".equals(lang)) {
			if (lang.startsWith("ko")) {
				lang = "ko-KR";
			} else if (lang.startsWith("en")) {
				lang = "en-US";
			} else if (lang.startsWith("fr")) {
				lang = "fr-FR";
			} else if (lang.startsWith("es")) {
				lang = "es-ES";
			} else if (lang.startsWith("it")) {
				lang = "it-IT";
			} else if (lang.startsWith("de")) {
				lang = "de-DE";
			} else if (lang.startsWith("ja")) {
				lang = "ja-JP";
			} else {
				lang = "en-US";
			}
		}
		languageTag = lang;
		return lang;
	}

	public static String getCountryCode() {
		return countryCode;
	}

	public static String getServerRegion() {
		return serverRegion;
	}

	/**
	 * Re-reads the default zone on each call, so a zone change shows without a refresh.
	 */
	public static String getTimeZone() {
		timeZoneId = TimeZone.getDefault().getID();
		return timeZoneId;
	}

	public static LocaleInfo getCurrentLocale() {
		return currentLocale;
	}

	/**
	 * E.g. a default locale of en_US gives "US;en-US".
	 */
	public static String getLocaleTag() {
		Locale locale = Locale.getDefault();
		String country = locale.getCountry();
		String lang = locale.getLanguage() + "-" + country;
		return country + ";" + lang;
	}

	/**
	 * E.g. model X1 on release 13 gives "X1; Android 13".
	 */
	public static String getDeviceModel() {
		return Build.MODEL + "; Android " + Build.VERSION.RELEASE;
	}

	/**
	 * Only SEA is renamed, to SG; each other region is returned unchanged.
	 */
	public static String getServerCode() {
		if ("SEA".equals(serverRegion)) {
			return "SG";
		}
		return serverRegion;
	}

	/**
	 * Reads the whole asset with one read sized by available(); on failure the error is logged and
	 * the previous locales stay.
	 */
	private static void loadLocales(Context context) {
		InputStream inputStream = null;
		try {
			inputStream = context.getAssets().open("locale.json");
			int size = inputStream.available();
			byte[] buffer = new byte[size];
			inputStream.read(buffer);
			String json = new String(buffer);
			Type type = new TypeToken<List<LocaleInfo>>() {
			}.getType();
			List<LocaleInfo> list = new Gson().fromJson(json, type);
			locales.clear();
			locales.addAll(list);
		} catch (Exception e) {
			AntsLog.E("load country failed " + e.toString());
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		boolean first = false;
		// When the MUTI_COUNTRY marker is absent, the saved country is cleared and the marker set,
		// so the country comes from the device locale and onFirstLaunch runs at the end.
		boolean countryCleared = PreferenceHelper.getInstance().getBoolean("MUTI_COUNTRY", false);
		if (!countryCleared) {
			PreferenceHelper.getInstance().putString("LoginSelectedCountry", "");
			PreferenceHelper.getInstance().putBoolean("MUTI_COUNTRY", true);
			first = true;
		}
		// An empty saved country is replaced by the device locale's country and saved; e.g. a
		// device in en_US stores US.
		String country = PreferenceHelper.getInstance().getString("LoginSelectedCountry", "");
		AntsLog.E("pref country = " + country);
		if (TextUtils.isEmpty(country)) {
			country = Locale.getDefault().getCountry();
			AntsLog.E("locale country = " + country);
			PreferenceHelper.getInstance().putString("LoginSelectedCountry", country);
		}
		// The first locale with a matching code wins; with no match, any currentLocale from an
		// earlier call is kept.
		for (int i = 0; i < locales.size(); i++) {
			if (locales.get(i).code.equals(country)) {
				currentLocale = locales.get(i);
				AntsLog.D("find paired country index = " + i + " server = " + currentLocale.server + " country = " + currentLocale.code);
				break;
			}
		}

		// Falls back to the first entry, which needs locales to be non-empty.
		if (currentLocale == null) {
			currentLocale = locales.get(0);
		}

		countryCode = currentLocale.code;
		// As in setLocale, a non-empty saved server overrides the locale's only when the manual
		// flag is set, but here the country need not match the saved one.
		boolean manualFlag = PreferenceHelper.getInstance().getBoolean("ManualChangeServer", false);
		AntsLog.E("manual flag = " + manualFlag);
		String server = PreferenceHelper.getInstance().getString("LoginServer");
		if (manualFlag) {
			AntsLog.E("login server = " + server);
			if (!TextUtils.isEmpty(server)) {
				serverRegion = server;
			} else {
				serverRegion = currentLocale.server;
			}
		} else {
			serverRegion = currentLocale.server;
		}

		// Runs once the country and server are chosen, and onFirstLaunch only after it.
		AppActivityManager.getInstance().reload();
		if (first) {
			UserManager.getInstance().onFirstLaunch(context);
		}
	}

	/**
	 * Recomputes time zone, language and region flags from the current selection, then dogfood
	 * from channel.
	 */
	private static void refreshSettings() {
		timeZoneId = TimeZone.getDefault().getID();
		updateLanguage();
		applyRegionFlags();

		if (channel.equals("dogfood") || channel.equals("googledogfood")) {
			dogfood = true;
		} else {
			dogfood = false;
		}
	}

	/**
	 * Server region is tested before locale, so a KR locale on the USA server gets the USA flags;
	 * Taiwan, Korea and Japan are told apart by locale code. Only the first matching branch sets
	 * flags on top of what RegionFlags.reset leaves.
	 */
	private static void applyRegionFlags() {
		RegionFlags.reset();
		if (isUsa()) {
			RegionFlags.usaEnabled = true;
			RegionFlags.commonFeature = true;
			RegionFlags.overseasFeature = true;
			RegionFlags.internationalFeature = true;
			RegionFlags.cloudFeature = true;
			RegionFlags.regionLabel = "USA";
		} else if (isEurope()) {
			RegionFlags.euEnabled = true;
			RegionFlags.commonFeature = true;
			RegionFlags.overseasFeature = true;
			RegionFlags.internationalFeature = true;
			RegionFlags.cloudFeature = true;
			RegionFlags.regionLabel = "EU";
		} else if (isTaiwan() || isKorea()) {
			RegionFlags.commonFeature = true;
			RegionFlags.overseasFeature = true;
			RegionFlags.internationalFeature = true;
			RegionFlags.cloudFeature = true;
			RegionFlags.regionLabel = "SEA";
		} else if (isChina()) {
			RegionFlags.commonFeature = true;
			RegionFlags.cloudFeature = true;
			RegionFlags.regionLabel = "CHN";
		} else if (isJapan()) {
			RegionFlags.commonFeature = true;
			RegionFlags.overseasFeature = true;
			RegionFlags.internationalFeature = true;
			RegionFlags.cloudFeature = true;
			RegionFlags.regionLabel = "SEA";
		} else if (isSoutheastAsia()) {
			RegionFlags.euEnabled = true;
			RegionFlags.commonFeature = true;
			RegionFlags.overseasFeature = true;
			RegionFlags.internationalFeature = true;
			RegionFlags.cloudFeature = true;
			RegionFlags.regionLabel = "SEA";
		}
		// regionCode
		if (isChina() || isTaiwan()) {
			// Reached for a CHN server or a TW locale; e.g. a KR locale gets 8 on the CHN server
			// and 9 on any other, while a JP locale on USA gets 0.
			RegionFlags.regionCode = 8;
		} else if (isKorea()) {
			RegionFlags.regionCode = 9;
		} else {
			RegionFlags.regionCode = 0;
		}
	}

	/**
	 * Reapplies the saved login country with the locale's own server, without checking the manual
	 * flag, and updates neither language nor RegionFlags; with no match the current locale is
	 * kept.
	 */
	public static void restoreLocale() {
		String country = PreferenceHelper.getInstance().getString("LoginSelectedCountry");
		for (int i = 0; i < locales.size(); i++) {
			if (locales.get(i).code.equals(country)) {
				currentLocale = locales.get(i);
				AntsLog.D("find paired country index = " + i + " server = " + currentLocale.server + " country = " + currentLocale.code);
				break;
			}
		}
		countryCode = currentLocale.code;
		serverRegion = currentLocale.server;
	}

	/**
	 * Tests the selected locale's code, not countryCode, against a fixed set of five codes.
	 */
	public static boolean isRestrictedCountry() {
		return "EG".equals(currentLocale.code)
				|| "TR".equals(currentLocale.code)
				|| "RU".equals(currentLocale.code)
				|| "PA".equals(currentLocale.code)
				|| "ID".equals(currentLocale.code);
	}

	public static boolean isSoutheastAsia() {
		return "SEA".equals(serverRegion);
	}

	public static boolean isChina() {
		return "CHN".equals(serverRegion);
	}

	public static boolean isEurope() {
		return "EU".equals(serverRegion);
	}

	/** The language tag the app's requests name (for example "en-US"). */
	public static String getLanguage() {
		return languageTag;
	}

	/** Whether the account is on the home (Chinese) servers. */
	public static boolean isChinaRegion() {
		return "CHN".equals(serverRegion);
	}

	/**
	 * The same test as isChina and isChinaRegion, all reading serverRegion.
	 */
	public static boolean isHomeRegion() {
		return isChinaRegion();
	}
}
