package cc.mibevan.lizmarket.module;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import cc.mibevan.lizmarket.BuildConfig;
import cc.mibevan.lizmarket.module.data.LMConstants;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Describe : help control wechat api
 */
public class WeChatManager {

    /**
     * Only the first createManager call builds the instance; later contexts are ignored.
     */
    private static volatile WeChatManager instance;

    private Context context;

    private IWXAPI wxApi;

    public static int wechatAuthRequest = LMConstants.WECHAT_AUTH_REQUEST_LOGIN;

    private WeChatManager(Context context) {
        this.context = context;
        // The SDK gets the application context. The context field keeps whatever was passed in,
        // and it is used to read the package name.
        wxApi = WXAPIFactory.createWXAPI(this.context.getApplicationContext(), BuildConfig.WECHAT_APP_ID, true);
        wxApi.registerApp(BuildConfig.WECHAT_APP_ID);
    }

    public static WeChatManager createManager(Context context) {
        synchronized (WeChatManager.class) {
            if (instance == null) {
                instance = new WeChatManager(context);
            }
        }

        return instance;
    }

    /**
     * Null until createManager has been called.
     */
    public static WeChatManager getManager() {
        return instance;
    }

    public IWXAPI getWxApi() {
        return wxApi;
    }

    public boolean handleIntent(Intent intent, IWXAPIEventHandler iwxApiEventHandler) {
        return wxApi.handleIntent(intent, iwxApiEventHandler);
    }

    public boolean isWXAppInstalled() {
        return wxApi.isWXAppInstalled();
    }

    /**
     * Appends the current millisecond count to type, so "img" gives "img" followed by digits. A
     * null type gives the digits alone. Two calls in the same millisecond produce the same id.
     */
    private String buildTransactionId(String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * wechat call send req function
     */
    public boolean request(BaseReq baseReq) {
        // A null request returns false without calling the SDK.
        return baseReq != null && wxApi.sendReq(baseReq);
    }

    /**
     * create wechat auth code req
     *
     * @return baseReq
     */
    public BaseReq createWeChatAuthCodeReq() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The state is this package name followed by "_wx_login"; any code checking the auth
        // response's state must build the same string.
        req.state = context.getPackageName() + "_wx_login";
        return req;
    }

    /**
     * create share image req
     *
     * @param bitmap bitmap
     * @param title  title
     * @param scene  scene
     * @return baseReq
     */
    public BaseReq createShareWeChatSharePictureReq(Bitmap bitmap, String title, int scene) {
        // The description defaults to an empty string.
        return createShareWeChatSharePictureReq(bitmap, title, "", scene);
    }

    /**
     * create share image req
     *
     * @param bitmap bitmap
     * @param title  title
     * @param desc   description
     * @param scene  scene
     * @return baseReq
     */
    public BaseReq createShareWeChatSharePictureReq(Bitmap bitmap, String title, String desc, int scene) {
        //share image
        WXImageObject wxImg = new WXImageObject(bitmap);
        // Both the image object and the thumbnail read from bitmap, so both must be created before
        // the recycle below.
        WXMediaMessage wxMediaMessage = new WXMediaMessage(wxImg);
        wxMediaMessage.title = title;
        wxMediaMessage.description = desc;
        //scaled thumb image, the source bitmap is recycled
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 320, 320, true);
        bitmap.recycle();
        wxMediaMessage.setThumbImage(thumbBmp);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransactionId("img");
        req.message = wxMediaMessage;
        req.scene = scene;
        return req;
    }

    /**
     * create share mini program page
     *
     * @param title  title
     * @param bmp    thumb image
     * @param path   path
     * @param scene  scene
     * @return BaseReq
     */
    public BaseReq createShareWeChatMiniProgramReq(String path, Bitmap bmp, String title, int scene) {
        return createShareWeChatMiniProgramReq(path, bmp, title, "", scene);
    }

    /**
     * create share mini program page
     *
     * @param title  title
     * @param bmp    thumb image
     * @param path   path
     * @param desc   desc
     * @param scene  scene
     * @return BaseReq
     */
    public BaseReq createShareWeChatMiniProgramReq(String path, Bitmap bmp, String title, String desc, int scene) {
        //create a object will use to share mini program
        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        // The same path is used as the fallback webpage URL and as the mini program page path.
        miniProgramObj.webpageUrl = path;
        //mini program id
        miniProgramObj.userName = BuildConfig.WECHAT_MINI_PROGRAM_ID;
        miniProgramObj.path = path;
        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        //share title
        msg.title = title;
        //share description
        msg.description = desc;
        if (bmp != null) {
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 320, 320, true);
            bmp.recycle();
            msg.setThumbImage(thumbBmp);
        }
        //create share req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Uses the "webpage" transaction prefix, the same as the H5 share.
        req.transaction = buildTransactionId("webpage");
        req.message = msg;
        req.scene = scene;
        return req;
    }

    /**
     * create share webview req
     *
     * @param url    url
     * @param title  title
     * @param bitmap bitmap
     * @param scene  scene
     * @return baseReq
     */
    public BaseReq createShareWeChatWebH5Req(String url, String title, Bitmap bitmap, int scene) {
        // The description defaults to an empty string.
        return createShareWeChatWebH5Req(url, title, "", bitmap, scene);
    }

    /**
     * create share webview req
     *
     * @param url    url
     * @param title  title
     * @param desc   description
     * @param bitmap bitmap
     * @param scene  scene
     * @return baseReq
     */
    public BaseReq createShareWeChatWebH5Req(String url, String title, String desc, Bitmap bitmap, int scene) {
        WXWebpageObject wxWebpageObject = new WXWebpageObject();
        wxWebpageObject.webpageUrl = url;
        WXMediaMessage wxMediaMessage = new WXMediaMessage(wxWebpageObject);
        //title
        wxMediaMessage.title = (title == null) ? "" : title;
        //description
        wxMediaMessage.description = (desc == null) ? "" : desc;
        //scaled thumb image, the source bitmap is recycled
        if (bitmap != null) {
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 320, 320, true);
            bitmap.recycle();
            wxMediaMessage.setThumbImage(thumbBmp);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransactionId("webpage");
        req.message = wxMediaMessage;
        req.scene = scene;
        return req;
    }

    /**
     * create wechat payment req
     */
    public BaseReq createPaymentReq(String appId, String partnerId, String prepayId,
                                    String nonceStr, String timeStamp, String sign, String extData) {
        PayReq request = new PayReq();
        request.appId = appId;
        request.partnerId = partnerId;
        request.prepayId = prepayId;
        request.nonceStr = nonceStr;
        // The package value is always this fixed string; the other fields are passed through
        // unchanged from the caller.
        request.packageValue = "Sign=WXPay";
        request.timeStamp = timeStamp;
        request.sign = sign;
        request.extData = extData;
        return request;
    }
}
