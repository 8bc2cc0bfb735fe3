/*
 * Age facts for the current player. isMinor is true only with a profile and an age below 18.
 * updateTimerState stops the night-time check once the player is not a minor.
 */
package com.ixvilia.widget;

import com.ixvilia.BaseCallBack;
import com.ixvilia.TimedActivity.TimerHandle;

public class AgeLimit {
    public static final int minAdultAge = 18;
    private int age;
    private boolean hasProfile;
    private BaseCallBack callBack;

    public AgeLimit(int age, int minutes, String userId, boolean hasProfile) {
        this.age = age;
        this.hasProfile = hasProfile;
    }

    public void setCallBack(BaseCallBack callBack) {
        this.callBack = callBack;
    }

    public int getAge() {
        return age;
    }

    public boolean isMinor() {
        // Without a profile the player is never a minor; e.g. age 15 with hasProfile false gives
        // false, while age 17 with a profile gives true.
        return hasProfile && age < minAdultAge;
    }

    public void updateTimerState() {
        if (!isMinor() && TimerHandle.instance != null) {
            TimerHandle.instance.cancel();
        }
    }
}
