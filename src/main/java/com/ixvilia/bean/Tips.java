/*
 * Process-wide flags for pending VIP, gift and community notices; FloatWindow shows a dot after
 * the name when any one is set.
 */
package com.ixvilia.bean;

public class Tips {
    private static final Tips instance = new Tips();
    /**
     * All false until a setter runs.
     */
    private boolean vipTip, giftTip, communityTip;

    public static Tips getInstance() {
        return instance;
    }

    public void setVipTip(boolean vipTip) {
        this.vipTip = vipTip;
    }

    public void setGiftTip(boolean giftTip) {
        this.giftTip = giftTip;
    }

    public void setCommunityTip(boolean communityTip) {
        this.communityTip = communityTip;
    }

    public boolean hasTip() {
        return vipTip || giftTip || communityTip;
    }
}
