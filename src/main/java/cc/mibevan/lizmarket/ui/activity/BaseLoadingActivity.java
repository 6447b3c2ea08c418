/*
 * Adds a state-switching content area on top of the toolbar base. initView inflates default
 * loading, empty and error views into the container returned by initContentLayout and starts the
 * loading animation. doAfterInit submits a task to a single-thread executor; the task posts the
 * loading state to the main thread and then calls onLoadData on the worker thread.
 * onLoadDataFinish posts a given state back, and updateStateView shows only the view for that
 * state, creates the success view on first use and passes the visible view to onRefreshView.
 * onResume can reload once when isNeedLoadDataOnResume is set, and onDestroy stops the executor
 * and clears pending posts.
 */
package cc.mibevan.lizmarket.ui.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cc.mibevan.lizmarket.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 加载页面的基类，加载页面封装在了此类中，子类应该重写下面四个方法<br/>
 * <pre>
 *      {@link #onCreateSuccessView()}
 *      {@link #initContentLayout()}
 *      {@link #onRefreshView(View, int)}
 *      {@link #onLoadData()}
 * </pre>
 */
public abstract class BaseLoadingActivity extends BaseToolbarActivity {
    /**
     * Log对应的tag
     */
    protected String TAG = getClass().getSimpleName();

    /**
     * 加载资源页显示的几种情况
     */
    public static final int STATE_IDLE = 0;
    /**
     * LOADING, EMPTY, ERROR and SUCCESS each make their own view visible; IDLE hides all four and
     * skips onRefreshView.
     */
    public static final int STATE_LOADING = 1;
    public static final int STATE_EMPTY = 2;
    public static final int STATE_ERROR = 3;
    public static final int STATE_SUCCESS = 4;


    protected static final int MSG_WHAT_SHOW_PAGE = 1;

    /**单线程池，用于执行加载数据的操作*/
    protected ExecutorService mSingleThreadPool;
    /**默认的正在加载页的视图*/
    protected View mViewLoading;
    /**默认的加载失败页的视图*/
    protected View mViewError;
    /**默认的加载空页的视图*/
    protected View mViewEmpty;
    /**默认的加载成功页的视图*/
    protected View mViewSuccess;

    /**
     * Container returned by initContentLayout; it receives the loading, empty and error views.
     */
    protected ViewGroup mCustomContentView;
    /**
     * 加载动画
     */
    protected AnimationDrawable mLoadAnimDrawable;

    /**布局填充器*/
    protected LayoutInflater mInflater;

    /**异步处理UI的handler*/
    protected Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * One MATCH_PARENT params object is shared by every state view added to the container.
     */
    protected ViewGroup.LayoutParams mLayoutParams;

    /**
     * 是否需要在onResume中加载网络数据
     */
    protected boolean isNeedLoadDataOnResume = false;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_base_loading;
    }

    @Override
    protected void initView() {
        // Set first because the default onCreate*View methods inflate with it.
        mInflater = LayoutInflater.from(this);
        mLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        mCustomContentView = initContentLayout();
        mViewLoading = onCreateLoadingView();
        mViewError = onCreateErrorView();
        mViewEmpty = onCreateEmptyView();
        //加载中显示的动画
        mLoadAnimDrawable = (AnimationDrawable) ContextCompat.getDrawable(this,R.drawable.anim_loading_screen_center);
        // A replacement loading view must still contain an ImageView with this id, since the next
        // line uses it with no null check.
        ImageView loadImg = (ImageView) mViewLoading.findViewById(R.id.content_default_loading_img);
        loadImg.setImageDrawable(mLoadAnimDrawable);
        mLoadAnimDrawable.start();

        mViewLoading.setVisibility(View.VISIBLE);
        mViewEmpty.setVisibility(View.GONE);
        mViewError.setVisibility(View.GONE);
        // All three fill the container, and visibility alone decides which one shows.
        mCustomContentView.addView(mViewLoading,mLayoutParams);
        mCustomContentView.addView(mViewEmpty,mLayoutParams);
        mCustomContentView.addView(mViewError,mLayoutParams);
    }

    @Override
    protected void initData() {
        // Created here because initData runs before doAfterInit, which submits the first load.
        mSingleThreadPool = Executors.newSingleThreadExecutor();
    }

    @Override
    protected void doAfterInit() {
        doLoadData();
    }

    public void onLoadDataFinish(final int state){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                updateStateView(state);
            }
        });
    }

    protected class RunnerLoadData implements Runnable{

        @Override
        public void run() {
            // Posted rather than called directly, because this runs on the worker thread and
            // changes views.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateStateView(STATE_LOADING);
                }
            });
            // Runs on the worker thread, so any view changes it makes have to be posted to the
            // main thread.
            onLoadData();
        }
    }

    protected void doLoadData(){
        mSingleThreadPool.execute(new RunnerLoadData());
    }

    /**
     * Both callers post this through mHandler, so it always runs on the main thread. The first
     * call is normally STATE_LOADING, which creates the success view hidden.
     */
    private void updateStateView(int state){
        mViewLoading.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        mViewError.setVisibility(state == STATE_ERROR ? View.VISIBLE : View.GONE);
        mViewEmpty.setVisibility(state == STATE_EMPTY ? View.VISIBLE : View.GONE);
        //成功页首次用到时才创建
        if(mViewSuccess != null){
            mViewSuccess.setVisibility(state == STATE_SUCCESS ? View.VISIBLE : View.GONE);
        }else{
            // The returned view is not added to any parent here; only its visibility is set.
            mViewSuccess = onCreateSuccessView();
            mViewSuccess.setVisibility(state == STATE_SUCCESS ? View.VISIBLE : View.GONE);
        }

        switch (state) {
            case STATE_IDLE:
                break;
            case STATE_LOADING:
                onRefreshView(mViewLoading, state);
                break;

            case STATE_EMPTY:
                onRefreshView(mViewEmpty, state);
                break;

            case STATE_ERROR:
                onRefreshView(mViewError, state);
                break;

            case STATE_SUCCESS:
                onRefreshView(mViewSuccess, state);
                break;

            default:
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before loading, so each time it is set it causes exactly one reload.
        if (isNeedLoadDataOnResume){
            isNeedLoadDataOnResume=false;
            doLoadData();
        }
    }

    @Override
    protected void onDestroy() {
        // shutdownNow interrupts a running load, and removing callbacks drops queued state updates
        // so none touch views after destroy.
        if (mSingleThreadPool != null) {
            mSingleThreadPool.shutdownNow();
        }
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /** 自定义的状态变化的方法*/
    protected abstract void onRefreshView(View loadingView, int currentState);

    /** 具体加载数据的方法*/
    protected abstract void onLoadData();

    /** 判断正确结果应该显示的View*/
    protected abstract View onCreateSuccessView();

    /** 动态加载视图需要的布局*/
    protected abstract ViewGroup initContentLayout();

    /**
     * The default loading view must include the content_default_loading_img image that initView
     * animates.
     */
    protected View onCreateLoadingView() {
        return mInflater.inflate(R.layout.content_default_loading, null);
    }

    /** 默认是空页*/
    protected View onCreateEmptyView() {
        return mInflater.inflate(R.layout.content_default_empty, null);
    }

    /** 默认是异常页*/
    protected View onCreateErrorView() {
        return mInflater.inflate(R.layout.content_default_error, null);
    }
}
