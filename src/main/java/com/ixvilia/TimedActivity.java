/*
 * Runs a repeating check on the main looper. TimerManager.start schedules a TimerHandle, which
 * wakes every period and, for a minor between 22:00 and 08:00, shows SdkCore's blocking dialog at
 * most once per calendar day. The handle reposts itself after every run until cancel removes it.
 */
package com.ixvilia;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixvilia.widget.ApiConfig;

import java.util.Calendar;

public class TimedActivity {
    public static class TimerHandle implements Runnable {
        public static TimerHandle instance;
        /**
         * Key of the day the dialog last appeared; being static, it survives across timer
         * instances.
         */
        public static String lastTag = "";
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final long period;

        TimerHandle(long period) {
            this.period = period;
        }

        @Override
        public void run() {
            Calendar cal = Calendar.getInstance();
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            // Year and day-of-year joined, so 23:00 and 01:00 the next morning have different keys
            // and can each show the dialog.
            String day = cal.get(Calendar.YEAR) + "-" + cal.get(Calendar.DAY_OF_YEAR);
            // Hours 22, 23 and 0 through 7 match; 07:59 matches, 08:00 does not.
            if (ApiConfig.ageLimit != null && ApiConfig.ageLimit.isMinor() && (hour >= 22 || hour < 8) && !day.equals(lastTag)) {
                lastTag = day;
                SdkCore.getInstance().showDialog(265);
            }
            // Reposted on every run, whether or not the dialog was shown.
            handler.postDelayed(this, period);
        }

        public void cancel() {
            handler.removeCallbacks(this);
            instance = null;
        }
    }

    public static class TimerManager {
        public static void start(Context context, int minutes) {
            // Minutes become long milliseconds; e.g. 5 gives 300000, and the first check happens
            // one full period after start.
            TimerHandle timer = new TimerHandle(minutes * 60000L);
            TimerHandle.instance = timer;
            timer.handler.postDelayed(timer, timer.period);
        }
    }
}
