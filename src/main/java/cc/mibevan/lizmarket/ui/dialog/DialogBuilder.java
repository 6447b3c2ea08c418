/*
 * Static factories that build, fill and return the app's dialogs without showing them, plus
 * helpers that do show dialogs: one shared progress dialog and an environment picker. Each factory
 * constructs a dialog subclass and passes the texts and listeners straight to its setData, so the
 * caller decides when to call show. showProgress and dismissProgress both work on the static
 * progressDialog field. The environment picker stores the chosen environment, clears the cache and
 * quits the app after a short delay.
 */
package cc.mibevan.lizmarket.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import cc.mibevan.lizmarket.LizMarketApplication;
import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.module.AppEnvironmentControler;
import cc.mibevan.lizmarket.module.data.cache.LMCacheManager;
import cc.mibevan.lizmarket.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class DialogBuilder {

    /**
     * Builds a one-button message dialog. The empty string passed as the second button text makes
     * LMMessageDialog hide the negative button and its divider. leftButtonText and onClickListener
     * end up on the positive button.
     */
    public static Dialog createMessageDialog(Context context, String title, String message,
                                             String leftButtonText,  View.OnClickListener onClickListener) {

        final LMMessageDialog dialog = new LMMessageDialog(context);

        dialog.setData(title, message, leftButtonText, "", onClickListener, null);

        return dialog;
    }


    /**
     * The right text and listener go to the positive button and the left ones to the negative
     * button. An empty or null leftBtnText hides the negative button. Both buttons dismiss the
     * dialog before calling their listener.
     */
    public static Dialog createConfirmDialog(Context context, String title, String message,
                                             String rightBtnText, String leftBtnText,
                                             View.OnClickListener rightClickListener, View.OnClickListener leftClickListener) {
        final LMMessageDialog dialog = new LMMessageDialog(context);
        dialog.setData(title, message, rightBtnText, leftBtnText, rightClickListener, leftClickListener);
        return dialog;
    }

    /**
     * The single button dismisses the dialog, then calls positiveBtnListener if it is not null.
     */
    public static Dialog createSingleMessageDialog(Context context, String title, String message, String btnName,
                                                   View.OnClickListener positiveBtnListener) {
        final LMSingleMessageDialog dialog = new LMSingleMessageDialog(context);
        dialog.setData(title, message, btnName, positiveBtnListener);
        return dialog;
    }

    /**
     * The listener receives the dialog itself from either button, and neither button dismisses it,
     * so the listener has to close it.
     */
    public static Dialog createUpdateAppDialog(Context context, String title, String message,
                                               String btnName, String btnNameCancel,
                                               LMUpdateAppDialog.LMUpdateAppClickListener listener) {

        final LMUpdateAppDialog dialog = new LMUpdateAppDialog(context, R.style.ProgressDialogTheme_Base);

        dialog.setData(title, message, btnName, btnNameCancel, listener);

        return dialog;
    }


    /**
     * The position given to itemClickListener indexes into the same items list.
     */
    public static Dialog createListDialog(Context context, List<String> items, AdapterView.OnItemClickListener itemClickListener) {
        final LMListDialog dialog = new LMListDialog(context, R.style.ProgressDialogTheme_Base);

        dialog.setData(items, itemClickListener);

        return dialog;
    }

    public static Dialog createGroupBuyRuleDialog(Context context) {
        return new LMGroupBuyRuleDialog(context, R.style.ProgressDialogTheme_Base);
    }

    /**
     * Every caller shares one progress dialog. It is built with the Activity of the showProgress
     * call, reused while that Activity calls again, and released when dismissed.
     */
    private static LMProgressDialog progressDialog = null;

    /**
     * Precondition: context must be an Activity, because it is cast without a check. The method
     * returns at once if that Activity is finishing. A new dialog is built when none exists or the
     * current one belongs to another Activity. The old one is dismissed only while its owner is
     * still alive and it is showing; otherwise its reference is just replaced. Repeated calls from
     * the same Activity show one dialog.
     */
    public static void showProgress(Context context) {

        if (((Activity) context).isFinishing()) {
            return;
        }

        if (null == progressDialog || progressDialog.getOwnerActivity() != context) {
            if (null != progressDialog && progressDialog.getOwnerActivity() != null
                    && !progressDialog.getOwnerActivity().isFinishing() && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = new LMProgressDialog(context, R.style.ProgressDialogTheme_Base);
            // Recording the owner lets the next call tell whether the same Activity is asking
            // again.
            progressDialog.setOwnerActivity((Activity) context);
        }

        // Guards against showing the same dialog twice.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }


    /**
     * The field is cleared even when nothing was showing, so the next showProgress always builds a
     * fresh dialog.
     */
    public static void dismissProgress() {
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * Shows the four environment names in a list. Picking one switches the environment, clears
     * cached data, shows a restart toast and quits the app about one second later.
     */
    public static void showEnvironmentDialog(final Context mContext) {

        // Created up front on the main looper, so the background thread below can hand the quit
        // back to the UI thread.
        final Handler mHandler = new Handler(Looper.getMainLooper());

        final LMListDialog listDialog = new LMListDialog(mContext);
        final List<String> list = new ArrayList<>();
        list.add(AppEnvironmentControler.AppEnvironment.ENV_DEVELOP.name());
        list.add(AppEnvironmentControler.AppEnvironment.ENV_TEST.name());
        list.add(AppEnvironmentControler.AppEnvironment.ENV_BETA.name());
        list.add(AppEnvironmentControler.AppEnvironment.ENV_PRODUCT.name());

        listDialog.setData(list, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The name at the clicked position is compared with each enum name. Each branch
                // pairs the switch with a cache clear, so data cached under the previous
                // environment is dropped.
                String env = list.get(position);
                if (TextUtils.equals(env, AppEnvironmentControler.AppEnvironment.ENV_DEVELOP.name())) {
                    AppEnvironmentControler.getControler().changeEnvironment(AppEnvironmentControler.AppEnvironment.ENV_DEVELOP);
                    LMCacheManager.getCache().doClear();
                } else if (TextUtils.equals(env, AppEnvironmentControler.AppEnvironment.ENV_TEST.name())) {
                    AppEnvironmentControler.getControler().changeEnvironment(AppEnvironmentControler.AppEnvironment.ENV_TEST);
                    LMCacheManager.getCache().doClear();
                } else if (TextUtils.equals(env, AppEnvironmentControler.AppEnvironment.ENV_BETA.name())) {
                    AppEnvironmentControler.getControler().changeEnvironment(AppEnvironmentControler.AppEnvironment.ENV_BETA);
                    LMCacheManager.getCache().doClear();
                } else if (TextUtils.equals(env, AppEnvironmentControler.AppEnvironment.ENV_PRODUCT.name())) {
                    AppEnvironmentControler.getControler().changeEnvironment(AppEnvironmentControler.AppEnvironment.ENV_PRODUCT);
                    LMCacheManager.getCache().doClear();
                }

                ToastUtil.showCenter(mContext, mContext.getString(R.string.str_please_restart_application));

                // Sleeping on a separate thread keeps the UI thread free, so the toast can appear
                // before the app quits.
                new Thread() {
                    @Override
                    public void run() {
                        // 等待一秒后在主线程退出应用
                        SystemClock.sleep(1000);

                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                LizMarketApplication.getApp().quitApp(true);
                            }
                        });
                    }

                }.start();

            }
        });
        // Tapping outside the list closes it without changing the environment.
        listDialog.setCanceledOnTouchOutside(true);
        listDialog.show();
    }
}
