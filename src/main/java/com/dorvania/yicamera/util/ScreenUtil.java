package com.dorvania.yicamera.util;

/**
 * The screen's metrics under the name the player reads them by: {@link DisplayUtil}'s
 * (screenWidth, screenHeight, dpToPx).
 */
public class ScreenUtil extends DisplayUtil {
}
