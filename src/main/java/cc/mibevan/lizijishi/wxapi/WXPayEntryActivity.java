/*
 * Receives the WeChat Pay result and decides which success page to open. onCreate passes the
 * launch intent to WeChatManager with this activity as the handler, and onResp reads the PayResp.
 * Empty extData opens the generic pay success page, while extData JSON naming both an order and a
 * group-buy team opens the group-buy success page. Every successful pay result also sends the
 * BROADCAST_WXPAYENTRYACTIVITY broadcast, and handled results finish the activity.
 */
package cc.mibevan.lizijishi.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cc.mibevan.lizijishi.R;
import cc.mibevan.lizmarket.WXPayParameterBean;
import cc.mibevan.lizmarket.module.WeChatManager;
import cc.mibevan.lizmarket.module.data.LMConstants;
import cc.mibevan.lizmarket.ui.activity.GroupBuyOrderSuccessActivity;
import cc.mibevan.lizmarket.ui.activity.PaySuccessActivity;
import cc.mibevan.lizmarket.utils.JLog;
import cc.mibevan.lizmarket.utils.ToastUtil;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private final String logTag = getClass().getSimpleName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeChatManager.getManager().handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        JLog.D(logTag, "onReq--->[openId]: " + baseReq.openId + " [transaction]: " + baseReq.transaction
                + " [dataType]: " + baseReq.getType());
    }

    @Override
    public void onResp(BaseResp baseResp) {
        JLog.I(logTag, "onResp--->[errStr]: " + baseResp.errStr + " [errCode]: " + baseResp.errCode
                + " [transaction]: " + baseResp.transaction + " [dataType]: " + baseResp.getType());
        int type = baseResp.getType();
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                if (type == ConstantsAPI.COMMAND_PAY_BY_WX) {//微信支付成功返回
                    // Stays null when the response is not a PayResp, which sends control to the
                    // generic success page.
                    PayResp resp = null;
                    if (baseResp instanceof PayResp)
                        resp = (PayResp) baseResp;
                    /**跳转到指定页面  或者 发送广播通知 当前界面finish**/
                    if (resp == null || TextUtils.isEmpty(resp.extData)) {
                        startActivity(new Intent(this, PaySuccessActivity.class));
                    } else {
                        Gson gs = new Gson();
                        // extData is expected to be the JSON form of WXPayParameterBean, for
                        // example {"orderId":"1","teamBuyingId":"7"}; malformed JSON makes Gson
                        // throw here.
                        WXPayParameterBean bean = gs.fromJson(resp.extData, WXPayParameterBean.class);
                        // Both ids must be non-empty; if either is missing, no success page is
                        // opened, though the broadcast below still goes out.
                        if (bean != null && !TextUtils.isEmpty(bean.orderId) && !TextUtils.isEmpty
                                (bean.teamBuyingId)) {//跳转到拼团支付成功页
                            startActivity(GroupBuyOrderSuccessActivity.startAction(this, bean.teamBuyingId,
                                    bean.orderId));
                        }
                    }
                    // Sent after whichever page was chosen, and only for pay-type responses.
                    Intent intent = new Intent();
                    intent.setAction(LMConstants.BROADCAST_WXPAYENTRYACTIVITY);
                    sendBroadcast(intent);
                }
                finish();
                break;
            // Falls through: a denied pay shows the auth-failed toast, then also the pay-cancel
            // toast, then finishes.
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                ToastUtil.showCenter(this, getString(R.string.str_wechat_auth_failed));
                // falls through to the cancel handling
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                if (type == ConstantsAPI.COMMAND_PAY_BY_WX) {
                    ToastUtil.showCenter(this, getString(R.string.str_wechat_pay_cancel));
                }
                finish();
                break;
            default:
                break;
        }
    }
}
