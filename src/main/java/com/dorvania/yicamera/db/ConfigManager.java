package com.dorvania.yicamera.db;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dorvania.yicamera.config.AdPathHelper;
import com.dorvania.yicamera.config.AppConfig;
import com.dorvania.yicamera.config.RegionConfig;
import com.dorvania.yicamera.network.BaseApiClient;
import com.dorvania.yicamera.network.HttpCallback;
import com.syvolin.base.http.okhttp.exception.OkHttpException;
import com.syvolin.base.prefs.PreferenceHelper;
import com.syvolin.log.AntsLog;

import org.json.JSONObject;

/**
 * The app configuration kept on this phone. It is brought up at app start with the application
 * context, and then asks the cloud for the app config (v5/app/config), which AdPathHelper keeps
 * (the pages the chatbot serves, its "chatbot" list, go to the preferences).
 */
public class ConfigManager {
    private static final String TAG = "ConfigManager";
    private static volatile ConfigManager instance;

    private Context context;

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * Called once from AntsApplication.onCreate. The application context is kept, never the one
     * passed in, so no activity is held. The config is asked for only once the main thread is free
     * again, that is after onCreate has set up RegionConfig, so that the request goes to the
     * server of the phone's region with its country and language.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(this::fetchAppConfig);
    }

    /**
     * Asks the cloud for the app config of the current country and language. It returns at once;
     * the reply arrives on the main thread. Only result code 20000 with a data object replaces
     * AdPathHelper's config; any other reply or a failure is only logged, and the config kept so
     * far stays.
     */
    public void fetchAppConfig() {
        new BaseApiClient().fetchAppConfig("", "", "", RegionConfig.getCountryCode(),
                RegionConfig.updateLanguage(), new HttpCallback() {
                    @Override
                    public void onJsonResponse(int httpCode, JSONObject jsonResult) {
                        JSONObject data = jsonResult.optJSONObject("data");
                        if (jsonResult.optInt("code", -1) == 20000 && data != null) {
                            AdPathHelper.setAppConfig(new AppConfig(data));
                            // the pages the chatbot serves, comma-separated (ChatbotUtils)
                            PreferenceHelper.getInstance().putString("KEY_CONST_CHATBOT", data.optString("chatbot"));
                        } else {
                            AntsLog.e(TAG, "app config refused " + jsonResult);
                        }
                    }

                    @Override
                    public void onFailure(int httpCode, OkHttpException exp) {
                        AntsLog.e(TAG, "app config failed " + exp);
                    }
                });
    }
}
