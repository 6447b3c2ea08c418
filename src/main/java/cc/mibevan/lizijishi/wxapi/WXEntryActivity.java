/*
 * Receives WeChat SDK callbacks for login authorisation and message sharing, and turns them into
 * app actions. onCreate hands the launching intent to WeChatManager with this activity as the
 * event handler, and the outcome arrives in onResp. A successful auth result is routed by the
 * shared WeChatManager.wechatAuthRequest flag, which must be set before the auth request goes out.
 * For login it opens LoginActivity with the code; for bind it broadcasts the code inside the app.
 * Share results are rebroadcast under WeChatRespReceiver's action, and handled results close the
 * activity.
 */
package cc.mibevan.lizijishi.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import cc.mibevan.lizijishi.R;
import cc.mibevan.lizmarket.module.WeChatManager;
import cc.mibevan.lizmarket.module.data.LMConstants;
import cc.mibevan.lizmarket.module.receiver.WeChatRespReceiver;
import cc.mibevan.lizmarket.ui.activity.LoginActivity;
import cc.mibevan.lizmarket.utils.JLog;
import cc.mibevan.lizmarket.utils.ToastUtil;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{

    /**
     * Action of the in-app broadcast that carries a bind auth code in its "code" extra; listeners
     * must register for this exact string.
     */
    public static final String ACTION_WECHAT_AUTH_FOR_BIND = "cc.mibevan.lizjishi.action.WECHAT_AUTH_REQUEST_BIND";
    private final String logTag = getClass().getSimpleName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launching intent and this handler go to WeChatManager; onResp depends on that call
        // dispatching the response back to this activity.
        WeChatManager.getManager().handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        JLog.I(logTag, "onReq--->[openId]: " + baseReq.openId + " [transaction]: " + baseReq.transaction
                + " [dataType]: " + baseReq.getType());
    }

    @Override
    public void onResp(BaseResp baseResp) {
        JLog.I(logTag, "onResp--->[errStr]: " + baseResp.errStr + " [errCode]: " + baseResp.errCode
                + " [transaction]: " + baseResp.transaction + " [dataType]: " + baseResp.getType());
        int type = baseResp.getType();
        // ERR_AUTH_DENIED shows an auth-failed toast and then falls into the cancel branch. A
        // denied login therefore also shows the cancel toast and still reopens LoginActivity with
        // a null code. Other error codes only log and leave the activity open.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                if (type == ConstantsAPI.COMMAND_SENDAUTH) {
                    // If the flag matches neither constant, nothing is started, but the activity
                    // still finishes below.
                    switch (WeChatManager.wechatAuthRequest) {
                        case LMConstants.WECHAT_AUTH_REQUEST_LOGIN:
                            startActivity(LoginActivity.startAction(this, ((SendAuth.Resp) baseResp).code));
                            break;
                        case LMConstants.WECHAT_AUTH_REQUEST_BIND:
                            Intent intentBind = new Intent(ACTION_WECHAT_AUTH_FOR_BIND);
                            // Limits the bind broadcast to this app's own package.
                            intentBind.setPackage(getPackageName());
                            intentBind.putExtra("code", ((SendAuth.Resp) baseResp).code);
                            sendBroadcast(intentBind);
                            break;
                    }

                } else if (type == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                    Intent intent = new Intent(WeChatRespReceiver.ACTION_WECHAT_SHARE_RESPONSE);
                    // The extra holds the raw errCode, here ERR_OK, so receivers can tell success
                    // from the cancel path below, which sends ERR_USER_CANCEL or ERR_AUTH_DENIED.
                    intent.putExtra("share_result", baseResp.errCode);
                    sendBroadcast(intent);
                    ToastUtil.showCenter(this, getString(R.string.str_wechat_share_success));
                }
                finish();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                ToastUtil.showCenter(this, getString(R.string.str_wechat_auth_failed));
                // falls through to the cancel handling
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                if (type == ConstantsAPI.COMMAND_SENDAUTH) {
                    ToastUtil.showCenter(this, getString(R.string.str_wechat_auth_cancel));
                    startActivity(LoginActivity.startAction(this, null));
                } else if (type == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                    Intent intent = new Intent(WeChatRespReceiver.ACTION_WECHAT_SHARE_RESPONSE);
                    intent.putExtra("share_result", baseResp.errCode);
                    sendBroadcast(intent);
                    ToastUtil.showCenter(this, getString(R.string.str_wechat_share_cancel));
                }
                finish();
                break;
            default:
                break;
        }
    }
}
