/*
 * Checks that after start the SDK launches ZzWelcomeActivity with the banner image set in
 * ApiConfig. Tapping that image must open the banner link and finish the welcome screen.
 */
package com.evtalix.h5qp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.ixvilia.widget.ApiConfig;
import com.zz2217.ZzWelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {
    @Test
    public void bannerOpensTheWelcomePageWhoseTapOpensItsLink() {
        Page.server();
        Page page = new Page();
        Intent[] welcome = new Intent[1];
        // The one-slot array lets the lambda keep the intent it polled. getNextStartedActivity
        // removes the intent it returns, so each poll reads it only once.
        Page.waitFor(() -> (welcome[0] = shadowOf(page.activity).getNextStartedActivity()) != null);
        assertEquals(ZzWelcomeActivity.class.getName(), welcome[0].getComponent().getClassName());
        assertEquals("http://h5.sdkhost.example/files/banner1.png", ApiConfig.splashImageUrl);
        ZzWelcomeActivity shown = Robolectric.buildActivity(ZzWelcomeActivity.class, welcome[0]).setup().get();
        ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertEquals("http://h5.sdkhost.example/activity/1", shadowOf(shown).getNextStartedActivity().getDataString());
        assertTrue(shown.isFinishing());
    }
}
