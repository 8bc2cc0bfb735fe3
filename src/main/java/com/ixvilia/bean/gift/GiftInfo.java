/*
 * Gift entry with id, name and code; the full list sits in one static field, null until
 * setGiftInfos.
 */
package com.ixvilia.bean.gift;

import java.util.List;

public class GiftInfo {
    private static List<GiftInfo> giftInfos;
    public int id;
    public String name;
    public String code;

    public static List<GiftInfo> getGiftInfos() {
        return giftInfos;
    }

    public static void setGiftInfos(List<GiftInfo> infos) {
        giftInfos = infos;
    }
}
