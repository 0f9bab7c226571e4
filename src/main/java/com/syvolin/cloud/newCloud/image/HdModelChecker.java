/*
 * Classifies the phone from Build.MODEL against an allow list and a deny list. checkModelList
 * returns 1 for an allowed model, -1 for a denied one and 0 for an unlisted one, and isAllowed
 * turns that value plus codec support into a yes or no.
 */
package com.syvolin.cloud.newCloud.image;

import android.os.Build;

import com.syvolin.base.log.AppLogger;

public class HdModelChecker {
    private static HdModelChecker instance;

    private String[] whiteListModels = {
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
            "X9007",
            "R819T",
            "Nexus 6",
            "Letv X900+"
    };

    private String[] blackListModels = {
            "XT1085",
            "N9518",
            "MI 2",
            "MI 1S",
            "HM 1SLTETD",
            "Redmi Note 3",
            "HTC M9e",
            "SM-G9280",
    };

    private HdModelChecker() {

    }

    public static HdModelChecker getInstance() {
        if (instance == null) {
            instance = new HdModelChecker();
        }
        return instance;
    }

    public int checkModelList() {
        int result = 0;
        String model = Build.MODEL;
        for (String item: whiteListModels) {
            // Matches ignoring case, and also after trimming outer spaces, so a reported model of
            // "MI 5 " counts as "MI 5".
            if (model.equalsIgnoreCase(item) || model.trim().equalsIgnoreCase(item.trim())) {
                result = 1;
            }
        }
        // The deny list is checked second, so a model found in both lists ends up as -1.
        for (String item: blackListModels) {
            if (model.equalsIgnoreCase(item) || model.trim().equalsIgnoreCase(item.trim())) {
                result = -1;
            }
        }
        AppLogger.debugTagged("HDListManager", "phone model:[" + model + "], checkWhiteBlackList:[" + result + "]");
        return result;
    }

    /**
     * Only 0 and 1 defer to codecSupport. A value of -1, or any other value, is refused whatever
     * the codec supports.
     */
    public boolean isAllowed(int model, boolean codecSupport) {
        if (model == 0 || model == 1) {
            return codecSupport ? true : false;
        }
        return false;
    }
}
