package com.melvetia.mashup.helpers;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.ShareCompat;

import com.melvetia.mashup.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Sharing the app through the WeChat OpenSDK (scene 0 chat, 1 Moments, 2 Favorites), or as plain
 * text through the system share sheet. The WeChat app id is the wechat_app_id setting.
 */
public class WeChatShare {

    private static final String SPLASH_PAGE_URL = "https://play.google.com/apps/testing/com.melvetia.mashup";

    private static IWXAPI api(Context context) {
        String appId = context.getString(R.string.wechat_app_id);
        // The application context keeps the API from holding on to an activity.
        IWXAPI api = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId, false);
        // Every call builds and registers a new API object.
        api.registerApp(appId);
        return api;
    }

    /** The callers have no context at hand, so the SDK is asked through the running application. */
    public static boolean isWeChatInstalled() {
        try {
            // ActivityThread.currentApplication is not public API; a reflection failure reports
            // WeChat as not installed.
            Application application = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return api(application).isWXAppInstalled();
        } catch (ReflectiveOperationException e) {
            Logger.logWarning("Cannot reach the application: " + e);
            return false;
        }
    }

    /** Shares the app's page with its title and description to the given WeChat scene. */
    public static boolean shareSplashPage(Activity activity, Bitmap thumb, int scene) {
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = SPLASH_PAGE_URL;
        WXMediaMessage message = new WXMediaMessage(page);
        message.title = activity.getString(R.string.wechat_share_title);
        message.description = activity.getString(R.string.wechat_share_description);
        // Without a thumb the message is sent with none.
        if (thumb != null) {
            message.setThumbImage(thumb);
        }
        SendMessageToWX.Req request = new SendMessageToWX.Req();
        // The tag is unique per millisecond; two shares in the same millisecond get the same one.
        request.transaction = "webpage" + System.currentTimeMillis();
        request.message = message;
        // 0 chat, 1 Moments, 2 Favorites; other values go to the SDK unchecked.
        request.scene = scene;
        return api(activity).sendReq(request);
    }

    public static void shareText(Activity activity) {
        // Needs no WeChat: the system chooser lists every app that takes plain text.
        ShareCompat.IntentBuilder.from(activity)
                .setText(activity.getString(R.string.wechat_share_title) + " "
                        + activity.getString(R.string.wechat_share_description))
                .setType("text/plain")
                .startChooser();
    }
}
