package com.dorvania.yicamera.feature;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvolin.log.AntsLog;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The feature table of all camera models, read once from the app's assets (device_feature.json, a
 * JSON array of DeviceFeature objects). Lookups never return null: a model or product the table
 * does not list gets a DeviceFeature with every value 0, that is, nothing supported.
 */
public class FeatureManager {
    private static final String TAG = "FeatureManager";
    private static final String FEATURE_FILE = "device_feature.json";
    /**
     * The product whose features isSupported answers for.
     */
    private static final String GENERIC_PRODUCT_ID = "10000";

    private static volatile FeatureManager instance;

    private final List<DeviceFeature> features = new ArrayList<>();
    /**
     * Each entry under its model and under its product id.
     */
    private final Map<String, DeviceFeature> featureIndex = new HashMap<>();
    private final DeviceFeature unknownFeature = new DeviceFeature();

    private FeatureManager() {
    }

    public static FeatureManager getInstance() {
        if (instance == null) {
            synchronized (FeatureManager.class) {
                if (instance == null) {
                    instance = new FeatureManager();
                }
            }
        }
        return instance;
    }

    /**
     * Loads the table. A missing or unreadable file leaves it empty, so every model reports no
     * features.
     */
    public synchronized void init(Context context) {
        features.clear();
        featureIndex.clear();
        try (InputStream in = context.getAssets().open(FEATURE_FILE)) {
            List<DeviceFeature> list = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                    new TypeToken<List<DeviceFeature>>() {
                    }.getType());
            if (list != null) {
                features.addAll(list);
            }
        } catch (Exception e) {
            AntsLog.e(TAG, "load " + FEATURE_FILE + " failed " + e.toString());
        }
        for (DeviceFeature feature : features) {
            if (!TextUtils.isEmpty(feature.getProductId())) {
                featureIndex.put(feature.getProductId(), feature);
            }
            if (!TextUtils.isEmpty(feature.getModel())) {
                featureIndex.put(feature.getModel(), feature);
            }
        }
    }

    /**
     * key is a model's config name (such as "y25") or a product id (such as "10000").
     */
    public synchronized DeviceFeature getDeviceFeature(String key) {
        DeviceFeature feature = key == null ? null : featureIndex.get(key);
        return feature == null ? unknownFeature : feature;
    }

    /**
     * Whether the generic product supports the feature of this name (a DeviceFeature field
     * name). An unknown name counts as unsupported.
     */
    public boolean isSupported(String name) {
        DeviceFeature feature = getDeviceFeature(GENERIC_PRODUCT_ID);
        try {
            Field field = DeviceFeature.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.getType() == int.class && field.getInt(feature) == 1;
        } catch (NoSuchFieldException | IllegalAccessException e) {
            AntsLog.e(TAG, "no such feature " + name);
            return false;
        }
    }

    /**
     * The model of a product id. When several models share the id, deviceNameType picks one;
     * an entry without deviceNameType matches any. Returns null when no entry matches.
     */
    public static String getModelName(String productId, String deviceNameType) {
        FeatureManager manager = getInstance();
        synchronized (manager) {
            String fallback = null;
            for (DeviceFeature feature : manager.features) {
                if (productId == null || !productId.equals(feature.getProductId())) {
                    continue;
                }
                if (TextUtils.isEmpty(feature.getDeviceNameType())) {
                    if (fallback == null) {
                        fallback = feature.getModel();
                    }
                } else if (feature.getDeviceNameType().equals(deviceNameType)) {
                    return feature.getModel();
                }
            }
            return fallback;
        }
    }
}
