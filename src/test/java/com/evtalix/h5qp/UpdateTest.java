/*
 * Checks the update check made at start against /box/sy/version. The same version downloads
 * nothing, and a newer one is downloaded to Constants.apkFilePath and handed to the package
 * installer. When the server is down, the check is repeated once and then dropped.
 */
package com.evtalix.h5qp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ixvilia.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    @Test
    public void newerVersionIsDownloadedAndInstalledServerDownIsRetriedOnce() throws Exception {
        SdkServer server = Page.server();
        new Page();
        Page.waitFor(() -> server.requests("/box/sy/version").size() == 1);
        // Gives any download time to start before the file check below.
        Thread.sleep(300);
        Page.waitFor(() -> true);
        assertFalse(new File(Constants.apkFilePath).exists());

        // A higher server version makes the next start download and install.
        server.version = 2;
        new Page();
        Intent[] install = new Intent[1];
        Page.waitFor(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && "application/vnd.android.package-archive".equals(install[0].getType()));
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals(Constants.apkFilePath, install[0].getData().getPath());
        // The served APK body begins with its version label.
        assertTrue(new String(Files.readAllBytes(new File(Constants.apkFilePath).toPath())).startsWith("APK v2"));

        server.versionDown = true;
        new Page();
        // Two checks were logged before; the failed third is retried once, making four in all.
        Page.waitFor(() -> server.requests("/box/sy/version").size() == 4);
        // Waits past the time a further retry would take, then confirms none came.
        Thread.sleep(1500);
        Page.waitFor(() -> true);
        assertEquals(4, server.requests("/box/sy/version").size());
    }
}
