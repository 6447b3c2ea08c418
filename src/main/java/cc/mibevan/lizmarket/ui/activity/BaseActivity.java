/*
 * Base for the app's screens. onCreate stores the context, the launching intent and a main-thread
 * handler, sets the subclass layout, and registers with ActivityCollector unless isCollect returns
 * false. It then calls the subclass hooks in a fixed order: initToolbar, initView, initWindow,
 * initData, doAfterInit. Lifecycle callbacks log through JLog, and onResume and onPause also
 * report to the Umeng MobclickAgent analytics. One lazily created progress dialog backs
 * showProgress and dismissProgress, and onDestroy dismisses it and unregisters the activity.
 */
package cc.mibevan.lizmarket.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.module.ActivityCollector;
import cc.mibevan.lizmarket.ui.dialog.LMProgressDialog;
import cc.mibevan.lizmarket.utils.JLog;
import cc.mibevan.lizmarket.utils.ViewUtil;

import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Log对应的tag
     */
    protected String TAG = getClass().getSimpleName();
    /**
     * 上下文
     */
    protected Context mContext;
    /**
     * 意图
     */
    protected Intent mIntent;
    /**
     * Created on the first showProgress call and reused after that; null until then.
     */
    protected LMProgressDialog mProgressDialog;

    protected Handler mHandler;// UI线程handler

    public int size = 10;

    /**
     * app主view
     */
    protected View mContentView;//app主view

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView and the init hooks, because subclasses read mContext and
        // mIntent inside those hooks.
        mContext = this;
        mIntent = getIntent();
        mHandler = new Handler(Looper.getMainLooper());
        JLog.D(TAG, "onCreate--->[savedInstanceState]: " + (savedInstanceState==null?"null":savedInstanceState.toString()));

        setContentView(getContentViewId());
        // The first child of android.R.id.content is the root of the layout set just above.
        mContentView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        if (isCollect()){
            ActivityCollector.addActivity(this);
        }
        // Fixed order: views can be looked up in initView and filled in initData, and doAfterInit
        // runs last, after everything is built.
        initToolbar();
        initView();
        initWindow();
        initData();
        doAfterInit();
    }

    /**
     *  Android 6.0版本及以上的权限<br/>
     *  回调结果使用{@link #onRequestPermissionResult(int, String, boolean)}获取<br/>
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Splits the batch result into one callback per permission, counting only
        // PERMISSION_GRANTED as granted; grantResults is indexed in step with permissions.
        final int len = permissions.length;
        for (int i=0; i<len; i++){
            onRequestPermissionResult(requestCode, permissions[i], grantResults[i]== PackageManager.PERMISSION_GRANTED);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        JLog.D(TAG, "onNewIntent--->"+intent);
        super.onNewIntent(intent);
        // Only mIntent is replaced and the init hooks do not run again, so a subclass must read
        // the new extras itself.
        mIntent = intent;
    }

    /**
     * 给Toolbar添加statusBar的高度<br/>
     * 注意，一定要在setContentView之后调用<br/>
     * @param toolbar Toolbar
     * @param isAdd true 添加高度，false 减少高度
     */
    protected void addStatusBarHeight2Toolbar(ViewGroup toolbar, boolean isAdd){
        if (toolbar==null){
            JLog.W(TAG,"Toolbar is null.");
            return;
        }
        // Example: with a 24 px status bar, a height of 56 and top padding 0, adding gives height
        // 80 and top padding 24, and removing subtracts the same amounts. The params object is
        // changed in place, and setPadding requests the layout pass that applies it.
        int paddingTop = toolbar.getPaddingTop();
        int paddingBottom = toolbar.getPaddingBottom();
        int paddingLeft = toolbar.getPaddingLeft();
        int paddingRight = toolbar.getPaddingRight();
        int statusBarHeight = ViewUtil.getStatusBarHeight(this);
        ViewGroup.LayoutParams toolbarParams = toolbar.getLayoutParams();
        int toolbarHeight = toolbarParams.height;
        if (isAdd){
            paddingTop += statusBarHeight;
            toolbarHeight += statusBarHeight;
        }else{//从Toolbar中减Height
            paddingTop -= statusBarHeight;
            toolbarHeight -= statusBarHeight;
        }
        toolbarParams.height = toolbarHeight;
        toolbar.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    protected void setViewMargin(View view, int marginLeft, int marginTop, int marginRight, int marginBottom){
        if (view == null){
            JLog.W(TAG,"view is null.");
            return;
        }
        // The cast needs the parent to provide margin-capable layout params; anything else throws
        // ClassCastException.
        ViewGroup.MarginLayoutParams viewParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        viewParams.setMargins(marginLeft, marginTop, marginRight, marginBottom);
        view.setLayoutParams(viewParams);
    }

    /**
     * 给ContentView的顶部设置statusBar高度的padding<br/>
     * 注意，一定要在setContentView之后调用
     * @param isAdd 未使用
     */
    protected void addStatusBarHeight2ContentView(boolean isAdd){
        if (mContentView==null){
            JLog.W(TAG,"ContentView is null.");
            return;
        }
        // Left, right and bottom padding are reset to 0 and isAdd is ignored. The top is set to
        // exactly the status-bar height, so repeated calls do not add up.
        int paddingTop = 0;
        int paddingBottom = 0;
        int paddingLeft = 0;
        int paddingRight = 0;

        int statusBarHeight = ViewUtil.getStatusBarHeight(this);
        paddingTop += statusBarHeight;
        mContentView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    protected abstract void initView();

    protected abstract int getContentViewId();

    protected abstract void initData();

    protected abstract void initWindow();

    protected abstract void doAfterInit();

    /**
     * 初始化Toolbar
     */
    protected void initToolbar(){}

    /**
     * Android 6.0 权限回调<br/>
     * 參考{@link #onRequestPermissionsResult(int, String[], int[])}
     */
    protected void onRequestPermissionResult(int requestCode, @NonNull String permission, boolean isGrant){}

    /**
     * Returning false keeps the activity out of ActivityCollector on both create and destroy.
     */
    protected boolean isCollect(){
        return true;
    }

    @Override
    protected void onStart() {
        JLog.D(TAG, "onStart--->");
        super.onStart();
    }

    @Override
    protected void onRestart() {
        JLog.D(TAG, "onRestart--->");
        super.onRestart();
    }

    @Override
    protected void onResume() {
        JLog.D(TAG, "onResume--->");
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        JLog.D(TAG, "onPause--->");
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        JLog.D(TAG, "onStop--->");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        JLog.D(TAG, "onDestroy--->");
        // Dismissed here so the dialog is not left showing over a finishing activity.
        dismissProgress();
        if (isCollect()){
            ActivityCollector.removeActivity(this);
        }
        super.onDestroy();
    }

    /**
     * Cancel flags are reapplied on every call, but show is skipped while the dialog is already
     * showing or the activity is destroyed.
     */
    public void showProgress(boolean isCancelable, boolean isOutsideCancelable) {
        if (mProgressDialog == null) {
            mProgressDialog = new LMProgressDialog(this, R.style.ProgressDialogTheme_Base);
        }
        mProgressDialog.setCancelable(isCancelable);
        mProgressDialog.setCanceledOnTouchOutside(isOutsideCancelable);
        if (!mProgressDialog.isShowing() && !isDestroyed()) {
            mProgressDialog.show();
        }
    }

    public void showProgress() {
        // By default the back key cancels the dialog and a touch outside it does not.
        showProgress(true, false);
    }

    /**
     * Does nothing if showProgress was never called.
     */
    public void dismissProgress() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * 获取UI线程的handler
     * @return Handler
     */
    public Handler getHandler(){
        return mHandler;
    }
}
