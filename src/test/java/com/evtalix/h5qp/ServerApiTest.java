/*
 * Checks the SDK's traffic as the local server sees it: install and use reports, event and burial
 * points, and data loaded after login. It also covers age limits and the minors' curfew, the
 * notice dialog, remote config, file upload, signed role reports and remote logs. Each test acts
 * through Page or calls ServerApi directly, then polls the server's request log. That log is
 * shared across tests, so checks count requests before acting or match any logged request. Server
 * settings a test changes are restored at its end.
 */
package com.evtalix.h5qp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.ixvilia.bean.GUserinfo;
import com.ixvilia.bean.LeftDialogInfo;
import com.ixvilia.bean.Tips;
import com.ixvilia.bean.gift.GiftInfo;
import com.ixvilia.bean.set.SetUpInfo;
import com.ixvilia.dialog.AdDialog;
import com.ixvilia.dialog.FallbackDialog;
import com.ixvilia.floatview.FloatWindow;
import com.ixvilia.platform.ShareHelper;
import com.ixvilia.platform.WeChatHelper;
import com.ixvilia.widget.ApiConfig;
import com.ixvilia.widget.ServerApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.stream.Collectors;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class ServerApiTest {
    private final SdkServer server = Page.server();

    private void arrives(String path, String key, String value) {
        // Passes once any logged request to path has key equal to value; requests from earlier
        // tests also count.
        Page.waitFor(() -> server.requests(path).stream().anyMatch(p -> value.equals(p.get(key))));
    }

    private static String read(String url) throws Exception {
        // Goes through the proxy set by Page.server, so the local server answers the fixed host.
        return new String(new URL(url).openStream().readAllBytes());
    }

    @Test
    public void firstStartReportsInstallLaterStartsReportUse() {
        // Counted before starting, so the check below demands exactly one new use report.
        int uses = server.requests("/report/use").size();
        new Page();
        // Any signed install report passes, including one already sent by an earlier test's first
        // start.
        arrives("/report/install", "sign_ok", "true");
        // A second start with the same app data counts as a later start and sends a use report.
        new Page();
        Page.waitFor(() -> server.requests("/report/use").size() == uses + 1);
        assertEquals("true", server.requests("/report/use").get(uses).get("sign_ok"));
    }

    @Test
    public void eventAndBurialPointReportsArrive() {
        Page page = new Page();
        ServerApi.reportType("activate");
        ServerApi.reportEventType(page.activity, 12);
        arrives("/platform/burial", "type", "activate");
        // The burial report carries the game id from the server's setup, game1001.
        assertEquals("game1001", server.requests("/platform/burial").get(0).get("game_id"));
        arrives("/platform/event", "event_type", "12");
    }

    @Test
    public void afterLoginDataFillsTheSdkAndTheFloatWindow() {
        Page page = new Page();
        page.login(1, "adult01", "pass01");
        // Tips, gift and left-menu data load on their own after login; all three must be present
        // before their contents are checked.
        Page.waitFor(() -> Tips.getInstance().hasTip() && GiftInfo.getGiftInfos() != null && LeftDialogInfo.getLeftInfos() != null);
        assertEquals(2, GiftInfo.getGiftInfos().size());
        assertEquals("礼包", LeftDialogInfo.getLeftInfos().get(0).title);
        // A null callback is accepted here. The float window shows the account name followed by "
        // ●" once the setup info has loaded.
        ServerApi.loadSetUpInfo(page.activity, null);
        Page.waitFor(() -> "adult01 ●".equals(FloatWindow.instance.view.getText().toString()));
        assertEquals("13800000001", SetUpInfo.getInstance().getLogin_phone());
        assertEquals(View.VISIBLE, FloatWindow.instance.view.getVisibility());
        page.call("Zz2217", "logout", -1, "{}");
        // Logout hides the float window at once, without any wait.
        assertEquals(View.GONE, FloatWindow.instance.view.getVisibility());
    }

    @Test
    public void ageLimitsAndTheMinorsCurfew() {
        // Current hour in UTC, used to pick a time zone whose local hour is 23.
        int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The offset (23 - h + 36) % 24 - 12 stays within -12 to +11 and makes the local hour 23.
        // For example, at UTC hour 10 it gives (49 % 24) - 12 = -11, so GMT-11, and 10 - 11 wraps
        // to 23.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", (23 - utc + 36) % 24 - 12)));
        Page page = new Page();
        page.login(1, "noprof01", "pass03");
        Page.waitFor(() -> "登录成功".equals(ShadowToast.getTextOfLatestToast()));
        // An account without profile data is not treated as a minor.
        assertFalse(ApiConfig.ageLimit.isMinor());
        page.call("Zz2217", "logout", -1, "{}");
        page.login(2, "adult01", "pass01");
        // adult01's profile gives age 25.
        Page.waitFor(() -> ApiConfig.ageLimit.getAge() == 25);
        page.call("Zz2217", "logout", -1, "{}");
        page.login(3, "minor01", "pass02");
        Page.waitFor(() -> curfews().size() == 1);
        assertTrue(ApiConfig.ageLimit.isMinor());
        // Dismissing the curfew alert brings it back after a minute.
        curfews().get(0).dismiss();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(2, curfews().size());
        assertTrue(curfews().get(1).isShowing());
        // After the second dismissal no third alert appears, so the count stays at two.
        curfews().get(1).dismiss();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(2, curfews().size());
    }

    private static List<Dialog> curfews() {
        // Every AlertDialog shown in this test, dismissed ones included, so the size counts how
        // often the curfew alert appeared.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog).collect(Collectors.toList());
    }

    @Test
    public void noticeShowsItsImageElseAWelcome() {
        Page page = new Page();
        page.login(1, "adult01", "pass01");
        // With no notice image, the SDK shows a fallback dialog welcoming the user by name.
        Page.waitFor(() -> ShadowDialog.getLatestDialog() instanceof FallbackDialog);
        assertTrue(Page.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "欢迎回来，adult01") != null);
        // The welcome closes by itself within two seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        server.noticeImage = "http://h5.sdkhost.example/files/notice.png";
        // With an image set, reloading the notice shows it in an AdDialog; the image is cleared
        // afterwards for later tests.
        ServerApi.loadNoticeDialog(page.activity);
        Page.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AdDialog);
        server.noticeImage = "";
    }

    @Test
    public void configSetsPaySwitchWeChatAndShare() {
        new Page();
        // The test treats the WeChat API being set as the sign that the config reply has been
        // applied.
        Page.waitFor(() -> WeChatHelper.api != null);
        assertTrue(ApiConfig.isPayEnabled);
        assertEquals("share-game1001", ShareHelper.shareConfig);
        // The WeChat app id is "wx" followed by sixteen word characters.
        assertTrue(WeChatHelper.wechatId.matches("wx\\w{16}"));
    }

    @Test
    public void uploadGivesTheStoredFilesUrlAndAMissingFileAToast() throws Exception {
        Page page = new Page();
        File file = new File(page.activity.getCacheDir(), "shot.txt");
        Files.write(file.toPath(), "screen".getBytes());
        String[] url = new String[1];
        // The callback receives the URL where the server stored the file; reading that URL back
        // must return the uploaded bytes.
        ServerApi.uploadFile(page.activity, file.getPath(), value -> url[0] = value);
        Page.waitFor(() -> url[0] != null);
        assertEquals("screen", read(url[0]));
        int toasts = ShadowToast.shownToastCount();
        // A missing file is reported with a toast during the call itself, so the count is checked
        // immediately.
        ServerApi.uploadFile(page.activity, file.getPath() + ".gone", value -> url[0] = null);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    @Test
    public void roleReportIsSignedAndAWrongSignRefused() throws Exception {
        Page page = new Page();
        page.login(1, "adult01", "pass01");
        GUserinfo info = new GUserinfo();
        info.setGlevel("5");
        // The ampersand in the name, and the space and CJK text in the party name, must survive
        // query encoding.
        info.setRname("Tom & Jerry");
        info.setRole_id("r9");
        info.setPartyName("龙 门");
        ServerApi.reportUserInfo(info);
        arrives("/role/report", "role_id", "r9");
        Map<String, String> report = server.requests("/role/report").get(0);
        assertTrue(report.get("rname").startsWith("Tom & Jerry"));
        assertEquals("龙 门", report.get("partyName"));
        assertEquals("true", report.get("sign_ok"));
        String url = ServerApi.buildUserInfoUrl("1001", "game1001", info);
        // Changing glevel=5 to 50 after signing makes the server answer "sign error", which shows
        // that the signature covers the level.
        assertEquals("sign error", read(url.replace("glevel=5", "glevel=50")));
    }

    @Test
    public void remoteLogArrives() {
        new Page();
        ServerApi.sendLog("crash-42");
        arrives("/platform/logger", "log", "crash-42");
    }
}
