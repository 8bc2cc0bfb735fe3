/*
 * Drives the WeChat plugin through the bridge, with the WeChat app installed by WeChatApp.install:
 * login, pay, shares and opening a mini program. Each call checks which request type reached
 * WeChat and feeds back a chosen error code. It then waits for the page reply carrying the
 * expected code. PNGs used by the shares are written into the game folder before each test.
 */
package com.evtalix.h5qp;

import static com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode.ERR_AUTH_DENIED;
import static com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode.ERR_OK;
import static com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode.ERR_USER_CANCEL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;

import wechat.WeChatApp;

@RunWith(RobolectricTestRunner.class)
public class WeChatTest {
    private Page page;

    @Before
    public void startWithWeChat() throws Exception {
        WeChatApp.install();
        page = new Page();
        png("thumb.png", 60);
        png("pic.png", 200);
    }

    private void png(String name, int size) throws Exception {
        // File names are appended to gamePath directly, so gamePath must end with a separator;
        // mkdirs creates the folder if it is missing.
        new File(page.activity.gamePath).mkdirs();
        try (FileOutputStream out = new FileOutputStream(page.activity.gamePath + name)) {
            // Blank square PNG: 60 pixels for the thumbnail and 200 for the shared picture.
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The page calls event; WeChat answers errCode if a request of type sent went to it; the page gets code. */
    private String call(String event, int id, String params, int sent, int errCode, int code) throws Exception {
        page.call("WeChat", event, id, params);
        // answer returns the type of request WeChat received. A sent of 0 means nothing should
        // reach WeChat, so no answer is given.
        if (sent > 0) assertEquals(sent, WeChatApp.answer(errCode));
        return page.waitForJs("\"code\":" + code);
    }

    @Test
    public void loginGetsCodeAndBundleIdOrTheRefusal() throws Exception {
        String js = call("Login", 11, "{}", 1, ERR_OK, 0);
        // Success returns the auth code as a quoted word and the app's package as bundleid.
        assertTrue(js, js.contains("\"callbackId\":11") && js.matches(".*\"code\":\"\\w+\".*")
                && js.contains("\"bundleid\":\"com.evtalix.h5qp\""));
        // ERR_AUTH_DENIED gives code 3, and ERR_USER_CANCEL gives code 2.
        assertTrue(call("Login", 12, "{}", 1, ERR_AUTH_DENIED, 3).contains("\"callbackId\":12"));
        assertTrue(call("Login", 13, "{}", 1, ERR_USER_CANCEL, 2).contains("\"callbackId\":13"));
    }

    @Test
    public void unpaidPayAndPayWithoutMapAreErrors() throws Exception {
        // A full pay map reaches WeChat as request type 5; answered with ERR_OK, the page still
        // gets code 1.
        call("Pay", 21, "{pay:{appid:'wx1',partnerid:'p1',prepayid:'pre1',package:'Sign=WXPay',"
                + "noncestr:'n1',timestamp:1700000000,sign:'s1'}}", 5, ERR_OK, 1);
        // Without a pay map nothing is sent and the reply is code 5.
        assertTrue(call("Pay", 22, "{}", 0, 0, 5).contains("\"callbackId\":22"));
    }

    @Test
    public void sharesSucceedEvenAfterACancelledLogin() throws Exception {
        // A share with no type, or an image share with no img, gets code 5 without contacting
        // WeChat; a missing image file gets code 6.
        call("Share", 31, "{}", 0, 0, 5);
        call("Share", 32, "{type:'text',text:'hi'}", 2, ERR_OK, 0);
        String url = "{type:'url',url:'https://game.example/',title:'t',desc:'d',img:";
        call("Share", 33, url + "'none.png'}", 0, 0, 6);
        // The timeline scene still goes out as request type 2.
        call("Share", 34, url + "'thumb.png',scene:'timeline'}", 2, ERR_OK, 0);
        call("Share", 35, "{type:'image'}", 0, 0, 5);
        call("Share", 36, "{type:'image',img:'pic.png'}", 2, ERR_OK, 0);
        // A cancelled login must not block the share that follows.
        call("Login", 37, "{}", 1, ERR_USER_CANCEL, 2);
        call("Share", 38, "{type:'text',text:'again'}", 2, ERR_OK, 0);
    }

    @Test
    public void miniProgramReplyIsLogged() throws Exception {
        page.call("WeChat", "OpenMiniProgram", 41, "{miniId:'gh_1',miniPath:'pages/index',miniType:0}");
        // The mini-program launch arrives as request type 19, and its reply is written to the h5qp
        // log.
        assertEquals(19, WeChatApp.answer(ERR_OK));
        assertTrue(ShadowLog.getLogsForTag("h5qp").stream().anyMatch(l -> l.msg.startsWith("miniprogram is back")));
    }
}
