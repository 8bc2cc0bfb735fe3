/*
 * Checks three things at start. The page activity loads the game page from the app's files, and a
 * bridge call to the WeChat plugin is answered with code 5. With the local server running, exactly
 * one signed install report arrives.
 */
package com.evtalix.h5qp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startOpensTheGamePageBridgesToThePluginsAndInitsTheSdk() {
        SdkServer server = Page.server();
        Page page = new Page();
        assertEquals("file://" + page.activity.getFilesDir() + "/game/index.html",
                shadowOf(page.activity.webView).getLastLoadedUrl());
        page.call("WeChat", "Login", 7, "{}");
        page.waitForJs("\"code\":5");
        // server is null when tests run against an external server given by sdkserver.port, so the
        // request-log checks are skipped there.
        if (server != null) {
            Page.waitFor(() -> server.requests("/report/install").size() == 1);
            assertEquals("true", server.requests("/report/install").get(0).get("sign_ok"));
        }
    }
}
