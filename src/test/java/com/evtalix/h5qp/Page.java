/*
 * Test harness that plays the web page inside MainWebView. It starts the local SdkServer, builds
 * the activity, calls the activity's NativeBridge interface and waits for the scripts the activity
 * evaluates in reply. Tests create one Page per scenario, send calls with call, poll replies with
 * waitForJs, and drive dialogs through texts, find and enter. All waiting runs the Robolectric
 * main looper, so posted work and callbacks from background threads can progress.
 */
package com.evtalix.h5qp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvilia.platform.LoginDialog;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import sdkserver.SdkServer;

/** Drives MainWebView as its page does: the NativeBridge object in, nativeCallback and the rest out. */
public class Page {
    /**
     * Static so that every test class in the JVM shares one server, started only once.
     */
    private static SdkServer server;
    /**
     * setup drives the activity through to resumed, so the page load and SDK start begin as soon
     * as a Page is constructed.
     */
    public final ActivityController<MainWebView> controller = Robolectric.buildActivity(MainWebView.class).setup();
    public final MainWebView activity = controller.get();

    /** The SDK server stand-in, started once, or the one at -Dsdkserver.port (then null), reached as a proxy. */
    public static SdkServer server() {
        String port = System.getProperty("sdkserver.port");
        // When sdkserver.port is set, no local server is started and the method returns null;
        // tests use that null to skip checks on the request log.
        if (server == null && port == null) {
            server = new SdkServer(0, "stubs/sdkserver.p12");
            server.start();
            port = String.valueOf(server.port());
        }
        // Both schemes go through the local proxy, so requests to the app's fixed host are
        // answered locally. On later calls without the property, the saved server's port is
        // reused.
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", port == null ? String.valueOf(server.port()) : port);
        }
        return server;
    }

    public static void waitFor(BooleanSupplier done) {
        // Deadline of fifteen seconds, written in nanoseconds.
        long end = System.nanoTime() + 15_000_000_000L;
        while (!done.getAsBoolean()) {
            // The condition is tested before the deadline, so a condition that is already true
            // never fails.
            assertTrue("timed out", System.nanoTime() < end);
            // Idling the main looper runs UI work posted by background threads; the short sleep
            // gives those threads time to post it.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public void call(String plugin, String event, int callbackId, String params) {
        // The object registered as NativeBridge is the activity itself, so this calls it exactly
        // as the page's script would.
        MainWebView bridge = (MainWebView) shadowOf(activity.webView).getJavascriptInterface("NativeBridge");
        bridge.callNative(plugin, event, callbackId, params);
        // Runs any work the call posted to the main thread before the test inspects dialogs or
        // scripts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the last script given to the page holds part, and returns it. */
    public String waitForJs(String part) {
        // Only the most recent script is checked, so a later script can hide an earlier match;
        // callers wait for each reply before making the next call.
        waitFor(() -> String.valueOf(shadowOf(activity.webView).getLastEvaluatedJavascript()).contains(part));
        return shadowOf(activity.webView).getLastEvaluatedJavascript();
    }

    public static List<TextView> texts(View root) {
        List<TextView> all = new ArrayList<>();
        // Depth-first in child order, so a view comes before its children and earlier siblings
        // before later ones; EditText counts because it is a TextView.
        if (root instanceof TextView) all.add((TextView) root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) all.addAll(texts(((ViewGroup) root).getChildAt(i)));
        }
        return all;
    }

    public static TextView find(View root, String text) {
        // First view in tree order whose text starts with text, or null when none does.
        return texts(root).stream().filter(t -> t.getText().toString().startsWith(text)).findFirst().orElse(null);
    }

    /** Fills the login dialog and taps its login button. */
    public static void enter(String account, String password) {
        View root = LoginDialog.dialog.getWindow().getDecorView();
        // The account field must be the first EditText in the tree and the password field the
        // second.
        List<TextView> fields = texts(root).stream().filter(t -> t instanceof EditText).collect(Collectors.toList());
        fields.get(0).setText(account);
        fields.get(1).setText(password);
        find(root, "登录").performClick();
    }

    public void login(int callbackId, String account, String password) {
        call("Zz2217", "login", callbackId, "{}");
        enter(account, password);
        // Returns once the reply with this callback id has reached the page.
        waitForJs("\"callbackId\":" + callbackId);
    }
}
