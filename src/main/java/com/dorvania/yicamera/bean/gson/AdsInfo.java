package com.dorvania.yicamera.bean.gson;

import androidx.annotation.Keep;

/**
 * An ad the server offers for the device list (the fragment's event stream carries it; the list
 * shows none).
 */
@Keep
public class AdsInfo {
    public String id;
    public String imageUrl;
    public String url;
}
