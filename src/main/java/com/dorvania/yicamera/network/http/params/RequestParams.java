package com.dorvania.yicamera.network.http.params;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parameters of one request, kept in the order they were put into the map given. They go to
 * the server as a query string (GET, DELETE) or as a form body (POST, PUT); see
 * CloudApi.executeRawRequest. A null value is sent as an empty one.
 */
public class RequestParams {
    private final LinkedHashMap<String, String> params = new LinkedHashMap<>();

    /**
     * The entries are copied, so a later change to map does not change the request.
     */
    public RequestParams(Map<String, String> map) {
        if (map != null) {
            params.putAll(map);
        }
    }

    /**
     * "key=value" pairs joined with '&' in insertion order, as they are: {a=1, b=x y} gives
     * "a=1&b=x y". This is the readable form, for logs; "" when there are no parameters.
     */
    public String getQuery() {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(entry.getKey()).append('=').append(valueOf(entry));
        }
        return query.toString();
    }

    /**
     * The same pairs with keys and values URL-encoded as UTF-8 form data, so {a=1, b=x y} gives
     * "a=1&b=x+y". This is what is sent, both as a query string and as a form body.
     */
    public String getEncodedQuery() {
        StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(valueOf(entry), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this is not expected.
            throw new IllegalStateException(e);
        }
        return query.toString();
    }

    private static String valueOf(Map.Entry<String, String> entry) {
        return entry.getValue() == null ? "" : entry.getValue();
    }
}
