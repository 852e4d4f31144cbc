/*
 * Stand-in for the WeChat app, which can't run here, behind the WeChat SDK's own IWXAPI. The app's
 * sign-in request is answered as WeChat answers it once the user approves: the authorization
 * server (the stand-in server of stubs/server, /sns/authorize) issues a code for its user, and the
 * response comes back to the app's <package>.wxapi.WXEntryActivity in the SDK's own bundle form.
 */
package stubs.wechat;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.utils.ILog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class WeChatStandIn implements IWXAPI {
    private final Context context;
    private final String serverUrl;
    private String appId;

    private WeChatStandIn(Context context, String appId, String serverUrl) {
        this.context = context.getApplicationContext();
        this.appId = appId;
        this.serverUrl = serverUrl;
    }

    public static IWXAPI createWXAPI(Context context, String appId, String serverUrl) {
        return new WeChatStandIn(context, appId, serverUrl);
    }

    @Override public boolean registerApp(String appId) { this.appId = appId; return true; }
    @Override public boolean registerApp(String appId, long flags) { return registerApp(appId); }
    @Override public void unregisterApp() { }
    /**
     * Always reports WeChat as installed and API level 0, where the SDK asks the installed WeChat
     * app, and openWXApp opens nothing.
     */
    @Override public boolean isWXAppInstalled() { return true; }
    @Override public int getWXAppSupportAPI() { return 0; }
    @Override public boolean openWXApp() { return true; }
    @Override public boolean sendResp(BaseResp resp) { return false; }
    @Override public void detach() { }
    @Override public void setLogImpl(ILog log) { }

    @Override
    public boolean sendReq(BaseReq req) {
        // Only sign-in requests are served; any other request returns false, where the SDK would
        // hand it to WeChat.
        if (!(req instanceof SendAuth.Req)) return false;
        SendAuth.Req auth = (SendAuth.Req) req;
        new Thread(() -> {
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.state = auth.state;
            try {
                Uri uri = Uri.parse(serverUrl).buildUpon().appendEncodedPath("sns/authorize")
                        .appendQueryParameter("appid", appId)
                        .appendQueryParameter("scope", auth.scope)
                        .appendQueryParameter("state", auth.state).build();
                HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
                try (InputStream in = connection.getInputStream()) {
                    JsonObject json = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                    resp.code = json.get("code").getAsString();
                    resp.errCode = BaseResp.ErrCode.ERR_OK;
                }
            } catch (Exception e) {
                resp.errCode = BaseResp.ErrCode.ERR_COMM;
                resp.errStr = e.getMessage();
            }
            Bundle bundle = new Bundle();
            resp.toBundle(bundle);
            Intent intent = new Intent()
                    .setComponent(new ComponentName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity"))
                    .putExtras(bundle)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }).start();
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        Bundle extras = intent != null ? intent.getExtras() : null;
        if (extras == null || extras.getInt("_wxapi_command_type") != ConstantsAPI.COMMAND_SENDAUTH) return false;
        handler.onResp(new SendAuth.Resp(extras));
        return true;
    }
}
