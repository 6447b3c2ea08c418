/*
 * Forwards the result of a WeChat share broadcast to the listener given at construction. It reacts
 * only to the share-response action and reads the integer result from the share_result extra.
 */
package cc.mibevan.lizmarket.module.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cc.mibevan.lizmarket.utils.JLog;

public class WeChatRespReceiver extends BroadcastReceiver {
    public interface OnWeChatResponseListener {
        void onWeChatShareFinish(int result);
    }
    private OnWeChatResponseListener listener;

    public static final String ACTION_WECHAT_SHARE_RESPONSE = "cc.mibevan.lizmarket.ACTION.WECHAT_SHARE_RESPONSE";

    public WeChatRespReceiver(OnWeChatResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Null intents and empty actions are ignored, and any other action is logged but not
        // forwarded.
        if(intent != null) {
            String action = intent.getAction();
            if(!TextUtils.isEmpty(action)) {
                JLog.E("TEST", "onReceive--->[action]:" + action);
                if(TextUtils.equals(ACTION_WECHAT_SHARE_RESPONSE, action)) {
                    // The result is -2 when the intent carries no share_result extra.
                    int result = intent.getIntExtra("share_result", -2);
                    listener.onWeChatShareFinish(result);
                }
            }
        }
    }
}
