// Stands in for the WeChat app (a host program these machines lack), under Robolectric.
package wechat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.*;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.*;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.*;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.robolectric.*;
import org.robolectric.fakes.BaseCursor;

public class WeChatApp {
    static final String MM = "com.tencent.mm", INFO = MM + ".BuildInfo.OPEN_SDK_";
    public static boolean paid;
    static String[] mini;

    public static void install() throws Exception {
        paid = false;
        var sign = Class.forName(MM + ".opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        sign.setAccessible(true);
        var p = new PackageInfo();
        p.packageName = MM;
        p.signatures = new Signature[] {new Signature((String) sign.get(null))};
        p.applicationInfo = new ApplicationInfo();
        var meta = p.applicationInfo.metaData = new Bundle();
        meta.putInt(INFO + "VERSION", Build.SDK_INT);
        meta.putString(INFO + "PAY_ENTRY_CLASSNAME", MM + ".PayUI");
        var app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).installPackage(p);
        shadowOf(app.getContentResolver()).setCursor(Uri.parse("content://" + MM + ".sdk.comm.provider/launchWXMiniprogram"), new BaseCursor() {
            @Override
            public void setQuery(Uri u, String[] c, String s, String[] a, String o) {
                mini = a; // appId, userName, path, type, extData
            }

            @Override
            public void close() {
            }
        });
    }

    /** Answers the next request; returns its type. */
    public static int answer(int errCode) throws Exception {
        var app = RuntimeEnvironment.getApplication();
        var req = mini != null ? new Bundle() : shadowOf(app).getNextStartedActivity().getExtras();
        int type = mini != null ? 19 : req.getInt("_wxapi_command_type");
        BaseResp resp = type == 1 ? new SendAuth.Resp() : type == 2 ? new SendMessageToWX.Resp()
                : type == 5 ? new PayResp() : new WXLaunchMiniProgram.Resp();
        if (resp instanceof SendAuth.Resp r) {
            // The login code here is a hex hash of the request's content and state, unlike WeChat,
            // which returns an authorization code issued by its servers.
            r.code = Integer.toHexString((req.getString("_mmessage_content") + new SendAuth.Req(req).state).hashCode());
        } else if (resp instanceof WXLaunchMiniProgram.Resp r) {
            r.extMsg = mini[1] + "/" + mini[2];
            mini = null;
        }
        // Payment always fails with ERR_COMM unless the test has set paid, whatever errCode was
        // passed in, rather than reporting a real payment outcome.
        resp.errCode = type == 5 && !paid ? BaseResp.ErrCode.ERR_COMM : errCode;
        var args = new MMessageActV2.Args();
        resp.toBundle(args.bundle = new Bundle());
        args.bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        args.targetPkgName = app.getPackageName();
        args.targetClassName = args.targetPkgName + ".wxapi.WX" + (type == 5 ? "Pay" : "") + "EntryActivity";
        MMessageActV2.send(app.createPackageContext(MM, 0), args);
        Robolectric.buildActivity(Class.forName(args.targetClassName).asSubclass(Activity.class), shadowOf(app).getNextStartedActivity()).create();
        return type;
    }
}
