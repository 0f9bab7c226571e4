package com.syvolin.cloud.newCloud.pay;

import java.util.Map;

/**
 * Reads the result map that Alipay's PayTask.payV2 returns: parse() gives its "resultStatus"
 * ("9000" paid, "8000" waiting, "6001" cancelled, others failed), or null for a null map.
 */
public class AliPayResultParser {
    private final Map<String, String> result;

    public AliPayResultParser(Map<String, String> result) {
        this.result = result;
    }

    public String parse() {
        return result == null ? null : result.get("resultStatus");
    }
}
