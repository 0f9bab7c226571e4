package com.dorvania.yicamera.bean;

/**
 * Names of the statistics events (StatisticHelper.onEvent).
 */
public class YiEvent {
    public static final String PageQRCodeTips = "PageQRCodeTips";
    public static final String PageQRCodeTips_IKnow = "PageQRCodeTips_IKnow";
}
