/*
 * Classifies the running device by its model name against a fixed white list and black list, and
 * turns that class together with a media codec flag into a yes or no answer. getInstance hands out
 * one shared checker, checkModel returns 1, -1 or 0, and isValidResult takes that number back in.
 */
package com.syvolin.yiplayer;

import android.os.Build;

import com.syvolin.log.AntsLog;

public class DeviceModelChecker {
    /**
     * Created lazily on the first getInstance call and returned unchanged on every later call.
     */
    private static DeviceModelChecker instance = null;

    /**
     * 白名单，命中返回1
     * */
    private String[] whiteList = new String[] {
            "MI 3",
            "MI 3C",
            "MI 3W",
            "MI 4W",
            "MI 4LTE",
            "MI 4LTE-CMCC",
            "MI 4LTE-CU",
            "Mi-4C",
            "MI 5",
            "MI NOTE LTE",
            "HM 2LTE-CMCC",
            "HM NOTE 1LTE",
            "H60-L02",
            "HUAWEI MT7-TL10",
            "HUAWEI GRA-UL10",
            "三星Galaxy Note III",
            "GT-I9300",
            "GT-N7100",
            "SCH-I939D",
            "SM-G9280",
            "X9007",
            "R819T",
            "Nexus 6",
            "Letv X900+"
    };

    /**
     * 黑名单，命中返回-1
     * */
    private String[] blackList = new String[] {
            "XT1085",
            "N9518",
            "MI 2",
            "MI 1S",
            "HM 1SLTETD",
            "Redmi Note 3",
            "HTC M9e"
    };

    private DeviceModelChecker() {

    }

    public static DeviceModelChecker getInstance() {
        if(instance == null)
        {
            instance = new DeviceModelChecker();
        }
        return instance;
    }

    /**
     * Both lists are scanned in full, the black list after the white list, so a model on both ends
     * as -1 and 0 means neither matched. A model matches when equal ignoring case, or equal
     * ignoring case after trimming both sides: a Build.MODEL of "mi 3 " fails the first test
     * against "MI 3" but passes the trimmed one, giving 1.
     */
    public int checkModel()
    {
        int checkWhiteBlackList = 0;
        String phoneModel = Build.MODEL;
        //check white list.
        for (String whiteItem : whiteList) {
            if( phoneModel.equalsIgnoreCase(whiteItem) ||
                phoneModel.trim().equalsIgnoreCase(whiteItem.trim())) {
                checkWhiteBlackList = 1;
            }
        }
        //check black list.
        for (String blackItem : blackList) {
            if( phoneModel.equalsIgnoreCase(blackItem) ||
                phoneModel.trim().equalsIgnoreCase(blackItem.trim())) {
                checkWhiteBlackList = -1;
            }
        }

        AntsLog.d("HDListManager", "phone model:[" + phoneModel + "], checkWhiteBlackList:[" + checkWhiteBlackList + "]");
        return checkWhiteBlackList;
    }

    /**
     * Returns true only for a result of 0 or 1 while isPlayingUseMediaCodec is true; any other
     * result, or a false flag, gives false.
     */
    public boolean isValidResult(int result, boolean isPlayingUseMediaCodec)
    {
        boolean success = false;
        // a black list result (-1) never succeeds
        if(result == 0 || result == 1)
        {
            if(isPlayingUseMediaCodec)
            {
                success = true;
            }
        }

        return success;
    }
}
