package com.dorvania.yicamera.base;

import android.content.Context;

import com.syvolin.base.bean.BuilderProvider;
import com.syvolin.base.bean.YiStatistic;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's usage statistics as the modules build them (AppComponent's BuilderProvider and the
 * H5 pages' YiStatistic). Each event is handed to StatisticHelper when it is reported or sent.
 */
public class AppStatistics implements BuilderProvider, YiStatistic {

    @Override
    public BuilderProvider.RequestBuilder newBuilder(Context context) {
        return new Request();
    }

    @Override
    public YiStatistic.EventBuilder newEvent(Context context) {
        return new Event();
    }

    private static class Request implements BuilderProvider.RequestBuilder {
        private final Map<String, String> fields = new LinkedHashMap<>();
        private String eventName = "";

        @Override
        public BuilderProvider.RequestBuilder setPath(String path) {
            fields.put("path", path);
            return this;
        }

        @Override
        public void setTimeout(long timeout) {
            fields.put("timeout", String.valueOf(timeout));
        }

        @Override
        public BuilderProvider.RequestBuilder setFlag(boolean flag) {
            fields.put("flag", String.valueOf(flag));
            return this;
        }

        @Override
        public BuilderProvider.RequestBuilder setHeader(String key, String value) {
            fields.put(key, value);
            return this;
        }

        @Override
        public void build() {
        }

        @Override
        public BuilderProvider.RequestBuilder setEventName(String eventName) {
            this.eventName = eventName;
            return this;
        }

        @Override
        public BuilderProvider.RequestBuilder setRealtime(boolean realtime) {
            fields.put("realtime", String.valueOf(realtime));
            return this;
        }

        @Override
        public void report() {
            StatisticHelper.reportEvent(eventName, fields);
        }
    }

    private static class Event implements YiStatistic.EventBuilder {
        private final Map<String, String> params = new LinkedHashMap<>();
        private String category = "";

        @Override
        public YiStatistic.EventBuilder category(String category) {
            this.category = category;
            return this;
        }

        @Override
        public YiStatistic.EventBuilder param(String key, String value) {
            params.put(key, value);
            return this;
        }

        @Override
        public void send() {
            StatisticHelper.reportEvent(category, params);
        }
    }
}
