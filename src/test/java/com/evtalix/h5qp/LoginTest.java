/*
 * Exercises account login through the login dialog: an empty field, a refused password, success
 * reported to the page under its callback id, and auto-login after a restart. It also covers trial
 * accounts and the fresh dialog after logout. The server field starts the local server and sets
 * the proxy before each test builds its Page. Distinct callback ids tie each bridge call to the
 * script it waits for.
 */
package com.evtalix.h5qp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.ixvilia.platform.LoginDialog;
import com.ixvilia.platform.TrialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private final SdkServer server = Page.server();

    @Test
    public void accountLoginThenAutoLoginAfterRestart() {
        Page page = new Page();
        page.call("Zz2217", "login", 1, "{}");
        assertTrue(LoginDialog.dialog.isShowing());
        int logins = server.requests("/auth/login").size();
        // An empty password is refused locally with a toast, so the login request count must stay
        // unchanged.
        Page.enter("adult01", "");
        assertEquals("账号或密码不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(logins, server.requests("/auth/login").size());
        Page.enter("adult01", "wrong");
        // A wrong password gets this toast from the SDK and leaves the dialog open for another
        // try.
        Page.waitFor(() -> "自动登录失败，请手动重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(LoginDialog.dialog.isShowing());
        Page.enter("adult01", "pass01");
        String js = page.waitForJs("\"callbackId\":1");
        assertTrue(js, js.contains("\"uid\":\"1001\"") && js.contains("\"name\":\"adult01\""));
        // The most recent /auth/login request carries the account name the dialog submitted.
        assertEquals("adult01", server.requests("/auth/login").get(server.requests("/auth/login").size() - 1).get("login_name"));

        LoginDialog shown = LoginDialog.dialog;
        // A new activity in the same process logs in with the saved account and opens no new
        // dialog, so LoginDialog.dialog is still the earlier instance.
        Page restarted = new Page();
        restarted.call("Zz2217", "login", 2, "{}");
        js = restarted.waitForJs("\"callbackId\":2");
        assertTrue(js, js.contains("\"uid\":\"1001\""));
        assertSame(shown, LoginDialog.dialog);
    }

    @Test
    public void trialAccountLogsIn() {
        Page page = new Page();
        page.call("Zz2217", "login", 3, "{}");
        // Page.find matches by text prefix, so this taps the trial button.
        Page.find(LoginDialog.dialog.getWindow().getDecorView(), "试玩").performClick();
        Page.waitFor(() -> ShadowDialog.getLatestDialog() instanceof TrialDialog);
        Dialog trial = ShadowDialog.getLatestDialog();
        String shown = Page.find(trial.getWindow().getDecorView(), "账号：").getText().toString();
        Page.find(trial.getWindow().getDecorView(), "进入游戏").performClick();
        String js = page.waitForJs("\"callbackId\":3");
        // The text starts with the three-character label "账号：" and the name ends at the first
        // newline; for example "账号：trial42\n…" gives trial42.
        String name = shown.substring(3, shown.indexOf('\n'));
        assertTrue(js, name.startsWith("trial") && js.contains("\"name\":\"" + name + "\""));
    }

    @Test
    public void logoutTellsThePageAndTheNextLoginAsksAgain() {
        Page page = new Page();
        page.login(4, "minor01", "pass02");
        LoginDialog first = LoginDialog.dialog;
        // -1 marks a call that expects no callback; the page learns of the logout from a
        // thirdPartyLogout script instead.
        page.call("Zz2217", "logout", -1, "{}");
        page.waitForJs("thirdPartyLogout");
        page.call("Zz2217", "login", 5, "{}");
        // After logout the next login builds a new dialog rather than reusing the saved one.
        assertNotSame(first, LoginDialog.dialog);
        assertTrue(LoginDialog.dialog.isShowing());
    }
}
