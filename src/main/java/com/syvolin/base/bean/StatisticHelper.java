package com.syvolin.base.bean;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reports usage events of a screen through the app's BuilderProvider:
 * {@code helper.with(context).event("name").param("key", "value").commit()}. Each parameter goes
 * with the event as one key/value pair of its report.
 */
public class StatisticHelper {
    private final BuilderProvider provider;

    public StatisticHelper(BuilderProvider provider) {
        this.provider = provider;
    }

    public Event with(Context context) {
        return new Event(context);
    }

    /**
     * One event being put together; nothing is sent before commit.
     */
    public final class Event {
        private final Context context;
        private String name = "";
        private final Map<String, String> params = new LinkedHashMap<>();

        Event(Context context) {
            this.context = context;
        }

        public Event event(String name) {
            this.name = name;
            return this;
        }

        public Event param(String key, String value) {
            params.put(key, value);
            return this;
        }

        public void commit() {
            BuilderProvider.RequestBuilder builder = provider.newBuilder(context).setEventName(name);
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.setHeader(entry.getKey(), entry.getValue());
            }
            builder.report();
        }
    }
}
