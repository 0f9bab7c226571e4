/*
 * Describes one camera, hub or sensor as the app keeps it, and answers what its model can show and
 * do. On class load, a static table maps each model name to the resource ids its screens use.
 * modelFromUid and resolveModel turn a UID or a product id into one of those names, and the
 * instance's configName picks both its resources (getConfigValue) and its feature flags
 * (getFeature, fetched once from FeatureManager and cached). Most has*, is* and support* methods
 * read one such flag, where 1 means supported. DeviceManager is consulted to resolve parents and
 * sub-devices, copyFrom merges a newer record with the same uid, and toP2PDevice builds the object
 * the connection layer opens.
 */
package com.dorvania.yicamera.bean;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.deviceshare.ShareInfo;
import com.dorvania.yicamera.config.RegionConfig;
import com.dorvania.yicamera.config.RegionFlags;
import com.dorvania.yicamera.db.DeviceManager;
import com.dorvania.yicamera.feature.DeviceFeature;
import com.dorvania.yicamera.feature.FeatureManager;
import com.dorvania.yicamera.util.TimeUtil;
import com.syvolin.base.bean.DeviceStatus;
import com.syvolin.camera.sdk.P2PDevice;
import com.syvolin.log.AntsLog;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceInfo implements Serializable, Comparable<DeviceInfo>, DeviceStatus {

    /**
     * Model name to a map of screen keys ("name", "thumbnail", "blink", "reset", "configwifi",
     * "qrscan", "binding", "bigimage", and for some models "n10_subdevice") to resource ids. It is
     * declared above the static block because static initializers run in textual order and
     * putConfig writes into it; it stays public and mutable, so a later putConfig call adds or
     * replaces an entry.
     */
    public static HashMap<String, HashMap<String, Integer>> deviceConfigs = new HashMap<String, HashMap<String, Integer>>();

    static {
        // The default entry is registered first so that defaultConfig can be read from the map on
        // the very next line; every lookup for an unknown model or a missing key falls back to it.
        putConfig("config_default", R.string.system_name_homeCamera, R.drawable.choose_camera_type_g1, R.drawable.img_camera_front_glint_g1,
                R.drawable.camera_reset_g1, R.drawable.img_connection_wifi_g1, R.drawable.bind_scan_guide_card_device, R.drawable.img_bind_g1, R.drawable.img_g1_camera);
        // The declaration of defaultConfig further down has no initializer, so it does not reset
        // the value assigned here.
        defaultConfig = deviceConfigs.get("config_default");
        putConfig("h30", R.string.system_name_H30, R.drawable.choose_camera_type_g8, R.drawable.img_camera_front_glint_g8,
                R.drawable.camera_reset_g8, R.drawable.img_connection_wifi_g8, R.drawable.bind_scan_guide_outdoor, R.drawable.img_bind_g8, R.drawable.img_g8_camera);
        putConfig("h30ga", R.string.system_name_h30ga, R.drawable.choose_camera_type_g8, R.drawable.img_camera_front_glint_g8,
                R.drawable.camera_reset_g8, R.drawable.img_connection_wifi_g8, R.drawable.bind_scan_guide_outdoor, R.drawable.img_bind_g8, R.drawable.img_g8_camera);
        putConfig("h31", R.string.system_name_H31, R.drawable.choose_camera_type_h31, R.drawable.img_camera_front_glint_h31,
                R.drawable.camera_reset_g8, R.drawable.img_connection_wifi_h31, R.drawable.bind_h31_scan_guide_outdoor, R.drawable.img_bind_h31, R.drawable.img_g8_camera);
        putConfig("h20", R.string.system_name_H20, R.drawable.choose_camera_type_h20, R.drawable.img_camera_front_glint_h20,
                R.drawable.camera_reset_h20, R.drawable.img_connection_wifi_h20, R.drawable.bind_scan_guide_cloud, R.drawable.img_bind_h20, R.drawable.img_h20_camera);
        putConfig("h19", R.string.system_name_H19, R.drawable.choose_camera_type_g3, R.drawable.img_camera_front_glint_g3,
                R.drawable.camera_reset_g3, R.drawable.img_connection_wifi_g3, R.drawable.bind_scan_guide_cloud, R.drawable.img_bind_g3, R.drawable.img_g3_camera);
        putConfig("yunyi.camera.htwo1", R.string.my_camera_H21, R.drawable.choose_camera_type_g2, R.drawable.img_camera_front_glint_g2,
                R.drawable.camera_reset_g2, R.drawable.img_connection_wifi_g2, R.drawable.bind_scan_guide_card_device, R.drawable.img_bind_g2, R.drawable.img_g2_camera);
        putConfig("yunyi.camera.v1", R.string.system_name_homeCamera, R.drawable.choose_camera_type_g1, R.drawable.img_camera_front_glint_g1,
                R.drawable.camera_reset_g1, R.drawable.img_connection_wifi_g1, R.drawable.bind_scan_guide_card_device, R.drawable.img_bind_g1, R.drawable.img_g1_camera);
        putConfig("y32", R.string.system_name_Y32, R.drawable.choose_camera_type_y32, R.drawable.img_camera_front_glint_g32,
                R.drawable.camera_reset_g30, R.drawable.img_connection_wifi_g32, R.drawable.bind_scan_guide_y32, R.drawable.img_bind_g32, R.drawable.img_g32_camera);
        putConfig("y31", R.string.system_name_Y31, R.drawable.choose_camera_type_y31, R.drawable.img_camera_front_glint_g6,
                R.drawable.camera_reset_g8, R.drawable.img_connection_wifi_g6, R.drawable.bind_scan_guide_card_device, R.drawable.img_bind_g6, R.drawable.img_g6_camera);
        putConfig("y30", R.string.system_name_Y30, R.drawable.choose_camera_type_y30, R.drawable.img_camera_front_glint_g30,
                R.drawable.camera_reset_g30, R.drawable.img_connection_wifi_g30, R.drawable.bind_scan_guide_y32, R.drawable.img_bind_g30, R.drawable.img_g30_camera);
        putConfig("y30ga", R.string.system_name_Y30, R.drawable.choose_camera_type_y30, R.drawable.img_camera_front_glint_g30,
                R.drawable.camera_reset_g30, R.drawable.img_connection_wifi_g30, R.drawable.bind_scan_guide_y32, R.drawable.img_bind_g30, R.drawable.img_g30_camera);
        putConfig("y25", R.string.system_name_Y25, R.drawable.choose_camera_type_y25, R.drawable.img_camera_front_glint_g25,
                R.drawable.camera_reset_g25, R.drawable.img_connection_wifi_g25, R.drawable.bind_scan_guide_card_device, R.drawable.img_bind_g25, R.drawable.img_g25_camera);
        putConfig("yunyi.camera.y20", R.string.system_name_Y20, R.drawable.choose_camera_type_g6, R.drawable.img_camera_front_glint_g6, R.drawable.camera_reset_g6, R.drawable.img_connection_wifi_g6, R.drawable.bind_scan_guide_card_device, R.drawable.img_bind_g6, R.drawable.img_g6_camera);
        putConfig("y20ga", R.string.system_name_Y20, R.drawable.choose_camera_type_g6, R.drawable.img_camera_front_glint_g6, R.drawable.camera_reset_g6, R.drawable.img_connection_wifi_g6, R.drawable.bind_scan_guide_card_device, R.drawable.img_bind_g6, R.drawable.img_g6_camera);
        putConfig("y21ga", R.string.system_name_Y20, R.drawable.choose_camera_type_g6, R.drawable.img_camera_front_glint_g6,
                R.drawable.camera_reset_g6, R.drawable.img_connection_wifi_g6, R.drawable.bind_scan_guide_card_device, R.drawable.img_bind_g6, R.drawable.img_g6_camera);
        putConfig("y28ga", R.string.pairing_device_y28, R.drawable.choose_camera_type_y28ga, R.drawable.img_camera_front_glint_y28ga,
                R.drawable.camera_reset_y28ga, R.drawable.img_connection_wifi_y28ga, R.drawable.bind_scan_guide_card_device, R.drawable.img_bind_y28ga, R.drawable.img_y28ga_camera_front);
        putConfig("r30gb", R.string.system_name_Y20, R.drawable.choose_camera_type_r30gb, R.drawable.img_camera_front_glint_r30ga, R.drawable.camera_reset_r30ga, R.drawable.img_connection_wifi_r30ga, R.drawable.bind_scan_guide_r30ga, R.drawable.img_bind_r30ga, R.drawable.img_r30ga_camera_front);//r30gb:要按r30ga的样式配置
        putConfig("y19", R.string.system_name_Y19, R.drawable.choose_camera_type_g9, R.drawable.img_camera_front_glint_g9, R.drawable.camera_reset_g9, R.drawable.img_connection_wifi_g9, R.drawable.bind_scan_guide_cloud, R.drawable.img_bind_g9, R.drawable.img_g9_camera);
        putConfig("y501c", R.string.baby_camera_nameCap, R.drawable.y501_final_rabbit_front, R.drawable.img_camera_front_glint_y501, R.drawable.camera_reset_y501, R.drawable.img_connection_wifi_y501, R.drawable.bind_scan_guide_y501, R.drawable.img_bind_y501, R.drawable.img_y501_camera);
        // Hubs, sensors and the W10 store 0 for most screens. A stored 0 is not null, so
        // getConfigValue returns 0 for them rather than the default resource; callers must treat 0
        // as "no picture".
        putConfigWithSubDevice("w10", R.string.system_name_W10, R.drawable.choose_camera_type_w10, 0, 0, 0, 0, 0, 0, R.drawable.ic_n10_subdevice_camera);
        putConfig("n10", R.string.hub_kami, R.drawable.choose_camera_type_n10, 0, 0, 0, 0, 0, 0);
        putConfigWithSubDevice("n20", R.string.system_name_N20, R.drawable.choose_camera_type_n20, 0, 0, 0, 0, 0, 0, R.drawable.ic_n10_subdevice_sensor);
        putConfigWithSubDevice("n30", R.string.system_name_N30, R.drawable.choose_camera_type_n30, 0, 0, 0, 0, 0, 0, R.drawable.ic_n10_subdevice_pir);

        putConfigWithSubDevice("w102", R.string.system_name_W102, R.drawable.choose_camera_type_w102, R.drawable.img_camera_front_glint_w102,
                R.drawable.camera_reset_w102, R.drawable.img_connection_wifi_w102, R.drawable.bind_w102_scan_guide_outdoor, R.drawable.img_bind_w102, R.drawable.img_w102_camera, R.drawable.ic_n10_subdevice_camera);
        putConfig("h51ga", R.string.pairing_device_h50_51, R.drawable.choose_camera_type_h50ga, R.drawable.img_camera_front_glint_h50ga, R.drawable.camera_reset_h50ga, R.drawable.img_connection_wifi_h50ga, R.drawable.bind_scan_guide_h50ga, R.drawable.img_bind_h50ga, R.drawable.img_h50ga_camera);
        putConfig("h52ga", R.string.pairing_device_h52, R.drawable.choose_camera_type_h52ga, R.drawable.img_camera_front_glint_h50ga, R.drawable.camera_reset_h50ga, R.drawable.img_connection_wifi_h50ga, R.drawable.bind_scan_guide_h50ga, R.drawable.img_bind_h50ga, R.drawable.img_h50ga_camera);
        putConfig("h53ga", R.string.pairing_device_h50_51, R.drawable.choose_camera_type_h50ga, R.drawable.img_camera_front_glint_h50ga, R.drawable.camera_reset_h50ga, R.drawable.img_connection_wifi_h50ga, R.drawable.bind_scan_guide_h50ga, R.drawable.img_bind_h50ga, R.drawable.img_h50ga_camera);
        putConfig("h50ga", R.string.pairing_device_h50_51, R.drawable.choose_camera_type_h50ga, R.drawable.img_camera_front_glint_h50ga, R.drawable.camera_reset_h50ga, R.drawable.img_connection_wifi_h50ga, R.drawable.bind_scan_guide_h50ga, R.drawable.img_bind_h50ga, R.drawable.img_h50ga_camera);
        putConfigWithSubDevice("w102s", R.string.system_name_W102, R.drawable.choose_camera_type_w102, R.drawable.img_camera_front_glint_w102, R.drawable.camera_reset_w102, R.drawable.img_connection_wifi_w102, R.drawable.bind_w102_scan_guide_outdoor, R.drawable.img_bind_w102, R.drawable.img_w102_camera, R.drawable.ic_n10_subdevice_camera);//W102S
        putConfig("d201", R.string.system_name_D201, R.drawable.choose_camera_type_d201, R.drawable.img_camera_front_glint_d201, R.drawable.camera_reset_d201, R.drawable.img_connection_wifi_d201, R.drawable.bind_scan_guide_d201, R.drawable.img_bind_d201, R.drawable.img_d201_camera); //D201
        putConfig("w12ga", R.string.system_name_w12ga, R.drawable.choose_camera_type_w12ga, R.drawable.img_camera_front_glint_w12ga, R.drawable.camera_reset_w12ga, R.drawable.img_connection_wifi_w12ga, R.drawable.bind_scan_guide_w12ga, R.drawable.img_bind_w12ga, R.drawable.img_w12ga_camera_light);
        putConfig("r40ga", R.string.system_name_R40GA, R.drawable.img_r40ga_bind4, R.drawable.img_camera_front_glint_r40ga, R.drawable.camera_reset_r40ga, R.drawable.img_connection_wifi_r40ga, R.drawable.bind_scan_guide_card_device_r40ga, R.drawable.img_bind_r40ga, R.drawable.img_r40ga_bind4);
        putConfig("h60ga", R.string.system_name_H60GA, R.drawable.choose_camera_type_h60ga, R.drawable.img_camera_front_glint_h60ga, R.drawable.camera_reset_h60ga, R.drawable.img_connection_wifi_h60ga, R.drawable.bind_scan_guide_h60ga, R.drawable.img_bind_h60ga, R.drawable.img_h60ga_camera_light);
    }


    public static HashMap<String, Integer> defaultConfig;


    /**
     * Builds a fresh map with the eight screen keys and stores it under configType, replacing any
     * earlier entry of that name. No "n10_subdevice" key is written, so getSubDeviceIcon on such a
     * model falls through to defaultConfig.
     */
    public static void putConfig(String configType, int systemNameId, int thumbnailId, int blinkId, int resetId, int configWifiId, int qrscanId, int bindingId, int bigimageId) {
        HashMap<String, Integer> config = new HashMap<String, Integer>();
        config.put("name", systemNameId);
        config.put("thumbnail", thumbnailId);
        config.put("blink", blinkId);
        config.put("reset", resetId);
        config.put("configwifi", configWifiId);
        config.put("qrscan", qrscanId);
        config.put("binding", bindingId);
        config.put("bigimage", bigimageId);
        deviceConfigs.put(configType, config);
    }

    /**
     * Same as putConfig plus the "n10_subdevice" icon, which getSubDeviceIcon reads; only models
     * registered here carry that key.
     */
    public static void putConfigWithSubDevice(String configType, int systemNameId, int thumbnailId, int blinkId, int resetId, int configWifiId, int qrscanId, int bindingId, int bigimageId, int n10_subdevice) {
        HashMap<String, Integer> config = new HashMap<String, Integer>();
        config.put("name", systemNameId);
        config.put("thumbnail", thumbnailId);
        config.put("blink", blinkId);
        config.put("reset", resetId);
        config.put("configwifi", configWifiId);
        config.put("qrscan", qrscanId);
        config.put("binding", bindingId);
        config.put("n10_subdevice", n10_subdevice);
        config.put("bigimage", bigimageId);
        deviceConfigs.put(configType, config);
    }

    /**
     * 绑定方式
     * @param uid
     * @return
     */
    public static int bindApproachOf(String uid) {
        // Passes the given string unchanged to FeatureManager as the feature key and returns that
        // feature set's bind approach.
        return FeatureManager.getInstance().getDeviceFeature(uid).getBindApproach();
    }

    /**
     * 某功能是否支持
     *
     * @param uid
     * @param featureName
     * @return
     */
    public static boolean isFeatureSupported(String uid, String featureName) {
        if (!"10000".equals(uid)) return true;
        return FeatureManager.getInstance().isSupported(featureName);
    }

    /**
     * 根据uid判断机型
     *
     * @param uid
     * @return
     */
    public static String modelFromUid(String uid) {
        // The uid must be at least 15 characters long, or substring throws
        // StringIndexOutOfBoundsException. Characters 11 to 14 equal to "2015" win over everything
        // else and give "yunyi.camera.v1"; only otherwise does the second character choose the
        // family.
        String configName = "h30";
        if (uid.substring(11, 15).equals("2015")) {
            configName = "yunyi.camera.v1";
        } else {
            // The second character of the uid picks the family. 'F' goes on to a product code, and
            // any character not listed gives "yunyi.camera.v1".
            switch (uid.charAt(1)) {
                case 'C':
                    configName = "h30";
                    break;
                case '4':
                    configName = "yunyi.camera.htwo1";
                    break;
                case '8':
                case '9':
                    configName = "yunyi.camera.y20";
                    break;
                case '5':
                    configName = "h20";
                    break;
                case '3':
                    configName = "h19";
                    break;
                case '6':
                    // Names such as "yunyi.camera.mj1" and "y10" have no entry in deviceConfigs,
                    // so getConfigInt answers for them from defaultConfig while the is*() checks
                    // still recognise them.
                    configName = "yunyi.camera.mj1";
                    break;
                case 'E':
                    configName = "y10";
                    break;
                case 'F':
                    // 第6、7位为产品代码
                    String pcode = uid.substring(5, 7);
                    if (TextUtils.isEmpty(pcode)) {
                        configName = "yunyi.camera.v1";
                    } else if (pcode.equals("13")) {
                        configName = "y32";
                    } else if (pcode.equals("02")) {
                        configName = "y30";
                    } else if (pcode.equals("03")) {
                        configName = "y31";
                    } else if (pcode.equals("04")) {
                        configName = "y19";
                    } else if (pcode.equals("0D") || pcode.equals("25")) {
                        configName = "y25";
                    } else if (pcode.equals("32")) {
                        // "y25ga", "h31ga", "y29ga" and "y26ga" are returned as they are although
                        // no putConfig call registers them; their resources come from
                        // defaultConfig.
                        configName = "y25ga";
                    } else if (pcode.equals("59")) {
                        configName = "h30ga";
                    } else if (pcode.equals("63")) {
                        configName = "h31ga";
                    } else if (pcode.equals("39")) {
                        configName = "y29ga";
                    } else if (pcode.equals("76")) {
                        configName = "y26ga";
                    } else if (pcode.equals("66")) {
                        configName = "w102s";
                    } else if (pcode.equals("33")) {
                        configName = "d201";
                    } else if (pcode.equals("40")) {
                        configName = "h50ga";
                    } else if (pcode.equals("45")) {
                        configName = "h51ga";
                    }else if (pcode.equals("48")) {
                        configName = "y28ga";
                    }else if (pcode.equals("44")) {
                        configName = "y21ga";
                    }else if (pcode.equals("31")||pcode.equals("46")) {
                        configName = "y20ga";
                    }else if (pcode.equals("05")){
                        configName = "n10";
                    }else if (pcode.equals("1A")){
                        configName = "w10";
                    }else if (pcode.equals("06")){
                        configName = "n20";
                    }else if (pcode.equals("07")){
                        configName = "n30";
                    }else if (pcode.equals("27")){
                        configName = "w102";
                    }else if (pcode.equals("26")){
                        configName = "h31";
                    }else if (pcode.equals("23")){
                        configName = "y501c";
                    }else if (pcode.equals("0E")||pcode.equals("21")||pcode.equals("17")){
                        configName = "yunyi.camera.y20";
                    }else if (pcode.equals("29")){
                        configName = "y30ga";
                    }else if (pcode.equals("64")){
                        configName = "w12ga";
                    }else if (pcode.equals("36")){
                        configName = "r30gb";
                    }else if (pcode.equals("18")){
                        configName = "h30";
                    }else if (pcode.equals("71")){
                        configName = "r40ga";
                    }else if (pcode.equals("53")){
                        configName = "h53ga";
                    }else if (pcode.equals("49")){
                        configName = "h52ga";
                    }else if (pcode.equals("1E")){
                        configName = "h20";
                    }else if (pcode.equals("60")){
                        configName = "h60ga";
                    }else {
                        configName = "yunyi.camera.v1";
                    }
                    break;
                default:
                    configName = "yunyi.camera.v1";
                    break;
            }
        }
        return configName;
    }

    /**
     * 根据productId、devicenametype确定机型
     *
     * @param productId
     * @param devicenametype
     * @return
     */
    public static String resolveModel(String productId, String devicenametype) {
        // "y25" is the result for an empty productId, for an unrecognised three-letter prefix, for
        // a string of three or more characters that is not "10000", and whenever FeatureManager
        // returns null.
        String modelName = "y25";
        if (!TextUtils.isEmpty(productId)) {
            // The matcher is bound to the value before the "53" remap, but it runs only after it;
            // "38" is also one or two digits, so the outcome is unchanged.
            Matcher m = Pattern.compile("^\\d{1,2}$").matcher(productId);
            if ("53".equals(productId)) {
                productId = "38";
            }
            if (m.matches()) {
                // One or two digits, and the special "10000", are product ids that FeatureManager
                // resolves together with devicenametype; the result may be null, which the check
                // after the if handles.
                modelName = FeatureManager.getModelName(productId, devicenametype);
            } else if (productId.equals("10000")) {
                modelName = FeatureManager.getModelName(productId, devicenametype);
            } else if (productId.length() >= 3) {
                // Compares the first three characters ignoring case: "h30xyz" becomes "H30" and
                // yields "h30", while "Y21abc" falls to the default "y25".
                String productModel = productId.substring(0, 3).toUpperCase();
                switch (productModel) {
                    case "H30":
                        modelName = "h30";
                        break;
                    case "Y20":
                        modelName = "yunyi.camera.y20";
                        break;
                    default:
                        modelName = "y25";
                        break;
                }
            }
        }
        if (modelName == null) modelName = "y25";
        return modelName;
    }

    /**
     * 获得机型前缀
     *
     * @param uid
     * @return
     */
    public static String filterModelPrefix(String uid) {
        // Returns the whole input when its first three characters are "H30" or "Y20" in any case,
        // otherwise an empty string. For example, "y20-cam" comes back unchanged, while "12" or
        // "abc" gives "".
        String modelName = "";
        if (!TextUtils.isEmpty(uid)) {
            Matcher m = Pattern.compile("^\\d{1,2}$").matcher(uid);
            // One- or two-digit strings are product ids, not model-prefixed names, so they never
            // pass.
            if (!m.matches() && uid.length() >= 3) {
                String productModel = uid.substring(0, 3).toUpperCase();
                switch (productModel) {
                    case "H30":
                    case "Y20":
                        modelName = uid;
                        break;
                }
            }
        }
        return modelName;
    }

    /**
     * Fetched once, using the configName current at the first call, and then kept in
     * deviceFeature; a configName changed afterwards does not trigger a new lookup. Every has*()
     * and supports* method goes through here.
     */
    private DeviceFeature getFeature() {
        if (null == deviceFeature) {
            deviceFeature = FeatureManager.getInstance().getDeviceFeature(configName);
        }
        return deviceFeature;
    }

    /**
     * Static twin of getConfigValue for a model name given by the caller. An unknown model, or a
     * key the model's map lacks, is answered from defaultConfig.
     */
    public static int getConfigInt(String configName, String type) {
        HashMap<String, Integer> config = deviceConfigs.get(configName);
        if (null == config) {
            // The key must exist in defaultConfig whenever it is missing from the model's map;
            // otherwise the null Integer is unboxed and a NullPointerException is thrown (for
            // example "n10_subdevice" on a model that lacks it).
            return defaultConfig.get(type);
        } else {
            Integer value = config.get(type);
            return (value == null) ? defaultConfig.get(type) : value;
        }
    }

    public boolean onOff = false;        //设备是否开机
    public boolean lightOn = true;    //设备是否开灯
    public boolean liveOn = true;    //设备是否直播

    public boolean isH19() {
        return "h19".equals(configName);
    }

    public boolean isH20() {
        return "h20".equals(configName);
    }

    @Override
    public String getCategory() {
        return category;
    }

    public boolean isHtwo1() {
        return "yunyi.camera.htwo1".equals(configName);
    }

    public boolean isH30() {
        return "h30".equals(configName);
    }

    @Override
    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public boolean isH31() {
        return "h31".equals(configName);
    }

    public boolean isMj1() {
        return "yunyi.camera.mj1".equals(configName);
    }

    public boolean isN10() {
        return "n10".equals(configName);
    }

    /**
     * A gateway (hub, the N10 base station) whose sub-devices are the N20 and N30 sensors.
     */
    public boolean isGateway() {
        // The only gateway model here is the N10, so this and isHubKit and isNDevice give the same
        // answer.
        return isN10();
    }

    public boolean isN20() {
        return "n20".equals(configName);
    }

    public boolean isN30() {
        return "n30".equals(configName);
    }

    @Override
    public boolean isShared() {
        return 1 == this.getFeature().getMstarAudioAECSupport();
    }

    public boolean isR40ga() {
        return "r40ga".equals(configName);
    }

    @Override
    public boolean isOnline() {
        return this.shareType == 0;
    }

    public boolean isW10() {
        return "w10".equals(configName);
    }

    public boolean hasAbnormalSoundDetection() {
        return 1 == this.getFeature().getAbnormalSoundDetectionSupport();
    }

    public boolean isW102() {
        return "w102".equals(configName);
    }

    public boolean isW102s() {
        return "w102s".equals(configName);
    }

    public boolean isW12ga() {
        return "w12ga".equals(configName);
    }

    public boolean isY10() {
        return "y10".equals(configName);
    }

    public boolean isY19() {
        return "y19".equals(configName);
    }

    public boolean hasAlarmRegion() {
        return 1 == this.getFeature().getAlarmRegionSupport();
    }

    public boolean isY20() {
        return "yunyi.camera.y20".equals(configName);
    }

    public boolean hasAlarmRing() {
        return 1 == this.getFeature().getAlarmRingSupport();
    }

    public boolean isY25() {
        return "y25".equals(configName);
    }

    public boolean hasAlert() {
        return 1 == this.getFeature().getAlertSupport();
    }

    public boolean isY26ga() {
        return "y26ga".equals(configName);
    }

    public boolean hasBabyCam() {
        return 1 == this.getFeature().getBabyCamSupport();
    }

    public boolean isY30() {
        return "y30".equals(configName);
    }

    public boolean hasBabycryDetection() {
        return 1 == this.getFeature().getBabycryDetectionSupport();
    }

    public boolean isY31() {
        return "y31".equals(configName);
    }

    public boolean hasCloud() {
        return 1 == this.getFeature().getCloudSupport();
    }

    public boolean isY32() {
        return "y32".equals(configName);
    }

    @Override
    public int compareTo(DeviceInfo deviceInfo) {
        // Sort order for device lists: a null argument sorts before this one, inactive devices
        // come before active ones, online ones before offline ones, and then nicknames are
        // compared alphabetically.
        if (deviceInfo == null) {
            return 1;
        } else if (active != deviceInfo.active) {
            // For example, an inactive device compared with an active one returns -1, so the
            // inactive one is listed first.
            return active ? 1 : -1;
        } else if (online != deviceInfo.online) {
            return online ? -1 : 1;
        }
        if (null != nickName && null != deviceInfo.nickName) {
            return nickName.compareTo(deviceInfo.nickName);
        } else {
            // When exactly one nickname is null, that device sorts last; when both are null they
            // compare equal.
            return nickName == deviceInfo.nickName ? 0 : (nickName == null ? 1 : -1);
        }
    }

    public boolean isH30Region() {
        // True only for models whose feature set reports 0 for using the Yi server, and only while
        // RegionConfig reports China.
        return getFeature().getUsingYiServer() == 0 && RegionConfig.isChina();
    }

    public boolean isMj1InChina() {
        return isMj1() && RegionConfig.isChina();
    }

    public boolean hasControlPanel() {
        return 1 == this.getFeature().getControlpannelSupport();
    }

    public int getDeviceTypeId() {
        return this.getFeature().getDeviceType();
    }

    public boolean isPlatformOne() {
        return 1 == this.getFeature().getPlatform();
    }

    public boolean hasEchoShow() {
        return 1 == this.getFeature().getEchoShowSupport();
    }

    public boolean hasP2pOnlineStatus() {
        return 1 == this.getFeature().getOnlineStatusP2p();
    }

    @Override
    public boolean supportsFeature(com.syvolin.base.bean.DeviceFeature feature) {
        // Two features are decided by model rather than by flag: batteryOnly only for the W102,
        // and cloud16XSupport only for the Y31.
        if (feature == com.syvolin.base.bean.DeviceFeature.batteryOnly) {
            return this.isW102();
        }
        if (feature == com.syvolin.base.bean.DeviceFeature.cloud16XSupport) {
            return this.isY31();
        }
        // getFeature() loads the model's features on first use.
        if (getFeature() == null) return false;
        // 按功能名反射读取DeviceFeature中对应的字段，值为1表示支持
        try {
            // The feature's enum name must match a field declared directly on the runtime class of
            // the feature object; setAccessible lets private fields be read, and only the int
            // value 1 counts as supported.
            Field f = deviceFeature.getClass().getDeclaredField(feature.name());
            if (f != null) {
                f.setAccessible(true);
                return f.getInt(deviceFeature) == 1;
            }
        } catch (NoSuchFieldException noSuchFieldException) {
            // An enum constant with no matching field is logged and reported as unsupported
            // through the final return false.
            noSuchFieldException.printStackTrace();
            AntsLog.E("no such feature " + noSuchFieldException.toString());
        } catch (IllegalAccessException illegalAccessException) {
            illegalAccessException.printStackTrace();
        }
        return false;
    }

    public boolean hasFaceDetection() {
        return 1 == this.getFeature().getFaceDetectionSupport();
    }

    public boolean isSensorDevice() {
        return this.getFeature().isSensor();
    }

    @Override
    public String getDeviceName() {
        return uid;
    }

    public boolean hasFaceRecognition() {
        return 1 == this.getFeature().getFaceRecognitionSupport();
    }

    public boolean hasBindCode() {
        // An empty or null bindCode both count as having none.
        return !TextUtils.isEmpty(this.bindCode);
    }

    @Override
    public int getDeviceType2() {
        return shareType;
    }

    public String getFirmwareBranch() {
        return this.getFeature().getFirmwareBranch();
    }

    public boolean isStandaloneModel() {
        // False for the N10 hub and the N20 and N30 sensors; every other model, including unknown
        // names, counts as standalone.
        return !isN10() && !isN20() && !isN30();
    }

    @Override
    public boolean isBound() {
        return this.isOnlineWithParent();
    }

    public int getAlertReserveDays() {
        return this.getFeature().getAlertReserveDays();
    }

    public boolean isVisibleForRegion() {
        // The Y10 and the W10 are hidden in every region, and the Y30 is shown only while
        // RegionConfig reports China.
        return !"y10".equals(configName) &&
                (RegionConfig.isChina() || !"y30".equals(configName)) &&
                !"w10".equals(configName);
    }

    @Override
    public int getSignalLevel() {
        return signalLevel;
    }

    /**
     * Identity is the uid alone: two records with the same uid are equal whatever their other
     * fields hold, which is what copyFrom and the sub-device lookups depend on.
     */
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null) {
            return false;
        }
        // The exact class is compared, so an instance of a subclass never equals a plain
        // DeviceInfo.
        if (DeviceInfo.class != object.getClass()) {
            return false;
        }
        DeviceInfo that = (DeviceInfo) object;
        if (uid == null) {
            if (that.uid != null) {
                return false;
            }
        } else if (!uid.equals(that.uid)) {
            return false;
        }
        return true;
    }

    @Override
    public void refresh() {
        // Asks DeviceManager to resync this device, keyed by getDeviceName, which returns the uid.
        DeviceManager.getInstance().triggerDeviceSync(this.getDeviceName());
    }

    public String getExtraValue(String key) {
        // Returns null for a key never stored with putExtra.
        return extraMap.get(key);
    }

    public boolean hasLdcAdjust() {
        return 1 == this.getFeature().getLdcAdjustSupport();
    }

    @Override
    public String getModel() {
        return Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/.ants/home/device_last_snapshot/" + uid + "Blur.jpg";
    }

    public boolean hasLightSwitch() {
        return 1 == this.getFeature().getLightSwitchSupport();
    }

    @Override
    public boolean isRecording() {
        return shareType == 1;
    }

    public boolean hasLocalPlaybackSpeedAdjust() {
        return 1 == this.getFeature().getLocalPlaybackSpeedAdjust();
    }

    /**
     * Depends on uid alone, matching equals; since uid is a public field, changing it while the
     * object sits in a hash set or map leaves it under its old hash.
     */
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((uid == null) ? 0 : uid.hashCode());
        return result;
    }

    @Override
    public boolean isMotionDetected() {
        return this.isW102();
    }

    public boolean hasMotionCruise() {
        return 1 == this.getFeature().getMotionCruiseSuppport();
    }

    @Override
    public boolean isLocked() {
        return locked;
    }

    public boolean hasMotionTrack() {
        return 1 == this.getFeature().getMotionTrackSupport();
    }

    @Override
    public long getLastSeenTime() {
        return lastSeenTime;
    }

    /**
     * Same lookup as getConfigInt, keyed on this device's configName. The initial configName
     * "default" is not a key of deviceConfigs (the default entry is "config_default"), so a device
     * whose model was never set gets every value from defaultConfig.
     */
    public int getConfigValue(String type) {
        HashMap<String, Integer> config = deviceConfigs.get(configName);
        if (null == config) {
            return defaultConfig.get(type);
        } else {
            Integer value = config.get(type);
            return (value == null) ? defaultConfig.get(type) : value;
        }
    }

    /**
     * Walks the chain of parents through DeviceManager: a device is online only if it and every
     * parent that can be found are online. A parent uid that DeviceManager does not know ends the
     * walk with this device's own flag.
     */
    public boolean isOnlineWithParent() {
        if (!TextUtils.isEmpty(parentUid)) {
            DeviceInfo parentDevice = DeviceManager.getInstance().getDeviceByUid(parentUid);
            if (parentDevice != null) {
                return parentDevice.isOnlineWithParent() && this.online;
            } else {
                return this.online;
            }
        }
        return this.online;
    }

    public boolean hasPanorama() {
        return 1 == this.getFeature().getPanoramaSupport();
    }

    @Override
    public String getSerialNumber() {
        return serialNumber;
    }

    public String getAlarmTypeText(Context context) {
        // Only the listed alarm codes have a label; any other code, including the default 0, gives
        // an empty string.
        switch (alarmType) {
            case 1025:
            case 1537:
                return context.getString(R.string.system_tag_motion);
            case 513:
                return context.getString(R.string.system_tag_open);
            case 514:
                return context.getString(R.string.system_tag_close);
            case 769:
                return context.getString(R.string.system_tag_operation);
            default:
                return "";
        }
    }

    public boolean hasPowerSupply() {
        return 1 == this.getFeature().getPowerSupplyType();
    }

    @Override
    public long getCreateTime() {
        return lastSeenTime + 300000;
    }

    public String getAlarmTimeText(Context context) {
        // 0 means no alarm time is known, and an empty string is shown instead of a formatted
        // time.
        return alarmTime == 0 ? "" : TimeUtil.formatTime(alarmTime, context);
    }

    public boolean hasPreset() {
        return 1 == this.getFeature().getPresetSupport();
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    public int getBatteryBars() {
        //方案：如果大于75%，图标显示电量满的状态，如果大于50%，显示3格，大于25%，显示2格，如果大于0%，显示1格，否则显示0格
        int batteryValue = Integer.valueOf(getBatteryText());
        if (batteryValue > 75) {
            return 4;
        } else if (batteryValue > 50) {
            return 3;
        } else if (batteryValue > 25) {
            return 2;
        } else if (batteryValue > 0) {
            return 1;
        } else {
            return 0;
        }
    }

    public boolean hasScene() {
        return 1 == this.getFeature().getSceneSupport();
    }

    @Override
    public String getUid() {
        return uid;
    }

    @Override
    public String getNickname() {
        return nickName;
    }

    @Override
    public int getShareType() {
        return shareType;
    }

    /**
     * The camera's cloud recordings may be watched from this account when its model keeps them in
     * the cloud.
     */
    @Override
    public boolean hasCloudPermission() {
        return hasCloud();
    }

    @Override
    public int getPincodeStatus() {
        return isSetPincode;
    }

    @Override
    public String getPassword() {
        return password;
    }

    /**
     * Resolves each id in subDeviceIds through DeviceManager, keeping their order; ids it does not
     * know are dropped, and a duplicated id appears twice. The returned objects are the manager's
     * own, not copies.
     */
    public List<DeviceInfo> getSubDevices() {
        List<DeviceInfo> subDeviceList = new ArrayList<>();
        if (TextUtils.isEmpty(subDeviceIds)) return subDeviceList;
        // A trailing comma yields no empty element, and an id that does not resolve is skipped
        // below.
        String[] deviceIds = subDeviceIds.split(",");
        if (deviceIds.length > 0) {
            for (String deviceId : deviceIds) {
                DeviceInfo subDevice = DeviceManager.getInstance().getDeviceByUid(deviceId);
                if (subDevice != null) {
                    subDeviceList.add(subDevice);
                }
            }
        }
        return subDeviceList;
    }

    public boolean hasSdcard() {
        return 1 == this.getFeature().getSdcardSupport();
    }

    @Override
    public String getIp() {
        return configName;
    }

    @Override
    public boolean isStandby() {
        return this.isH30Region();
    }

    @Override
    public int getBatteryLevel() {
        return getConfigValue("thumbnail");
    }

    @Override
    public boolean isDeviceSleep() {
        return false;
    }

    @Override
    public boolean isFavorite() {
        return favorite;
    }

    @Override
    public boolean hasCapability(String capability) {
        return false;
    }

    /**
     * Unlike getSubDevices, this returns fresh copies, so callers may change them without touching
     * the records DeviceManager holds.
     */
    public List<DeviceInfo> getSubDeviceInfos() {
        List<DeviceInfo> infoList = new ArrayList<>();
        if (TextUtils.isEmpty(subDeviceIds)) return infoList;
        String[] deviceIds = subDeviceIds.split(",");
        if (deviceIds.length > 0) {
            for (String deviceId : deviceIds) {
                DeviceInfo info = DeviceManager.getInstance().getDeviceByUid(deviceId);
                // Sub-devices whose feature device type is 4 are left out unless
                // RegionFlags.defaultEnabled is set.
                if (info != null && (RegionFlags.defaultEnabled || info.getDeviceTypeId() != 4)) {
                    DeviceInfo deviceInfo = new DeviceInfo();
                    // The uid must be set before copyFrom: copyFrom copies only when equals holds,
                    // and equals compares uids, so a copy with the default empty uid would stay
                    // blank.
                    deviceInfo.uid = deviceId;
                    deviceInfo.copyFrom(info);
                    // A sub-device is shown offline whenever its parent is offline, whatever its
                    // own record says.
                    if (!this.online) {
                        deviceInfo.online = false;
                    }
                    infoList.add(deviceInfo);
                }
            }
        }
        return infoList;
    }

    public boolean hasSpeed2X() {
        return 1 == this.getFeature().getSpeed2XSupport();
    }

    @Override
    public String getMacAddress() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/.ants/home/device_last_snapshot/" + uid + ".jpg";
    }

    public int getSubDeviceIcon() {
        // Only models registered with putConfigWithSubDevice carry this key; for any other model
        // the lookup falls back to defaultConfig, which lacks it (see getConfigInt).
        return this.getConfigValue("n10_subdevice");
    }

    public boolean hasStatusLed() {
        return 1 == this.getFeature().getStatusLEDSupport();
    }

    public int getThumbnailResId() {
        return getConfigValue("thumbnail");
    }

    public boolean isAudioModeTwoWay() {
        return 2 == this.getFeature().getAudioMode();
    }

    public String getTnpLicenseKey() {
        try {
            // The key is the part before the first ':'; a license without a colon is returned
            // whole. A null tnpLicense throws, and the catch below turns that into an empty
            // string.
            return tnpLicense.split(":")[0];
        } catch (Exception ex) {
            AntsLog.d("DeviceInfo", "getTnpLicenseDeviceKey exception:" + ex.getMessage());
        }
        return "";
    }

    public boolean hasTimeSwitch() {
        return 1 == this.getFeature().getTimeSwitchSupport();
    }

    /**
     * Writes identity, name, online and light or live flags as "key=value;" pairs; the password,
     * the license and the bind key are not included.
     */
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("UID=");
        builder.append(uid);
        builder.append(";");
        builder.append("DID=");
        builder.append(did);
        builder.append(";");
        builder.append("UUID=");
        builder.append(uuid);
        builder.append(";");
        builder.append("nickName=");
        builder.append(nickName);
        builder.append(";");
        builder.append("description=");
        builder.append(description);
        builder.append(";");
        builder.append("isOnLine=");
        builder.append(online);
        builder.append(";");
        builder.append("mac=");
        builder.append(macAddress);
        builder.append(";");
        builder.append("productId=");
        builder.append(productId);
        builder.append(";");
        builder.append("isPublic=");
        builder.append(isPublic);
        builder.append(";");
        builder.append("isLightOn=");
        builder.append(lightOn);
        builder.append(";");
        builder.append("isLiveOn=");
        builder.append(liveOn);
        builder.append(";");

        return builder.toString();
    }
    @Override
    public String getRoomName() {
        return did;
    }

    /**
     * A batteryText from 1 to 100 is reported as is. Anything else, including "", text that is not
     * a number, 0 or 101, is replaced by a value derived from signalDbm.
     */
    public String getBatteryText() {
        int value = -1;
        try {
            // A parse failure leaves value at -1, which sends the method to the signal branch
            // below.
            value = Integer.valueOf(batteryText);
        } catch (Exception ex) {
        }
        //大于0小于等于100，电量设备支持
        if (value > 0 && value <= 100) {
            return String.valueOf(value);
        } else {
            // 否则按信号强度换算
            if (signalDbm >= -10)
                return "100";
            else if (signalDbm <= -85)
                return "0";
            else {
                // Maps the range -85..-10 dBm linearly onto 0..100 with integer division. For
                // example, -40 dBm gives (85 - 40) * 100 / 75 = 60. A fresh object, with an empty
                // batteryText and signalDbm 0, reports "100".
                return "" + (Math.abs(-85) + signalDbm) * 100 / 75;
            }
        }
    }

    public boolean hasTimelapse() {
        return 1 == this.getFeature().getTimelapseSupport();
    }

    public boolean hasHumanMoving() {
        return 1 == this.getFeature().getHumanMovingDetectionSupport();
    }

    /**
     * Translates the model into the name the P2P layer expects; the initial "y30" is overwritten
     * by every branch.
     */
    public P2PDevice toP2PDevice() {
        String configName = "y30";
        if (isV1()) {
            configName = "yunyi.camera.v1";
        } else if (isH19()) {
            configName = "h19";
        } else if (isHtwo1()) {
            configName = "yunyi.camera.htwo1";
        } else if (isMj1()) {
            configName = "yunyi.camera.mj1";
        } else if (isH20()) {
            configName = "h20";
        } else if (isY20()) {
            configName = "yunyi.camera.y20";
        } else if (isY10()) {
            configName = "y10";
        } else if (isY19()) {
            configName = "y19";
        } else if (isH30()) {
            configName = "h30";
        } else if (isY25()) {
            configName = "y25";
        } else if (isY31()) {
            configName = "y31";
        } else if (isY30()) {
            configName = "y30";
        } else if (isN10()) {
            configName = "n10";
        } else if (isW10()) {
            configName = "w10";
        } else if (isH31() || isY32()) {
            configName = "y30";
        } else if (isD201()) {
            configName = "d201";
        } else if (isW12ga()) {
            configName = "w12ga";
        } else if (isW102s()) {
            configName = "w102s";
        } else {
            // Any model without a branch of its own, such as the h50ga family or y28ga, is passed
            // on under its own configName.
            configName = this.configName;
        }
        // TNP is used when the user's account enables it, and always for the D201, the W12GA and
        // the W102S.
        boolean useTnp = UserManager.getInstance().getUser().isTnpEnabled() || this.isD201() || this.isW12ga() || this.isW102s();
        P2PDevice device = new P2PDevice(uid, cloudId, "", serialNumber, channel, password, getTnpLicenseKey(), configName, visible, TimeUtil.boolToInt(locked), (byte) 0, p2pOnly, useTnp);
        // The server string is not a constructor argument, so it is set on the built device
        // afterwards.
        device.tnpServerString = tnpServerString;
        return device;
    }

    public boolean hasHumanTrack() {
        return 1 == this.getFeature().getHumanTrackSupport();
    }

    /**
     * 扩展的device信息，key-value形式
     *
     * @param key
     * @param value
     */
    public void putExtra(String key, String value) {
        // A second put with the same key replaces the earlier value.
        extraMap.put(key, value);
    }

    @Override
    public boolean supportsNightVision() {
        return this.nightVision;
    }

    public boolean hasImageReverse() {
        return 1 == this.getFeature().getImageReverseSupport();
    }

    /**
     * Merges a newer record of the same device into this one. When the uids differ (see equals)
     * nothing at all is copied. uid, password, cloudId and many other fields are never taken from
     * the source.
     */
    public void copyFrom(DeviceInfo deviceInfo) {
        if (this.equals(deviceInfo)) {
            did = deviceInfo.did;

            // configName is copied before getFeature() is called further down, so when this
            // object's feature set has not been loaded yet, it is looked up by the source's model.
            configName = deviceInfo.configName;
            nickName = deviceInfo.nickName;
            active = deviceInfo.active;
            allowed = deviceInfo.allowed;
            isPublic = deviceInfo.isPublic;
            isTnp = deviceInfo.isTnp;
            ownerUid = deviceInfo.ownerUid;
            description = deviceInfo.description;
            extraData = deviceInfo.extraData;
            latitude = deviceInfo.latitude;
            longitude = deviceInfo.longitude;
            wifiSsid = deviceInfo.wifiSsid;
            macAddress = deviceInfo.macAddress;
            productId = deviceInfo.productId;
            parentUid = deviceInfo.parentUid;
            groupId = deviceInfo.groupId;
            powerState = deviceInfo.powerState;
            shareType = deviceInfo.shareType;
            bindKey = deviceInfo.bindKey;
            favorite = deviceInfo.favorite;
            signalDbm = deviceInfo.signalDbm;
            batteryText = deviceInfo.batteryText;
            favorite = deviceInfo.favorite;
            visible = deviceInfo.visible;
            tagType = deviceInfo.tagType;
            signalLevel = deviceInfo.signalLevel;
            motionLevel = deviceInfo.motionLevel;
            cameraCount = deviceInfo.cameraCount;
            encryptionType = deviceInfo.encryptionType;
            streamMode = deviceInfo.streamMode;
            scaleLevel = deviceInfo.scaleLevel;
            nightVision = deviceInfo.nightVision;
            statusCode = deviceInfo.statusCode;
            statusMessage = deviceInfo.statusMessage;
            lockState = deviceInfo.lockState;
            // An empty or null serial number in the source does not erase a known one.
            if (!TextUtils.isEmpty(deviceInfo.serialNumber)) {
                this.serialNumber = deviceInfo.serialNumber;
            }
            // When the model reports online status over P2P (flag not 0), the local online flag
            // and lastSeenTime are left as they are rather than overwritten from the source.
            if (this.getFeature().getOnlineStatusP2p() == 0) {
                this.online = deviceInfo.online;
                this.lastSeenTime = deviceInfo.lastSeenTime;
            }
        }
    }

    public boolean isD201() {
        return "d201".equals(configName);
    }

    public boolean hasVoiceInteraction() {
        return 1 == this.getFeature().getVoiceInteractionSupport();
    }

    @Override
    public boolean isOpen() {
        return false;
    }

    @Override
    public boolean isConnected() {
        ShareInfo info = ShareInfo.fromValue(this.motionLevel);
        return shareType == 0 || info.state == 1;
    }

    @Override
    public int getChannelCount() {
        return 0;
    }

    public boolean isV1() {
        return "yunyi.camera.v1".equals(configName);
    }

    @Override
    public boolean matchesKeyword(String s) {
        return false;
    }

    public boolean hasVoiceWarning() {
        return 1 == this.getFeature().getVoiceWarningSupport();
    }

    /**
     * equals and hashCode depend only on this field, and copyFrom copies nothing unless both uids
     * match.
     */
    public String uid = "";                //摄像机UID
    public String did;                //摄像机DID
    public String cloudId;
    public String uuid;               //摄像机UUID
    public String category;
    public boolean pushEnabled;
    public boolean accessBlocked;
    public boolean motionAlert;
    public boolean hidden;
    /**
     * A new record counts as online until a sync or the parent chain says otherwise (see
     * isOnlineWithParent).
     */
    public boolean online = true;
    /**
     * -1 means the last contact time is unknown; isOfflineTimeUnknown and getTimeText treat any
     * value of 0 or below that way.
     */
    public long lastSeenTime = -1;
    public String deviceKey;
    public String description;
    public String bindKey;
    public String ownerUid;
    public boolean active = true;
    public boolean allowed;
    public boolean archived;
    public boolean isPublic;
    public boolean isTnp;
    public String bindCode = "";
    public String extraData = "";
    public double latitude;
    public double longitude;
    public int cameraCount;
    public int subDeviceCount;
    public int sensorCount;
    public String productId;
    public String parentUid;
    /**
     * Comma-separated uids of the sub-devices, resolved through DeviceManager by getSubDevices and
     * getSubDeviceInfos.
     */
    public String subDeviceIds = "";
    public String groupId;
    public int sortOrder = -1;
    public boolean recording;

    /**
     * "default" is not a key of deviceConfigs, so until a model name is assigned, resources come
     * from defaultConfig and model checks such as isV1 are false.
     */
    public String configName = "default";     //机型
    public String password = "";           //摄像机的密码

    // 设备信息
    public String nickName;       //摄像机的名称
    public String serialNumber;   //序列号
    public String wifiSsid = "";
    public String macAddress = "";
    public String extraInfo;      //额外信息
    public int powerState;
    public int shareType;
    /**
     * getTnpLicenseKey uses only the part before the first ':'.
     */
    public String tnpLicense = "";// tnp license
    public String statusCode = "0";
    public String statusMessage = "0";
    public int wifiRssi;

    public int channel = -1;
    /**
     * Read by getBatteryText as a percentage; when it holds no value from 1 to 100, the signalDbm
     * below stands in.
     */
    public String batteryText = "";
    public int signalDbm = 0;
    public int pushState;
    public int alertReserveDays = -1;

    public String firmwareVersion = "";
    public boolean visible = true;
    public boolean favorite = false;               //是否收藏
    public boolean nightVision = false;
    public int tagType;
    public int signalLevel;
    public int motionLevel;
    public int encryptionType;   //加密方式
    public int streamMode;
    public int scaleLevel;
    public int webPort;
    public boolean enabled;
    public boolean installed;
    public int deviceType;
    public boolean p2pOnly;


    public int lockState;
    public boolean locked = false;

    public boolean inited = true;

    public int alarmType;
    public long alarmTime;

    public long eventTime;
    public long createTime;
    public long updateTime;
    public int deviceStatus;
    public boolean upgrading;
    public boolean charging;
    public boolean muted;
    public boolean sleeping;

    public String deviceId;           // id the alert and cloud settings of the device are kept under

    // Further columns of the device_info table (see room.DeviceInfoDaoImpl)
    public String p2pId;
    public String showDid;
    public String viewAccount;
    public String tnpServerString;   // TNP server string the device connects through
    public String sName;
    public String localIp;
    public String signalQuality;
    public String batteryChg;
    public String parentDid;
    public String parentModel;
    public String timeZone;
    public String language;
    public String pinCode;
    public String fromUser;
    public boolean isPrivate;
    public boolean isShare;
    public boolean isMy;
    public boolean isMotionDetect;
    public boolean isReverse;
    public boolean isMonitorOn;
    public boolean isMediaEncrypted;
    public boolean isVerifyCode;
    public boolean isUtc;
    public boolean hasFreeTrialActivated;
    public boolean isNotTried;
    public boolean isGroupBindable;
    public boolean isTalkMode;
    public boolean isSupportSmartService;
    public boolean wakeup;
    public boolean isSupportScene;
    public boolean stateAway;
    public boolean stateStay;
    public int type;
    public int sdStatus;
    public int frameRate;
    public int isSetPincode;
    public int resolution;
    public int inloss;
    public int outloss;
    public int shareCount;
    public int accessRight;
    public int accessCount;
    public int sharedBy;
    public long sharedTime;
    public long lastAccessTime;
    public long lastSnapTimeMillis;
    public int state;
    public int stateType;
    public int stateSubtype;
    public long stateTime;
    public long cloudStartTime;
    public long cloudEndTime;
    public int cloudServiceType;
    public int maxVideoActiveDays;
    public int cloudOrderType;
    public int queryingState;
    public boolean switchOn;          // a device switched by the server (type 4): its warn mode is on
    public int sceneState;            // in the scene dialogs: 0 done, 1 switching, 2 failed, 3 offline
    public boolean selected;          // chosen for the home/away scene (SceneSettingActivity)
    public boolean savedSelected;     // the scene choice the server last accepted
    public boolean tempSelected;      // ticked in DeviceSelectFragment, not yet confirmed
    public boolean stayEnabled;       // alarms in the cove stay mode (from the device list)
    public boolean awayEnabled;       // alarms in the cove away mode (from the device list)
    public boolean staySelected;      // ticked for the stay mode in CoveSettingActivity, not yet saved
    public boolean awaySelected;      // ticked for the away mode in CoveSettingActivity, not yet saved
    public int deviceCategory;        // 0 for the cameras the cove service watches

    /**
     * Filled lazily by getFeature and never reset, so a later change of configName does not reach
     * it.
     */
    private DeviceFeature deviceFeature;

    /**
     * Free-form key and value pairs written by putExtra and read by getExtraValue.
     */
    private HashMap<String, String> extraMap = new HashMap<>();

    /*
     * What the alarm and settings screens ask of a camera.
     */

    /** Cameras of the home (Chinese) market; this app's regions are all abroad. */
    public boolean isDomestic() {
        return false;
    }

    /** Cameras of platform 2 speak the v2 protocol (the v2_ fields of the device info). */
    public boolean isV2Protocol() {
        // Several of the settings checks below (isNewBackupApi, isNewPlatform,
        // requiresNewInterface, isVersionOptional and the video-length checks) all depend on this
        // one platform value.
        return getFeature().getPlatform() == 2;
    }

    public boolean isDoorbell() {
        return isD201();
    }

    /** The first camera model, whose alarm settings are the basic ones. */
    public boolean isBasicAlarmModel() {
        return isV1();
    }

    /** The older Y models, with the alarm settings of the first camera. */
    public boolean isLegacyAlarmModel() {
        return isY10() || isY19();
    }

    /** Baby cameras show baby-cry detection on their own rows (BabyCamAlarmSetting). */
    public boolean hidesBabyCry() {
        return hasBabyCam();
    }

    /** A camera that can play sounds beeps twice on an alarm. */
    public boolean supportsDoubleBip() {
        return hasVoiceWarning();
    }

    /** The alarm ring of a camera without its own ring setting is its double beep. */
    public boolean usesDoubleBipForAlarmRing() {
        // True only when the model has no alarm ring of its own but does have voice warning.
        return !hasAlarmRing() && supportsDoubleBip();
    }

    public boolean isCloudAlertSupported() {
        return hasCloud();
    }

    public boolean isCloudAlertAvailable() {
        return hasCloudPermission();
    }

    /** v2 cameras keep their video backup settings on the server (one request for all of it). */
    public boolean isNewBackupApi() {
        return isV2Protocol();
    }

    /** A battery camera talks in conversation mode only while on its charger (TalkModeDialogFragment). */
    public boolean isTalkModeLocked() {
        return !hasPowerSupply();
    }

    /** A camera whose features don't name two-way audio: conversation mode only on the charger. */
    public boolean isTalkModeUnsupported() {
        return !isAudioModeTwoWay();
    }

    public boolean isNewBackupDevice() {
        return isNewBackupApi();
    }

    /** The id the server keeps the camera's settings under. */
    public String getServerDeviceId() {
        return deviceId;
    }

    /** The camera's last snapshot, the background of its area settings. */
    public String getImagePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/.ants/home/device_last_snapshot/" + uid + ".jpg";
    }

    // --- the device list's ---

    /** 1 while the camera is locked by its pincode: the list shows its blurred cover. */
    public int pinCodeState;
    /** The account that shared this camera with the user (shareType 1). */
    public String shareUserName = "";
    /** The camera can take the account's scene (arm/disarm), the home and the sleep mode. */
    public boolean supportScene = true;
    public boolean supportHomeMode = true;
    public boolean supportSleepMode = true;

    /** A sensor kit (door/window or motion sensor). */
    public boolean isSensorKit() {
        return isN20() || isN30();
    }

    /** A hub kit (gateway). */
    public boolean isHubKit() {
        return isN10();
    }

    /** The list's kits: hubs and sensors; every other device is a camera of the list. */
    public boolean isKit() {
        return isSensorKit() || isHubKit();
    }

    public boolean isOfflineTimeUnknown() {
        // Both 0 and the initial -1 count as unknown.
        return lastSeenTime <= 0;
    }

    /** The cover the list shows: the camera's last snapshot. */
    public String getSaveCoverPath() {
        return getImagePath();
    }

    /** The blurred cover shown while the camera is locked by its pincode. */
    public String getTempCoverPath() {
        // Takes the snapshot path and swaps ".jpg" for "_blur.jpg"; for a uid "A1" this gives
        // ".../device_last_snapshot/A1_blur.jpg". String.replace acts on every occurrence, so the
        // uid's own text is changed too if it contains ".jpg".
        return getImagePath().replace(".jpg", "_blur.jpg");
    }

    /** A shared camera shows its cloud button when the owner's plan lets it view the cloud. */
    public boolean canViewCloud() {
        return hasCloud();
    }

    /** A kit's state line: the message the cloud gives for its status, if any. */
    public String getStateText(android.content.Context context) {
        // The default statusMessage "0" means the cloud sent no text, and the localized online
        // label is shown instead.
        return "0".equals(statusMessage) ? context.getString(com.dorvania.yicamera.R.string.system_tag_online) : statusMessage;
    }

    /** When a kit reported last. */
    public String getTimeText(android.content.Context context) {
        // An unknown time (0 or below) gives an empty string rather than a formatted date.
        return lastSeenTime > 0 ? com.dorvania.yicamera.util.TimeUtil.formatTime(lastSeenTime, context) : "";
    }

    public boolean isOffline() {
        return !online;
    }

    /** The name the user gave the device. */
    public String getName() {
        return nickName;
    }

    public boolean getSupportsSmartService() {
        return isSupportSmartService;
    }

    /** 0 for a device of its own, 1 for a sub-device of a hub (it has a parent). */
    public int getSubDeviceType() {
        // Either parent field being filled marks a sub-device; only when both are empty or null is
        // the device its own.
        return TextUtils.isEmpty(parentDid) && TextUtils.isEmpty(parentUid) ? 0 : 1;
    }

    /** The device's arming state in the home/away scene (0: it takes part), as the server gave it. */
    public int armStatus;
    /** Whether the device is one of the home/away scene's (the scene's uids). */
    public boolean inScene;

    /** Marks the device as one of the home/away scene's (the "Me" tab's scene list). */
    public void setShared(boolean shared) {
        // Sets only inScene; shareType and the sharing checks are unaffected.
        inScene = shared;
    }

    @Override
    public String getDeviceKey() {
        return deviceKey;
    }

    // The live-view screen's (PlayerActivity, CameraPlayerFragment) names of what the camera has and is.
    public String model;              // the camera's model, as the decoder and the statistics name it
    public String deviceModel;        // the same, as the cloud tab names it
    public String deviceName;         // the title over the player
    public String accessKey = "";     // the key the password refresh sends (v1 cameras)
    public int accessMode;            // 1: the snapshot is also kept in a smaller, secondary copy
    public int audioType;             // handed to the audio player
    public int channelIndex;          // a camera behind a hub: its channel, 0 for the hub's own
    public boolean daylightSaving;
    public boolean isDeviceUtc;       // the camera's clock keeps daylight saving (as last read)
    public boolean keepAwake = true;  // a battery camera kept awake while watched
    public int pincodeState;          // 1: the camera view asks for the pincode
    public String pwdToken = "";      // the token the password refresh sends
    public int pwdVersion;            // 0: the password is refreshed with the access key
    public int resolutionMode;        // the resolution the player starts with (hdMode)
    public int shareState;            // 0: not shared
    public boolean twoWaySpeak;       // the camera talks in conversation (two-way) mode
    public boolean useTalkControls;   // the talk buttons take the place of the listen button
    public long addTime;              // when the camera was added (ms)

    /**
     * Like the other support* and is*Supported methods down to the end of the class, this is a
     * thin alias over one feature flag, so changing the flag's meaning changes every alias built
     * on it.
     */
    public boolean supportDirectionControl() {
        return hasControlPanel();
    }

    public boolean supportPreset() {
        return hasPreset();
    }

    public boolean supportAlarm() {
        return hasAlert();
    }

    public boolean supportScene() {
        return hasScene();
    }

    public boolean supportCloud() {
        return hasCloud();
    }

    public boolean supportTimelapse() {
        return hasTimelapse();
    }

    public boolean supportStorageSetting() {
        return hasSdcard();
    }

    public boolean isBabyCamera() {
        return hasBabyCam();
    }

    /** shareType 0 is the owner. */
    public boolean isOwner() {
        return shareType == 0;
    }

    public boolean isAdmin() {
        return isOwner();
    }

    /** A camera that sleeps until it is woken: on battery. */
    public boolean isPassiveDevice() {
        return !hasPowerSupply();
    }

    public boolean isBatteryDevice() {
        return !hasPowerSupply();
    }

    public boolean isBatteryCamera() {
        // Battery models split in two by whether the model is the D201 doorbell: the doorbell is
        // never a battery camera, and only it can be a battery doorbell.
        return isBatteryDevice() && !isDoorbellDevice();
    }

    public boolean isBatteryDoorbell() {
        return isBatteryDevice() && isDoorbellDevice();
    }

    public boolean isBatteryOutdoorCamera() {
        // Outdoor and indoor battery cameras together make up every battery camera, divided by
        // isOutdoorDevice.
        return isBatteryCamera() && isOutdoorDevice();
    }

    public boolean isBatteryIndoorCamera() {
        return isBatteryCamera() && !isOutdoorDevice();
    }

    public boolean isDoorbellDevice() {
        return isDoorbell();
    }

    public boolean isOutdoorDevice() {
        // The outdoor models are the H30, the H31, the W102 and the W102S, matched by configName;
        // the h30ga name counts as indoor here.
        return isH30() || isH31() || isW102() || isW102s();
    }

    public boolean isKeepAwake() {
        return keepAwake;
    }

    /** A TNP (PPPP) camera. */
    public boolean isMstarChip() {
        return isTnp;
    }

    public boolean isMstarDevice() {
        return isTnp;
    }

    public boolean isAlarmMute() {
        return muted;
    }

    public boolean isLowGainModel() {
        return isV1();
    }

    public boolean isHighSampleRateModel() {
        return !isV1();
    }

    public boolean hasControlBar() {
        return hasControlPanel();
    }

    public boolean isControlPanelEnabled() {
        return hasControlPanel();
    }

    public boolean hasSeekBar() {
        return hasSdcard();
    }

    public boolean isPlaybackSupported() {
        return hasSdcard();
    }

    public boolean hasHistoryVideo() {
        // True if the model keeps recordings on a card or in the cloud.
        return hasSdcard() || hasCloud();
    }

    public boolean hasSignalAndBattery() {
        return isBatteryDevice();
    }

    public boolean supportsPlaySpeed() {
        return hasLocalPlaybackSpeedAdjust();
    }

    public boolean isDoubleSpeedOnly() {
        return hasSpeed2X();
    }

    public boolean isLimitedSpeedModel() {
        return isBatteryDevice();
    }

    public boolean isHdSpeedLimited() {
        // The speed, resolution, polling and signal checks around here all come down to the model
        // lacking a power supply flag.
        return isBatteryDevice();
    }

    public boolean isFixedResolution() {
        return isBatteryDevice();
    }

    public boolean isResolutionLocked() {
        return isFixedResolution();
    }

    public boolean supportsPrivacyMode() {
        return hasLightSwitch();
    }

    public boolean supportsTouchControl() {
        return hasControlPanel();
    }

    public boolean supportsZoomResolution() {
        return hasControlPanel();
    }

    public boolean ignoresLensCover() {
        return isDoorbellDevice();
    }

    public boolean needsSoftDecode() {
        return true;
    }

    public boolean needsRealtimePolling() {
        return isBatteryDevice();
    }

    public boolean needsPerformanceWarning() {
        return false;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /** What WarnModeRequester.getApi takes: the camera's server id. */
    public String getApiRegion() {
        return getServerDeviceId();
    }

    public String getRegion() {
        return getServerDeviceId();
    }

    public String getServerType() {
        return getServerDeviceId();
    }

    /** Where the last snapshot is kept (the device list's picture of the camera). */
    public String getSnapshotName() {
        return getImagePath();
    }

    public String getSecondarySnapshotName() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/.ants/home/device_last_snapshot/" + uid + "_small.jpg";
    }

    public String getThumbnailPath() {
        return getImagePath();
    }

    /** An N-series gateway (the N10 base station), as the H5 pairing pages name it. */
    public boolean isNDevice() {
        return isN10();
    }

    /** A sensor (N20, N30) that pairs through an N-series gateway. */
    public boolean isNSubDevice() {
        return isN20() || isN30();
    }

    /** The name the device's messages and alert panels show for it: its nickname. */
    public String getPanelId() {
        return nickName;
    }

    /** A camera whose model recognizes faces, so its alerts can carry face tags. */
    public boolean isSupportFaceTag() {
        // Same flag as hasFaceRecognition, read directly from the feature set.
        return getFeature().getFaceRecognitionSupport() == 1;
    }

    /*
     * What the camera's main settings page and its warning dialog ask of a camera, under the names
     * they use.
     */
    /** 1 when the camera's pincode is kept on the new pincode service (v2 cameras). */
    public int pincodeVersion;
    /** Not 0 when this camera may not be shared further (set by the device list). */
    public int shareFlag;

    public String getCameraUid() {
        return uid;
    }

    public String getDid() {
        return did;
    }

    /** The camera as the P2P layer opens it. */
    public P2PDevice getCameraDevice() {
        return toP2PDevice();
    }

    public int getDeviceType() {
        return deviceType;
    }

    /** The warning's alert mode (WarnModeRequester's codes): 1 and 3 have an alert video. */
    public int getAlertMode() {
        return alarmType;
    }

    /** v2 cameras: their settings go through the new cloud interfaces. */
    public boolean isNewPlatform() {
        return isV2Protocol();
    }

    public boolean getCloudKey() {
        return isNewPlatform();
    }

    public boolean requiresNewInterface() {
        return isV2Protocol();
    }

    public boolean isH21() {
        return isHtwo1();
    }

    public boolean isBabyDevice() {
        return hasBabyCam();
    }

    public boolean isLowPowerDevice() {
        return !hasPowerSupply();
    }

    public boolean isAlwaysOnline() {
        return hasPowerSupply();
    }

    public boolean hasCloudInfo() {
        return hasCloud();
    }

    public boolean supportsCloud() {
        return hasCloud();
    }

    public boolean supportsSdCard() {
        return hasSdcard();
    }

    public boolean supportsEchoShow() {
        return hasEchoShow();
    }

    public boolean supportsFaceManager() {
        return hasFaceRecognition();
    }

    public boolean supportsInteraction() {
        return hasVoiceInteraction();
    }

    public boolean supportsSchedulePower() {
        return hasTimeSwitch();
    }

    /** The record length of alert videos is set on the camera (cameras with a card). */
    public boolean supportsVideoLength() {
        // The three video-length checks each need their own feature flag and platform 2; a v1
        // camera gets none of them.
        return hasSdcard() && isV2Protocol();
    }

    public boolean supportsEventVideoLength() {
        return hasAlert() && isV2Protocol();
    }

    public boolean supportsCloudVideoLength() {
        return hasCloud() && isV2Protocol();
    }

    /** A camera offline on a Wi-Fi it lost may be moved to another network from the settings page. */
    public boolean supportsWifiSwitch() {
        // Sensors and the N10 gateway are excluded; every other model, including unknown ones, may
        // switch networks.
        return !isSensorDevice() && !isGateway();
    }

    /** Sensors and gateways have no camera to switch off. */
    public boolean isCameraSwitchUnsupported() {
        return isSensorDevice() || isGateway();
    }

    public boolean isGestureUnsupported() {
        return !hasVoiceInteraction();
    }

    public boolean isChimeSupported() {
        return isDoorbell();
    }

    public boolean isCruiseSupported() {
        return hasMotionCruise();
    }

    public boolean isLdcConfigurable() {
        return hasLdcAdjust();
    }

    public boolean isLdcPercentSupported() {
        // A percentage value is offered only when LDC adjustment is present and the model is on
        // platform 2; isLdcConfigurable needs only the flag.
        return hasLdcAdjust() && isV2Protocol();
    }

    public boolean isLdcHidden() {
        return !hasLdcAdjust();
    }

    public boolean isLightSupported() {
        return hasStatusLed();
    }

    public boolean lightSwitchSupport() {
        return hasLightSwitch();
    }

    public boolean isMotionTrackSupported() {
        return hasMotionTrack();
    }

    public boolean isPersonAlarmSupported() {
        return hasHumanMoving();
    }

    public boolean isViewportTraceSupported() {
        return hasHumanTrack();
    }

    public boolean isReverseSupportedOnAllVersions() {
        return hasImageReverse();
    }

    public boolean isTalkModeSupported() {
        return isAudioModeTwoWay();
    }

    /** Baby cameras measure the room's temperature. */
    public boolean isTemperatureUnitSupported() {
        // Tied to the baby camera flag, so every model with hasBabyCam gets the temperature unit
        // setting and no other does.
        return hasBabyCam();
    }

    /** Cameras whose firmware upgrade the user may skip (v2 cameras). */
    public boolean isVersionOptional() {
        return isV2Protocol();
    }

    /**
     * Whether the camera's alert videos start 3 s (short) or 6 s (long) before the alert: the
     * device configs name no camera that records ahead, so none does.
     */
    public boolean hasShortPreRecord() {
        return false;
    }

    public boolean hasLongPreRecord() {
        return false;
    }
}
